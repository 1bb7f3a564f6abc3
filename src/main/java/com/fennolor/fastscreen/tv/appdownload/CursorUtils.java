/*
 * Closes a cursor only when it is open; null and already-closed cursors are left alone.
 */
package com.fennolor.fastscreen.tv.appdownload;

import android.database.Cursor;

public class CursorUtils {

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
