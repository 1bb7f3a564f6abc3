/*
 * Exercises the update flow against the BackendStandIn server. setUp passes the server to
 * H.Ext.init and counts dialog-button cancels. update() checks the server and starts
 * SCBCUpdateDialogActivity, which the tests build with Robolectric from the captured intent. One
 * test follows the accept path to the install intent for the downloaded APK. Another expects no
 * dialog for an equal version, for offerUpdate with 0 as its second argument, or for a dead
 * server. The last checks that a forced update hides cancel and that a refused permission finishes
 * the dialog.
 */
package com.frame.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vendorbackend.BackendStandIn.await;
import static vendorbackend.BackendStandIn.deadUrl;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.frame.H;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import vendorbackend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public BackendStandIn backend = new BackendStandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts calls to the dialog button listener. The accept test expects it to stay at 0, and the
     * forced test expects 1 after back is pressed.
     */
    private final AtomicInteger cancels = new AtomicInteger();

    @Before
    public void setUp() {
        H.Ext.init(app, Collections.singletonList(backend.url()));
        H.getUpdateManger().setDialogButtonListener(cancels::incrementAndGet);
    }

    /** Waits for an activity start that matches, passing over others (the permission request). */
    private Intent awaitStarted(Predicate<Intent> matches) throws InterruptedException {
        // One-element array so the lambda can hand the matched intent out. On each retry, await
        // drains every intent started so far and drops those that do not match.
        final Intent[] started = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (matches.test(next)) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    private ActivityController<SCBCUpdateDialogActivity> openDialog() throws InterruptedException {
        H.getUpdateManger().update(backend.url());
        Intent intent = awaitStarted(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(SCBCUpdateDialogActivity.class.getName()));
        // setup runs the activity built from the captured intent through create, start and resume,
        // so its views are filled in before the checks.
        return Robolectric.buildActivity(SCBCUpdateDialogActivity.class, intent).setup();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        File apk = backend.offerUpdate("1.1", 2, false);
        SCBCUpdateDialogActivity dialog = openDialog().get();
        // The dialog shows the installed version, the offered 1.1 and the release notes the server
        // returns, with cancel visible for a non-forced update.
        assertEquals("1.0", ((TextView) dialog.findViewById(R.id.scbc_current_version)).getText().toString());
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.scbc_updated_version)).getText().toString());
        assertEquals("fixes", ((TextView) dialog.findViewById(R.id.scbc_update_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.scbc_update_id_cancel).getVisibility());

        dialog.findViewById(R.id.scbc_update_id_ok).performClick();
        // Clicking OK downloads the APK and then starts an ACTION_VIEW intent with the
        // package-archive MIME type. The file that intent points at must match the served APK byte
        // for byte.
        Intent install = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.scbc_update_group1).getVisibility());
        assertEquals(app.getString(R.string.downloading), ((TextView) dialog.findViewById(R.id.scbc_update_title)).getText().toString());
        String size = Formatter.formatFileSize(app, apk.length());
        // After the download completes, the progress text is the formatted file size over itself,
        // and the dialog is already finishing.
        assertEquals(size + "/" + size, ((TextView) dialog.findViewById(R.id.scbc_update_downloadSize)).getText().toString());
        assertTrue(dialog.isFinishing());
        assertEquals(0, cancels.get());
    }

    @Test
    public void noDialogWithoutANewerVersionOrWithoutAnAnswer() throws Exception {
        // The check URL is built by hand from the API path and the app's package name, so
        // CheckUpdateHelp is exercised directly, without the update manager.
        String query = "api/getAppDownloadURL.json?app_package_name=" + app.getPackageName();
        backend.offerUpdate("1.0", 2, false);
        assertNull(checkAndGetDialog(backend.url() + query));
        backend.offerUpdate("1.1", 0, false);
        assertNull(checkAndGetDialog(backend.url() + query));
        assertNull(checkAndGetDialog(deadUrl() + query));
    }

    /**
     * Runs one check and waits for either callback. It then idles the main looper so any dialog
     * start posted there is recorded before the next started activity is read; null means no
     * dialog was started.
     */
    private Intent checkAndGetDialog(String url) throws InterruptedException {
        final AtomicInteger answers = new AtomicInteger();
        CheckUpdateHelp.check(url, new com.frame.update.listener.Response<String>() {
            @Override
            public void onError(String err) {
                answers.incrementAndGet();
            }

            @Override
            public void onSuccess(String result) {
                answers.incrementAndGet();
            }
        });
        await(() -> answers.get() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void forcedUpdateCannotBeDeclined() throws Exception {
        backend.offerUpdate("1.1", 2, true);
        ActivityController<SCBCUpdateDialogActivity> controller = openDialog();
        SCBCUpdateDialogActivity dialog = controller.get();
        assertEquals(View.GONE, dialog.findViewById(R.id.scbc_update_id_cancel).getVisibility());
        // With cancel hidden, pressing back still reaches the button listener exactly once.
        dialog.onBackPressed();
        assertEquals(1, cancels.get());

        // refusing the storage permission closes the dialog
        dialog = openDialog().get();
        // A result for request code 1 that denies the storage permission must finish the dialog.
        dialog.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialog.isFinishing());
    }
}
