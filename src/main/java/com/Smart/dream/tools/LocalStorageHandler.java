/*
 * Stores chat messages and a list of chat rooms in a local SQLite database with two tables,
 * created by onCreate and wiped and recreated by onUpgrade. Messages are read as a two-way
 * conversation between a sender and a receiver, newest first by _id. Rooms are keyed by room id
 * and carry the last message, its date and read and unread counters. addRoom updates a room row if
 * one exists and inserts it otherwise, and getAllRooms turns room rows into Room objects. Methods
 * that return a Cursor leave closing it to the caller, while several write methods close the
 * helper's database when they finish.
 */
package com.Smart.dream.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.Smart.dream.types.Room;

import java.util.ArrayList;
import java.util.List;

public class LocalStorageHandler extends SQLiteOpenHelper {

    /**
     * Public column names, so callers can read the cursors from get and LastRow by column name.
     */
    public static final String MESSAGE_RECEIVER = "receiver";
    public static final String MESSAGE_SENDER = "sender";

    private static final String TAG = LocalStorageHandler.class.getSimpleName();

    // Datenbank
    private static final String DATABASE_NAME = "AndroidIM.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * drops both tables and so loses every stored message and room.
     */
    private static final int DATABASE_VERSION = 1;

    // Tabelle
    private static final String TABLE_NAME_MESSAGES = "androidim_message";
    private static final String TABLE_NAME_ROOM = "androidim_rooms";


    /**
     * These statements spell out the table names literally, so they must be kept in step with
     * TABLE_NAME_MESSAGES and TABLE_NAME_ROOM.
     */
    private static final String TABLE_MESSAGE_DROP = "DROP TABLE IF EXISTS androidim_message";
    private static final String TABLE_ROOM_DROP = "DROP TABLE IF EXISTS androidim_rooms";

    // Tabellenspalten
    private static final String _ID = "_id";
    private static final String MESSAGE_MESSAGE = "message";
    private static final String MESSAGE_FROM = "msgfrom";
    private static final String MESSAGE_TIME = "senttime";
    /**
     * Per-message status column, which updateMessageError sets for each row matching a given
     * message text.
     */
    private static final String error = "error";

    public static final String ROOM_ID = "roomid";
    public static final String ROOM_NAME = "name";
    private static final String ROOM_DESC = "desc";
    private static final String ROOM_LOGO = "logo";
    /**
     * These strings are the on-disk column names, so renaming one breaks existing databases unless
     * DATABASE_VERSION is raised as well.
     */
    private static final String LASTMSG = "lasgmsg";
    private static final String LASTMSG_DATE = "lsgmsgdate";
    private static final String TYPE_ID = "typeid";
    private static final String COST = "cost";
    private static final String UID = "uid";
    private static final String READ = "read";
    private static final String TOTALUNREAD = "totalunread";

    public LocalStorageHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Tabellenerzeugung

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id gives each message an increasing key, which get, countMessages and
        // LastRow order by to find the newest rows.
        db.execSQL("CREATE TABLE " + TABLE_NAME_MESSAGES + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MESSAGE_RECEIVER + " VARCHAR(25), " +
                MESSAGE_SENDER + " VARCHAR(25), " +
                MESSAGE_MESSAGE + " VARCHAR(255), " +
                MESSAGE_FROM + " VARCHAR(255), " +
                error + " VARCHAR(255), " +
                MESSAGE_TIME + " VARCHAR(35)" +");"
        );

