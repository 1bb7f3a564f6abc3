/*
 * Keeps a static table of downloads keyed by id, with one row per enqueue in COLUMNS order.
 * enqueue adds a pending row and starts a thread. That thread's fetch updates the row as bytes
 * arrive, then broadcasts the end of the download. query and remove read and change the same table
 * under its lock. Tests call reset first, because the table outlives each test.
 */
package com.fennolor.fastscreen.tv.appdownload;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's download service under Robolectric, whose own DownloadManager shadow
 * never downloads and answers no file columns: enqueue fetches the request's URL into its
 * destination on a thread, query answers DownloadManager's columns and status values, and the end
 * of a download is announced with ACTION_DOWNLOAD_COMPLETE, as the system does.
 */
@Implements(DownloadManager.class)
public class DownloadManagerStandIn {

    /**
     * The order here matches the row arrays built in enqueue: id, status, bytes so far, total,
     * file name, local URI, remote URI.
     */
    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI};
    /**
     * Locked on itself because fetch threads write rows while other threads query them.
     * LinkedHashMap keeps query results in enqueue order.
     */
    private static final Map<Long, Object[]> downloads = new LinkedHashMap<>();
    /**
     * reset leaves this alone, so ids keep rising across tests and an id from an earlier test
     * never comes back.
     */
    private static long nextId = 1;

    /** Forgets every download (a test's first step: Robolectric keeps static state between tests). */
    public static void reset() {
        synchronized (downloads) {
            downloads.clear();
        }
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        // Reads the private fields mUri and mDestinationUri by reflection. The request must have a
        // destination set, or getPath is called on null.
        Uri uri = ReflectionHelpers.getField(request, "mUri");
        File file = new File(((Uri) ReflectionHelpers.getField(request, "mDestinationUri")).getPath());
        long id;
        synchronized (downloads) {
            id = nextId++;
            // A new row starts pending, with 0 bytes done and a total of -1 until the connection
            // reports a length.
            downloads.put(id, new Object[] {id, DownloadManager.STATUS_PENDING, 0L, -1L,
                    file.getPath(), Uri.fromFile(file).toString(), uri.toString()});
        }
        Context app = RuntimeEnvironment.getApplication();
        // Copied into an effectively final local so the lambda can capture it.
        long downloadId = id;
        // The fetch runs on its own thread, so enqueue returns the id at once.
        new Thread(() -> fetch(app, downloadId, uri, file)).start();
        return id;
    }

    private static void fetch(Context app, long id, Uri uri, File file) {
        int status = DownloadManager.STATUS_FAILED;
        long total = -1;
        long done = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // getContentLengthLong gives -1 when the server sends no length, and the row then
            // keeps -1 as its total.
            total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Each read brings at most 8192 bytes, and each chunk marks the row running with
                // the new count. For example, reads of 8192, 8192 and 3616 bytes give counts of
                // 8192, 16384 and 20000. The loop ends when read returns -1, or 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    update(id, DownloadManager.STATUS_RUNNING, done, total);
                }
            }
            // Reached only when the whole body was copied without an IOException.
            status = DownloadManager.STATUS_SUCCESSFUL;
        } catch (IOException e) {
            // the download failed: announced like a finished one, with STATUS_FAILED
        }
        // The final status is written before the broadcast, so a receiver that queries on
        // ACTION_DOWNLOAD_COMPLETE sees success or failure rather than running.
        update(id, status, done, total);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private static void update(long id, int status, long done, long total) {
        synchronized (downloads) {
            Object[] row = downloads.get(id);
            // If the row was removed meanwhile by remove or reset, it stays gone, but the
            // broadcast is still sent.
            if (row != null) {
                row[1] = status;
                row[2] = done;
                row[3] = total;
            }
        }
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        // mIds is null for a query with no id filter, and then every row matches.
        long[] ids = ReflectionHelpers.getField(query, "mIds");
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (downloads) {
            for (Object[] row : downloads.values()) {
                boolean wanted = ids == null;
                // Scans the requested ids for each row and stops at the first match.
                for (int i = 0; !wanted && i < ids.length; i++) {
                    wanted = ids[i] == (Long) row[0];
                }
                if (wanted) {
                    // Adds a clone taken under the lock, so the cursor holds the values as they
                    // were at query time.
                    cursor.addRow(row.clone());
                }
            }
        }
        return cursor;
    }

    @Implementation
    protected int remove(long... ids) {
        int removed = 0;
        synchronized (downloads) {
            for (long id : ids) {
                // Ids that are absent add nothing, so the result counts only rows actually
                // removed. For example, remove(3, 99) with only row 3 present gives 1.
                removed += downloads.remove(id) != null ? 1 : 0;
            }
        }
        return removed;
    }
}
