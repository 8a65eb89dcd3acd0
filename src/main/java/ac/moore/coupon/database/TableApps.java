/*
 * Holds the apps table name, its column names and the DDL that creates it, with one row per app
 * holding a text name, image and url.
 */
package ac.moore.coupon.database;

import android.database.sqlite.SQLiteDatabase;

public class TableApps
{
    public static final String TABLE_NAME = "apps";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_URL = "url";

    private static final String DB_CREATE_TABLE_APPS =
            "create table " +
                    TABLE_NAME +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_NAME + " text not null, " +
                    COLUMN_IMAGE + " text not null, " +
                    COLUMN_URL + " text not null" +
                    ");";

    /**
     * Runs a plain create table, so it must be called only once, on a database that lacks this
     * table, or SQLite raises an error.
     */
    public static void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL(DB_CREATE_TABLE_APPS);
    }
}
