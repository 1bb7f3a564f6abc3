/*
 * Runs DownLoadGalleryService and DownLoadBGMService against a local backend that serves files and
 * pack zips. A pack ends up in three places: files under the app's files directory, rows in the
 * picture or bgm table, and the path list in AppGlobalData. Progress is read from the overlays the
 * services add to the WindowManager, and each test waits with await for the expected result. setUp
 * points both info classes at the backend and clears both lists, because a non-null list is the
 * tests' sign that a run has finished.
 */
package com.fennolor.fastscreen.tv.androidservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vendorbackend.BackendStandIn.await;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.db.BGMOpenHelper;
import com.fennolor.fastscreen.tv.db.PictureOpenHelper;
import com.fennolor.fastscreen.tv.entity.GetMusicInfo;
import com.fennolor.fastscreen.tv.entity.GetPosterInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import vendorbackend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PackServicesTest {
    @Rule
    public BackendStandIn backend = new BackendStandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GetPosterInfo.host = backend.url();
        GetMusicInfo.host = backend.url();
        AppGlobalData.picturePaths = null;
        AppGlobalData.bgmPaths = null;
    }

    /**
     * Views the services added to the application's WindowManager; the newest is last.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The text of the newest progress overlay, or "" while there is none. */
    private String overlayTip() {
        List<View> views = overlays();
        return views.isEmpty() ? "" : ((TextView) views.get(views.size() - 1).findViewById(R.id.tv_notify_tip)).getText().toString();
    }

    private static List<String> sorted(List<String> paths) {
        List<String> list = new ArrayList<>(paths);
        Collections.sort(list);
        return list;
    }

    /**
     * Reads column 0 of every row and sorts the values, so they can be compared with the published
     * paths whatever their order.
     */
    private List<String> rows(SQLiteOpenHelper helper, String table) {
        List<String> paths = new ArrayList<>();
        try (SQLiteDatabase db = helper.getReadableDatabase(); Cursor cursor = db.query(table, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return sorted(paths);
    }

    /**
     * Equal keys before and after a run show the same file is still in place; a file deleted and
     * written again would normally get a new key.
     */
    private static Object fileKey(String path) throws Exception {
        return Files.readAttributes(new File(path).toPath(), BasicFileAttributes.class).fileKey();
    }

    /**
     * A first run downloads the pack, shows the success overlay, and stores and publishes the
     * paths; a second run with the same version loads them from the database.
     */
    @Test
    public void galleryDownloadsThePosterPackOnceThenLoadsItFromTheDatabase() throws Exception {
        backend.put("posters/a.jpg", "picture a");
        backend.put("posters/b.JPG", "picture b");
        // Only a.jpg and b.JPG become pictures, so the extension check ignores case and notes.txt
        // is left out.
        backend.put("posters/notes.txt", "not a picture");
        Robolectric.buildService(DownLoadGalleryService.class).create();
        String succeed = app.getString(R.string.text_notify_tip_update_succeed);
        await(() -> overlayTip().equals(succeed));

        List<String> paths = sorted(AppGlobalData.picturePaths);
        assertEquals(2, paths.size());
        assertTrue(paths.get(0).endsWith("/DownLoadGallery/a.jpg"));
        assertEquals("picture b", new String(Files.readAllBytes(new File(paths.get(1)).toPath())));
        assertEquals(paths, rows(new PictureOpenHelper(app), "picture"));

        // the same version again: the stored pictures are used, nothing is downloaded
        Object key = fileKey(paths.get(0));
        // Cleared so that the await below can see the second run publish.
        AppGlobalData.picturePaths = null;
        Robolectric.buildService(DownLoadGalleryService.class).create();
        await(() -> AppGlobalData.picturePaths != null);
        assertEquals(paths, sorted(AppGlobalData.picturePaths));
        assertEquals(key, fileKey(paths.get(0)));
    }

    @Test
    public void galleryRejectsAPackWithAnEntryOutsideItsFolder() throws Exception {
        backend.put("posters/a.jpg", "picture a");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.jpg"));
            out.putNextEntry(new ZipEntry("../evil.jpg"));
            out.write("outside".getBytes());
        }
        backend.put("posters.zip", zip.toByteArray());
        Robolectric.buildService(DownLoadGalleryService.class).create();
        String failed = app.getString(R.string.text_notify_tip_update_failed);
        await(() -> overlayTip().equals(failed));

        // The escaping entry would end up directly in the files directory, next to
        // DownLoadGallery.
        assertFalse(new File(app.getFilesDir(), "evil.jpg").exists());
        assertFalse(new File(app.getFilesDir(), "DownLoadGallery/a.jpg").exists());
        assertNull(AppGlobalData.picturePaths);
    }

    /**
     * A first run stores two tracks. When one stored file is deleted, the next run downloads the
     * pack again.
     */
    @Test
    public void bgmDownloadsTheMusicPackAgainWhenAStoredFileIsGone() throws Exception {
        backend.put("music/a.mp3", "music a");
        backend.put("music/b.mp3", "music b");
        Robolectric.buildService(DownLoadBGMService.class).create();
        String succeed = app.getString(R.string.text_notify_tip_update_succeed);
        await(() -> overlayTip().equals(succeed));
        List<String> paths = sorted(AppGlobalData.bgmPaths);
        assertEquals(2, paths.size());
        assertEquals(paths, rows(new BGMOpenHelper(app), "bgm"));

        // Deletes the first track's file, which is the missing file the next run is expected to
        // notice.
        Files.delete(Path.of(paths.get(0)));
        AppGlobalData.bgmPaths = null;
        Robolectric.buildService(DownLoadBGMService.class).create();
        // Waits for both the list and the restored file, since the list alone could be published
        // before the file is back.
        await(() -> AppGlobalData.bgmPaths != null && new File(paths.get(0)).exists());
        // the paths read before the download are not stored a second time
        assertEquals(paths, sorted(AppGlobalData.bgmPaths));
        assertEquals(paths, rows(new BGMOpenHelper(app), "bgm"));
        assertArrayEquals("music a".getBytes(), Files.readAllBytes(Path.of(paths.get(0))));
    }

    @Test
    public void bothPacksFallBackToTheStoredFilesWhenAnUpdateFails() throws Exception {
        fallsBack(DownLoadBGMService.class, "music", "a.mp3", () -> AppGlobalData.bgmPaths);
        fallsBack(DownLoadGalleryService.class, "posters", "a.jpg", () -> AppGlobalData.picturePaths);
    }

    /**
     * Runs one service through four stages. First a download publishes the paths. Then no pack is
     * offered, and the stored paths are published unchanged. Then a pack that isn't a zip shows
     * the failure, and the stored paths stay. Finally the same failure with a stored file gone
     * publishes nothing.
     */
    private void fallsBack(Class<? extends Service> service, String pack, String name, Supplier<List<String>> published) throws Exception {
        File offered = backend.put(pack + "/" + name, "first");
        Robolectric.buildService(service).create();
        await(() -> published.get() != null);
        List<String> paths = new ArrayList<>(published.get());
        // Lets the success overlay expire, so the next stage's overlayTip can't read a stale tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // the server offers no pack: the stored files stay in use
        offered.delete();
        // The chained assignment clears both lists, so one line serves either service.
        AppGlobalData.bgmPaths = AppGlobalData.picturePaths = null;
        Robolectric.buildService(service).create();
        await(() -> published.get() != null);
        assertEquals(paths, published.get());

        // a new pack that can't be unpacked: the failure is shown, and its overlay goes once
        backend.put(pack + "/" + name, "second");
        // The file is put with new content, so that a new pack is offered, while the pack itself
        // is not a zip.
        backend.put(pack + ".zip", "not a zip");
        AppGlobalData.bgmPaths = AppGlobalData.picturePaths = null;
        Robolectric.buildService(service).create();
        await(() -> published.get() != null);
        String failed = app.getString(R.string.text_notify_tip_update_failed);
        assertEquals(failed, overlayTip());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s the failure overlay is gone and no second one was added.
        assertTrue(overlays().isEmpty());
        assertEquals(paths, published.get());

        // with a stored file gone as well, the failed update is not tried again
        Files.delete(Path.of(paths.get(0)));
        AppGlobalData.bgmPaths = AppGlobalData.picturePaths = null;
        Robolectric.buildService(service).create();
        await(() -> overlayTip().equals(failed));
        // Pumps the looper for about one second of real time, so a retry would have added a second
        // overlay by the count below.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, overlays().size());
        assertNull(published.get());
        // Lets the failure overlay expire before the next service's stages begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