        // This column order fixes the positional indices 0 to 10 that getAllRooms reads, so new
        // columns belong at the end. A new room row starts with read 1, totalunread 0 and
        // lsgmsgdate set to the insert time unless values are given.
        db.execSQL("CREATE TABLE " + TABLE_NAME_ROOM + " (" +
                ROOM_ID + " INTEGER PRIMARY KEY, " +
                ROOM_NAME + " VARCHAR(255) , " +
                ROOM_DESC + " VARCHAR(1255) , " +
                ROOM_LOGO + " VARCHAR(255)  , " +
                LASTMSG + " VARCHAR(5255)  , " +
                LASTMSG_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ", " +
                TYPE_ID + " VARCHAR(5)  , " +
                COST + " DEFAULT 0" + "  , " +
                UID + " INTEGER  DEFAULT 0" + ", " +
                READ + " INTEGER DEFAULT 1" + " , " +
                TOTALUNREAD + " INTEGER DEFAULT 0" + "  " +
                ");"
        );
    }

    // löscht existierende Tabellen und erzeugt sie bei Update der Datenbank neu

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrade der DB von V: " + oldVersion + " zu V:" + newVersion + "; Alle Daten werden gel\u0446scht!");

        // Both tables are dropped before onCreate runs, because its plain CREATE TABLE statements
        // fail if a table still exists.
        db.execSQL(TABLE_ROOM_DROP);
        db.execSQL(TABLE_MESSAGE_DROP);
        onCreate(db);
    }

    // Daten in der Tabelle speichern

    public void insert(String sender, String receiver, String Message, String From, String error, String Time) {

        boolean inserted = false;
        try {
            SQLiteDatabase localStorageDatabase = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MESSAGE_RECEIVER, receiver);
            contentValues.put(MESSAGE_SENDER, sender);
            contentValues.put(MESSAGE_MESSAGE, Message);
            contentValues.put(MESSAGE_FROM, From);
            contentValues.put(LocalStorageHandler.error, error);
            contentValues.put(MESSAGE_TIME, Time.toString());

            // A successful insert returns the new _id, which is logged together with the two
            // parties.
            long rowId = localStorageDatabase.insert(TABLE_NAME_MESSAGES, null, contentValues);
            inserted = true;

            Log.d(TAG, "insert(): rowId=" + rowId +
                    "s=" + sender + "r=" + receiver);
        } catch (SQLiteException ex) {
            Log.e(TAG, "insert()", ex);
        } finally {
            // only a failed insert is logged with rowId -1
            if (!inserted) {
                Log.d(TAG, "insert(): rowId=" + -1 +
                        "s=" + sender + "r=" + receiver);
            }
        }
    }
    // Daten anzeigen

    public Cursor get(String s, String r, int offset) {

        SQLiteDatabase localStorageDatabase = getWritableDatabase();

        // AND binds tighter than OR, so this matches (sender s and receiver r) or (sender r and
        // receiver s), which covers both directions of one conversation. Rows come in pages of
        // 300, newest first; for example, offset 300 skips the 300 newest rows and returns the
        // next 300.
        String query = "SELECT * FROM " + TABLE_NAME_MESSAGES
                + " WHERE " + MESSAGE_SENDER + " LIKE ?"
                + " AND " + MESSAGE_RECEIVER + " LIKE ?"
                + " OR " + MESSAGE_SENDER + " LIKE ?"
                + " AND " + MESSAGE_RECEIVER + " LIKE ?"
                + " ORDER BY " + _ID + " DESC limit 300 offset " + offset;

        System.out.println(query);
        // Arguments are bound in the order s, r, r, s to match the four placeholders. The caller
        // owns the returned cursor and must close it.
        Cursor cursor = localStorageDatabase.rawQuery(query, new String[]{
                String.valueOf(s), String.valueOf(r), String.valueOf(r), String.valueOf(s)});

        return cursor;
    }

    public int countMessages(String s, String r) {
        SQLiteDatabase localStorageDatabase = getReadableDatabase();
        String query = "SELECT count(*) FROM " + TABLE_NAME_MESSAGES
                + " WHERE " + MESSAGE_SENDER + " LIKE ?"
                + " AND " + MESSAGE_RECEIVER + " LIKE ?"
                + " OR " + MESSAGE_SENDER + " LIKE ?"
                + " AND " + MESSAGE_RECEIVER + " LIKE ?"
                + " ORDER BY " + _ID + " DESC";

        // The statement yields a single row with a single column, so simpleQueryForLong returns
        // the count directly.
        SQLiteStatement statement = localStorageDatabase.compileStatement(query);
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(s), String.valueOf(r), String.valueOf(r), String.valueOf(s)});
        System.out.println(statement);

        int count = (int) statement.simpleQueryForLong();
        statement.close();

        return count;
    }

    public void deleteRoomMessages(int cid) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        // cid is joined in as an integer literal, and every message where that id is either the
        // sender or the receiver is removed.
        String query = "DELETE FROM " + TABLE_NAME_MESSAGES + " WHERE " + MESSAGE_SENDER + "=" + cid + ""
                + " OR " + " " + MESSAGE_RECEIVER + "=" + cid + "";
        System.out.println(query);
        localStorageDatabase.execSQL(query);
        localStorageDatabase.close();
    }

    public void deleteRoom(int id) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        // Only the room row goes here; its messages stay until deleteRoomMessages is called.
        String query = "DELETE FROM " + TABLE_NAME_ROOM + " WHERE " + ROOM_ID + "=" + id + "";
        System.out.println(query);
        localStorageDatabase.execSQL(query);
        localStorageDatabase.close();
    }

    // Alle Daten löschen
    public int deleteALlMessages() {

        SQLiteDatabase localStorageDatabase = getWritableDatabase();

        // A null where clause deletes every message row, and the return value is the number of
        // rows removed.
        return localStorageDatabase.delete(
                TABLE_NAME_MESSAGES,
                null,
                null
        );
    }

    /**
     * Uses the same two-way filter as get, but with LIMIT 1, so the cursor holds at most the
     * newest message and is empty when the conversation has none.
     */
    public Cursor LastRow(String s, String r) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME_MESSAGES
                + " WHERE " + MESSAGE_SENDER + " LIKE ?"
                + " AND " + MESSAGE_RECEIVER + " LIKE ?"
                + " OR " + MESSAGE_SENDER + " LIKE ?"
                + " AND " + MESSAGE_RECEIVER + " LIKE ?"
                + " ORDER BY " + _ID + " DESC"
                + " LIMIT 1";


        Cursor cursor = localStorageDatabase.rawQuery(query, new String[]{
                String.valueOf(s), String.valueOf(r), String.valueOf(r), String.valueOf(s)});
        return cursor;
    }

    public void updateLastRoomMsgToEmpty(int id) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        // The last message is set to a single space, not an empty string. The room therefore still
        // passes the != '' filter in getAllRooms, while its unread count is reset and it is marked
        // read.
        String query = "UPDATE " + TABLE_NAME_ROOM + " SET " + LASTMSG + "=' ', " + TOTALUNREAD + "=0," + READ + "=1 WHERE " + ROOM_ID + "=" + id + "";
        System.out.println(query);
        localStorageDatabase.execSQL(query);
        localStorageDatabase.close();
    }

    public void updateMessage(String oldText, String newText) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        // Rows are matched by message text, not by id, so every row whose text is oldText becomes
        // newText.
        String query = "UPDATE " + TABLE_NAME_MESSAGES + " SET " + MESSAGE_MESSAGE + "=? WHERE " + MESSAGE_MESSAGE + "=?";
        System.out.println(query);
        localStorageDatabase.execSQL(query, new Object[]{String.valueOf(newText), String.valueOf(oldText)});
        localStorageDatabase.close();
    }

    public void updateMessageError(String message, String err) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        // Like updateMessage, every row whose text is message gets the status err.
        String query = "UPDATE " + TABLE_NAME_MESSAGES + " SET " + error + "=? WHERE " + MESSAGE_MESSAGE + "=?";
        localStorageDatabase.execSQL(query, new Object[]{err, message});
        localStorageDatabase.close();
    }

    public void updateLastMsgToEmpty() {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        // Applies to every room, and the empty last message hides all of them from getAllRooms
        // until a new last message is written.
        String query = "UPDATE " + TABLE_NAME_ROOM + " SET " + LASTMSG + "='', " + TOTALUNREAD + "=0," + READ + "=1";
        System.out.println(query);
        localStorageDatabase.execSQL(query);
        localStorageDatabase.close();
    }

    public Cursor getRoom(String roomId) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        // room id is matched with LIKE against the string form of the id. addRoom relies on
        // getCount of this cursor to choose between update and insert.
        String selectQuery = "SELECT * FROM " + TABLE_NAME_ROOM + " WHERE " + ROOM_ID + " LIKE ? limit 1";
        System.out.println(selectQuery);
        Cursor cursor = localStorageDatabase.rawQuery(selectQuery, new String[]{String.valueOf(roomId)});
        return cursor;
    }

    /**
     * wat selects the fields written: 1 writes details and last message, 3 only the last message,
     * 4 only details without touching read or the unread count, and any other value only read and
     * the unread count. For wat 1 the SET clause reads read, name, desc, typeid, cost, logo,
     * lasgmsg, lsgmsgdate, then totalunread.
     */
    public void addRoom(Room room, int wat) {

        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        String afterInsert = "";
        List<Object> bindArgs = new ArrayList<Object>();

        System.out.println("rooom id" + room.cid);
        System.out.println("  type" + wat);
        System.out.println("rooom messagee" + room.lasgmsg);

        ContentValues values = new ContentValues();
        values.put(ROOM_ID, room.cid);
        values.put(READ, room.read);
        // A room whose description contains "[{type" in any letter case is skipped before any
        // write.
        if (room.desc != null)
            if (room.desc.toLowerCase().contains("[{type")) {
                return;
            }
        if (wat != 4) {
            afterInsert = READ + "='" + room.read + "'";
        }
        if (wat == 1 || wat == 4) {
            // The placeholders appear in the same order as the bindArgs entries added below, since
            // execSQL binds them by position.
            afterInsert += ", " + ROOM_NAME + "=?, " + ROOM_DESC + "=?  , " + TYPE_ID + "=?, " + COST + "='" +
                    room.cost + "', " + ROOM_LOGO + "=?";
            bindArgs.add(room.name);
            bindArgs.add(room.desc);
            bindArgs.add(room.typeid);
            bindArgs.add(room.logo);
            values.put(ROOM_NAME, room.name);
            values.put(ROOM_DESC, room.desc);
            values.put(ROOM_LOGO, room.logo);
            values.put(TYPE_ID, room.typeid);
            values.put(COST, room.cost);
        }
        if (wat == 1 || wat == 3) {
            // These two placeholders follow the detail placeholders when wat is 1, matching the
            // order in which their arguments are appended.
            afterInsert += ", " + LASTMSG + "=?, " + LASTMSG_DATE + "=?";
            bindArgs.add(String.valueOf(room.lasgmsg));
            bindArgs.add(String.valueOf(room.lastmsgdate));
            System.out.println("i m updating msg");
            values.put(LASTMSG, room.lasgmsg);
            values.put(LASTMSG_DATE, room.lastmsgdate.toString());
            values.put(UID, room.uid);

        }

        // type 4 has no leading read assignment, so drop the leading comma
        if (wat == 4) {
            // For wat 4 the clause starts as ", name=?, ...", and substring(1) drops the leading
            // comma so the SET list is valid.
            afterInsert = afterInsert.substring(1, afterInsert.length());
        }

        if (wat != 4) {
            // A totalunread of exactly 1 means "add one to the stored count"; any other value
            // resets it. For example, a stored count of 4 becomes 5, while a room object with
            // totalunread 7 sets the count to 0.
            if (room.totalunread == 1) {
                afterInsert += ", " + TOTALUNREAD + "=" + TOTALUNREAD + " + 1";
            } else {
                afterInsert += ", " + TOTALUNREAD + "=0";
            }
        }


        String query = "";
        Cursor cursor = getRoom(room.cid + "");
        System.out.println(cursor.getCount() + "");
        // The insert path uses values, which never holds totalunread, so a new row starts at the
        // column default of 0. Unless wat is 1 or 3 it also has no last message.
        if (cursor.getCount() > 0) {
            query = "UPDATE " + TABLE_NAME_ROOM + " SET " + afterInsert + " WHERE " + ROOM_ID + "=" + room.cid;
            System.out.println(query);


            localStorageDatabase.execSQL(query, bindArgs.toArray());
        } else {
            long rowid = localStorageDatabase.insert(TABLE_NAME_ROOM, null, values);

            System.out.println(rowid);

        }
        cursor.close();

        localStorageDatabase.close();

    }

    public List<Room> getAllRooms() {
        List<Room> rooms = new ArrayList<Room>();
        // Only rooms with a non-empty last message are returned, newest first by the date as
        // parsed by SQLite's datetime().
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_ROOM + " where " + LASTMSG + "!=''  ORDER BY datetime(" + LASTMSG_DATE + ") DESC";

        System.out.println(selectQuery);

        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        Cursor cursor = localStorageDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Room room = new Room();
                // Indices follow the column order of the CREATE TABLE for the room table. The
                // numeric columns are read as strings and parsed.
                room.cid = Integer.parseInt(cursor.getString(0));
                room.name = cursor.getString(1);
                room.desc = cursor.getString(2);
                room.logo = cursor.getString(3);
                room.lasgmsg = cursor.getString(4);
                room.lastmsgdate = cursor.getString(5);
                room.typeid = cursor.getString(6);
                room.cost = Integer.parseInt(cursor.getString(7));
                room.uid = Integer.parseInt(cursor.getString(8));
                room.read = Integer.parseInt(cursor.getString(9));
                room.totalunread = Integer.parseInt(cursor.getString(10));

                rooms.add(room);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rooms;
    }

    //delete all room
    public int deleteALlRoom() {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        return localStorageDatabase.delete(
                TABLE_NAME_ROOM,
                null,
                null
        );
    }

    //update room method read aand tot unead
    public int updateRoom(Room room) {
        // The method returns 0 both when the room is skipped and when no row has this room id.
        if (room.desc != null && room.desc.toLowerCase().contains("[{type")) {
            return 0;
        }
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(READ, room.read);
        values.put(TOTALUNREAD, room.totalunread);

        // updating row
        return localStorageDatabase.update(TABLE_NAME_ROOM, values, ROOM_ID + "=" + room.cid, null);
    }

    /**
     * Writes only name and description and returns the number of rows changed, which is 0 when no
     * row has this room id.
     */
    public int updateRoom3(Room room) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ROOM_NAME, room.name);
        values.put(ROOM_DESC, room.desc);
        // updating row
        return localStorageDatabase.update(TABLE_NAME_ROOM, values, ROOM_ID + "=" + room.cid, null);
    }

    /**
     * Writes only the last message and its date and returns the number of rows changed.
     */
    public int updateRoom2(Room room) {
        SQLiteDatabase localStorageDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LASTMSG, room.lasgmsg);
        values.put(LASTMSG_DATE, room.lastmsgdate);
        return localStorageDatabase.update(TABLE_NAME_ROOM, values, ROOM_ID + "=" + room.cid, null);
    }


    public int getRoomsCount() {
        // The count comes from loading every room row and asking the cursor for its size.
        String countQuery = "SELECT  * FROM " + TABLE_NAME_ROOM;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

}
