/*
 * Keeps one SQLite helper for the process and maps rows of the apps and codes tables to and from
 * AppItem and CodeItem. Reads walk a cursor ordered by the id column, copy every row into a new
 * list and close the cursor. Writes insert into or delete from the writable database; createApps
 * groups its inserts in one transaction. TableApps and TableCodes make the schema when
 * SQLiteOpenHelper finds no database file.
 */
package ac.moore.coupon.database;

import ac.moore.coupon.database.models.AppItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton access to the app's SQLite database, which holds the "apps" and "codes" tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "coupon.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Built lazily by getInstance and then shared by every caller; AppLauncher.resetSingletons
     * clears it by reflection between tests.
     */
    private static DatabaseHelper mInstance;

    private DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The application context is kept, so no screen is held for the life of the process.
     */
    public static synchronized DatabaseHelper getInstance(Context context)
    {
        // The method is synchronized, so two threads cannot both see null here and build two
        // helpers on the same file.
        if (mInstance == null)
        {
            mInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // SQLiteOpenHelper calls this once, for a new database file, so each table is made only
        // then.
        TableApps.onCreate(sqLiteDatabase);
        TableCodes.onCreate(sqLiteDatabase);
    }

    /**
     * Version 1 is the only schema so far, so there is nothing to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
    }

    /**
     * Every saved coupon, oldest first.
     */
    public List<CodeItem> getCodes()
    {
        List<CodeItem> codes = new ArrayList<>();
        // Null columns, selection, group and having read every column of every row; the last
        // argument orders the rows by the id column.
        Cursor cursor = getReadableDatabase().query(TableCodes.TABLE_NAME, null, null, null,
                null, null, TableCodes.COLUMN_ID);
        while (cursor.moveToNext())
        {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column name is absent,
            // instead of reading the wrong column.
            codes.add(new CodeItem(
                    cursor.getLong(cursor.getColumnIndexOrThrow(TableCodes.COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(TableCodes.COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(TableCodes.COLUMN_URL)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(TableCodes.COLUMN_DATE))));
        }
        // The cursor is closed only after every row is copied, so the returned list stays usable
        // afterwards.
        cursor.close();
        return codes;
    }

    /**
     * Saves the coupon with the time of saving as its date.
     *
     * @return The new row's id.
     */
    public long createCode(CodeItem codeItem)
    {
        ContentValues values = new ContentValues();
        values.put(TableCodes.COLUMN_NAME, codeItem.getName());
        values.put(TableCodes.COLUMN_URL, codeItem.getUrl());
        // The item's own date is not used; the current time in milliseconds replaces it, and the
        // id is left for the table to assign.
        values.put(TableCodes.COLUMN_DATE, System.currentTimeMillis());
        // SQLiteDatabase.insert returns -1 when the row could not be inserted.
        return getWritableDatabase().insert(TableCodes.TABLE_NAME, null, values);
    }

    public void deleteCode(long id)
    {
        // The id is bound as a string through the placeholder; if no row has that id, nothing is
        // deleted and no error is raised.
        getWritableDatabase().delete(TableCodes.TABLE_NAME, TableCodes.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteCodes()
    {
        // A null where clause deletes every row of the codes table.
        getWritableDatabase().delete(TableCodes.TABLE_NAME, null, null);
    }

    /**
     * Every stored app, in the order they were stored.
     */
    public List<AppItem> getApps()
    {
        List<AppItem> apps = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TableApps.TABLE_NAME, null, null, null,
                null, null, TableApps.COLUMN_ID);
        while (cursor.moveToNext())
        {
            apps.add(new AppItem(
                    cursor.getString(cursor.getColumnIndexOrThrow(TableApps.COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(TableApps.COLUMN_IMAGE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(TableApps.COLUMN_URL))));
        }
        cursor.close();
        return apps;
    }

    /**
     * Stores the apps in one transaction.
     */
    public void createApps(List<AppItem> apps)
    {
        SQLiteDatabase database = getWritableDatabase();
        // Only setTransactionSuccessful before endTransaction commits the inserts; if the loop
        // throws, the finally block ends the transaction without it and every insert of this call
        // is rolled back.
        database.beginTransaction();
        try
        {
            for (AppItem app : apps)
            {
                ContentValues values = new ContentValues();
                values.put(TableApps.COLUMN_NAME, app.getName());
                values.put(TableApps.COLUMN_IMAGE, app.getImage());
                values.put(TableApps.COLUMN_URL, app.getUrl());
                database.insert(TableApps.TABLE_NAME, null, values);
            }
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    public void deleteApps()
    {
        // Deletes every stored app; getApps returns an empty list afterwards.
        getWritableDatabase().delete(TableApps.TABLE_NAME, null, null);
    }
}
