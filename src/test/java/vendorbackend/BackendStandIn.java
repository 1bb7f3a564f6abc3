/*
 * A JUnit rule that, around each test, creates a temporary data folder and starts a VendorBackend
 * serving it, then stops the server and deletes the folder. Tests fill that folder through put, or
 * through offerUpdate for an update offer, and hand url() to the code under test. Everything here
 * except deadUrl and await needs before() to have run, since the server and folder exist only from
 * then on. await drives the Robolectric main looper so that callbacks posted from network threads
 * run, and it fails the test after ten seconds.
 */
package vendorbackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test rule: the backend stand-in on a free port of this machine, serving a fresh data folder.
 */
public class BackendStandIn extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private VendorBackend server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Port 0 is passed in, and url() asks the server through port() for the port it actually
        // has, so the address is only known after this line.
        server = new VendorBackend(0, folder.getRoot());
    }

    @Override
    protected void after() {
        // The server is stopped before the folder it serves is deleted.
        server.stop();
        folder.delete();
    }

    /** The server's base address, as the server list names it. */
    public String url() {
        return "http://127.0.0.1:" + server.port() + "/iPA/";
    }

    /** A base address on this machine where nothing listens. */
    public static String deadUrl() throws IOException {
        // The socket binds a free port and is closed when the try block ends, so nothing listens
        // on that port afterwards unless another process binds it in the meantime.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/iPA/";
        }
    }

    public VendorBackend server() {
        return server;
    }

    /** Writes a file of the data folder. */
    public File put(String path, byte[] content) throws IOException {
        File file = new File(folder.getRoot(), path);
        // The parent always exists because the file is built under the folder root, so nested
        // paths such as update/tv.apk get their folders created.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    public File put(String path, String content) throws IOException {
        return put(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Offers a version of the app (update/PACKAGE.properties and its APK). */
    public File offerUpdate(String versionName, int versionCode, boolean force) throws IOException {
        // For example, offerUpdate("1.2", 12, true) writes version_name=1.2, version_code=12,
        // force=true and file=tv.apk, one per line, and the file entry names the APK written
        // below.
        put("update/com.fennolor.fastscreen.tv.properties", "version_name=" + versionName
                + "\nversion_code=" + versionCode + "\nforce=" + force + "\nfile=tv.apk\nnotes=fixes\n");
        byte[] apk = new byte[64 * 1024];
        apk[0] = 'P';
        return put("update/tv.apk", apk);
    }

    /** Turns the main looper (the network answers arrive on other threads) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds, so the loop makes at most about 500 rounds of idle, check
        // and 20 ms sleep. The condition is checked after each idle, so answers already posted to
        // the main looper count.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
