/*
 * Holds the codes table name, its column names and its DDL: an autoincrement _id, a text name and
 * url, and a required integer date.
 */
package ac.moore.coupon.database;

import android.database.sqlite.SQLiteDatabase;

public class TableCodes
{
    public static final String TABLE_NAME = "codes";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_DATE = "date";

    private static final String DB_CREATE_TABLE_CODES =
            "create table " +
                    TABLE_NAME +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_NAME + " text not null, " +
                    COLUMN_URL + " text not null, " +
                    COLUMN_DATE + " integer not null" +
                    ");";

    /**
     * The same rule as for apps applies: call this once, on a database without this table, since
     * the statement has no if not exists clause.
     */
    public static void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL(DB_CREATE_TABLE_CODES);
    }
}
