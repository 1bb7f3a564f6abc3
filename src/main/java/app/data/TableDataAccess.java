/*
 * Keeps a fixed table name and a "false" flag; the constructor calls getContentResolver and
 * discards the result.
 */
package app.data;

import android.content.Context;

public class TableDataAccess {

    private final String tableName ="TableDataAccess";

    private String flag = "false";

    public TableDataAccess(Context context) {
        context.getContentResolver();

    }
}
