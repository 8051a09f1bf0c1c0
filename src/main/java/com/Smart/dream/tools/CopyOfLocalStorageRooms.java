/*
 * Manages a rooms table in the SQLite database "AndroidIM.db". Each row holds a room id, name,
 * description, logo, last-message text and date, plus an autoincrement _id. insert adds a row,
 * update rewrites name, description and logo of the rows matching a room id, get returns all rows
 * newest first, and deleteALl empties the table. A version change drops and recreates the table.
 */
package com.Smart.dream.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CopyOfLocalStorageRooms extends SQLiteOpenHelper {

    private static final String TAG = CopyOfLocalStorageRooms.class.getSimpleName();

    private static final String DATABASE_NAME = "AndroidIM.db";
    /**
     * Raising this value makes onUpgrade run, which discards every stored room.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME_ROOMS = "androidim_rooms";
    private static final String _ID = "_id";
    public static final String ROOM_ID = "roomid";
    public static final String ROOM_NAME = "name";
    private static final String ROOM_DESC = "desc";
    private static final String ROOM_LOGO = "logo";
    private static final String LASTMSG = "lasgmsg";
    private static final String LASTMSG_DATE = "lsgmsgdate";

    /**
     * All columns except _id are text, so room ids are stored and matched as strings; SQLite does
     * not enforce these lengths. roomid has no unique constraint, so inserting the same id twice
     * gives two rows.
     */
    private static final String TABLE_ROOM_CREATE =
            "CREATE TABLE " + TABLE_NAME_ROOMS + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ROOM_ID + " VARCHAR(25), " +
                    ROOM_NAME + " VARCHAR(255), " +
                    ROOM_DESC + " VARCHAR(1255), " +
                    ROOM_LOGO + " VARCHAR(255), " +
                    LASTMSG + " VARCHAR(5255), " +
                    LASTMSG_DATE + " VARCHAR(35));";

    private static final String TABLE_ROOM_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME_ROOMS;

    public CopyOfLocalStorageRooms(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_ROOM_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The log text says that all data will be deleted.
        Log.w(TAG, "Upgrade der DB von V: " + oldVersion + " zu V:" + newVersion + "; Alle Daten werden gelцscht!");
        db.execSQL(TABLE_ROOM_DROP);
        onCreate(db);
    }

    public void insert(String id,
                       String name, String desc, String logo, String last_mgs, String lmsgdate) {
        // rowId stays -1 if opening the database or the insert throws, and db.insert itself
        // returns -1 on failure; the finally block logs it either way.
        long rowId = -1;
        try {

            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ROOM_ID, id);

            values.put(ROOM_NAME, name);
            values.put(ROOM_DESC, desc);
            values.put(ROOM_LOGO, logo);
            values.put(LASTMSG, last_mgs);
            values.put(LASTMSG_DATE, lmsgdate);
            rowId = db.insert(TABLE_NAME_ROOMS, null, values);
        } catch (SQLiteException e) {
            Log.e(TAG, "insert()", e);
        } finally {
            Log.d(TAG, "insert(): rowId=" + rowId +
                    "s=" + id + "r=" + name);
        }

    }
    /**
     * Last-message text and date are left as they are. Every row with the given room id is
     * changed, and when none matches nothing is inserted.
     */
    public void update(String id, String name, String desc, String logo, String last_mgs, String lmsgdate) {
        long rowId = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(ROOM_NAME, name);
            values.put(ROOM_DESC, desc);
            values.put(ROOM_LOGO, logo);

            // For update, rowId holds the number of changed rows, so 0 means no room had this id.
            rowId = db.update(TABLE_NAME_ROOMS, values, ROOM_ID + "=?", new String[]{id});
        } catch (SQLiteException e) {
            Log.e(TAG, "insert()", e);
        } finally {
            Log.d(TAG, "update(): rowId=" + rowId + "s=" + id + "r=" + name);
        }

    }
    /**
     * The caller owns the returned cursor and must close it. Ordering by _id descending puts the
     * most recently inserted rows first.
     */
    public Cursor get() {
        Cursor cursor = getWritableDatabase().rawQuery(
                "SELECT * FROM " + TABLE_NAME_ROOMS +
                        "  ORDER BY " + _ID + " DESC",
                null);
        return cursor;
    }
    /**
     * A null where clause deletes every row, and the return value is the number of rows removed.
     */
    public int deleteALl() {
        return getWritableDatabase().delete(TABLE_NAME_ROOMS,null, null);
    }


}
