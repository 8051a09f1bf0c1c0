/*
 * Checks under Robolectric the storage rules that LocalStorageHandler is expected to keep: which
 * room columns each addRoom mode writes, how messages between a user and a channel are counted and
 * paged, which rooms the room list shows, and how read state is saved. Each test gets a new
 * handler from open(), and the helpers turn stored rows into one string or list per assertion.
 */
package com.Smart.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.Room;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of LocalStorageHandler that the chat screens, the room list and the services rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The exact counts below, such as 305 messages, expect every test to start with an empty
     * store.
     */
    private LocalStorageHandler db;

    @Before
    public void open() {
        db = new LocalStorageHandler(TestSupport.app());
    }

    /** Columns name, desc, typeid, cost, uid, read, totalunread, lasgmsg of one stored room; null when absent. */
    private String room(int id) {
        Cursor c = db.getRoom(String.valueOf(id));
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Column 4 goes last so details come first, then uid, read state and last message; a
            // NULL column becomes the text null through concatenation, as the last test expects.
            return c.getString(1) + "|" + c.getString(2) + "|" + c.getString(6) + "|" + c.getString(7) + "|"
                    + c.getString(8) + "|" + c.getString(9) + "|" + c.getString(10) + "|" + c.getString(4);
        } finally {
            c.close();
        }
    }

    private static Room room(int id, String name, String desc, String last, String date, int uid, int read, int unread) {
        // Logo, typeid "1" and cost 2 are fixed, so every room built here shows 1|2 after its
        // description.
        return new Room(id, name, desc, "logo.png", last, date, "1", 2, uid, read, unread);
    }

    @Test
    public void addRoomModesWriteOnlyTheirColumns() {
        db.addRoom(room(7, "News", "Headlines", "hello", "2024-01-02 10:00:00", 55, 1, 0), 1);
        // On an absent room, mode 1 stores details, uid 55, read 1, unread 0 and the last message.
        assertEquals("News|Headlines|1|2|55|1|0|hello", room(7));
        // 0: read and unread only (flag 1 counts up)
        db.addRoom(new Room(7, 0, 1), 0);
        assertEquals("News|Headlines|1|2|55|0|1|hello", room(7));
        // 3: last message only, unread counts up again
        db.addRoom(room(7, "Other", "Other", "second", "2024-01-03 10:00:00", 99, 0, 1), 3);
        // Trace: unread goes from 1 to 2 and the last message becomes second, while the name Other
        // and uid 99 are not written.
        assertEquals("News|Headlines|1|2|55|0|2|second", room(7));
        // 4: details only, neither read/unread nor the last message
        db.addRoom(new Room(7, "Sports", "Scores", "l", "ignored", "2024-01-04 10:00:00", "2", 5, 0, 1, 0), 4);
        // Sports, Scores, 2 and 5 replace the details; uid 55, read 0, unread 2 and second stay.
        assertEquals("Sports|Scores|2|5|55|0|2|second", room(7));
        // 1: details and last message, a flag other than 1 resets unread; uid stays the inserted one
        db.addRoom(room(7, "News", "Headlines", "third", "2024-01-05 10:00:00", 99, 1, 0), 1);
        assertEquals("News|Headlines|1|2|55|1|0|third", room(7));
        // descriptions holding "[{type" (any case) neither insert nor update
        db.addRoom(room(8, "X", "[{TYPE:1}]", "x", "2024-01-05 10:00:00", 1, 1, 0), 1);
        db.addRoom(room(7, "X", "a [{type b", "x", "2024-01-05 10:00:00", 1, 1, 0), 1);
        // Room 8 was refused, so no row is found; room 7 still holds third.
        assertEquals(null, room(8));
        assertEquals("News|Headlines|1|2|55|1|0|third", room(7));
    }

    @Test
    public void messagesPageNewestFirstInBothDirections() {
        // All 305 messages share one timestamp, so the newest-first order expected below follows
        // insertion order.
        for (int i = 0; i < 305; i++) {
            // alternate directions between user 5 and channel 101, as sent and as received
            if (i % 2 == 0) {
                db.insert("5", "101", "m" + i, "", "OK", "2024-01-01 10:00:00");
            } else {
                db.insert("101", "5", "m" + i, "", "OK", "2024-01-01 10:00:00");
            }
        }
        db.insert("5", "102", "other channel", "", "OK", "2024-01-01 10:00:00");
        db.insert("6", "101", "other user", "", "OK", "2024-01-01 10:00:00");

        assertEquals(305, db.countMessages("5", "101"));
        // Both argument orders give 305, so the two decoys below are left out of the count.
        assertEquals(305, db.countMessages("101", "5"));
        assertEquals(list(db.get("5", "101", 0)), list(db.get("101", "5", 0)));
        List<String> first = list(db.get("5", "101", 0));
        assertEquals(300, first.size());
        assertEquals("m304", first.get(0));
        assertEquals("m5", first.get(299));
        // Offset 300 leaves 305 - 300 = 5 rows, the oldest ones, still newest first.
        assertEquals(List.of("m4", "m3", "m2", "m1", "m0"), list(db.get("5", "101", 300)));
    }

    @Test
    public void roomListHidesRoomsWithoutLastMessage() {
        db.addRoom(room(1, "Old", "d", "a", "2024-01-01 10:00:00", 5, 1, 0), 1);
        db.addRoom(room(2, "New", "d", "b", "2024-01-02 10:00:00", 5, 0, 1), 1);
        db.addRoom(room(3, "Empty", "d", "", "2024-01-03 10:00:00", 5, 1, 0), 1);
        db.addRoom(new Room(4, 1, 0), 0);
        // Room 3 has an empty last message and room 4 was stored by read state alone, so only 2
        // and 1 show, with room 2's later date first.
        assertEquals(List.of(2, 1), ids());

        db.updateLastRoomMsgToEmpty(2);
        assertEquals(List.of(2, 1), ids());
        // Emptying room 2 leaves a single space, which keeps it listed, and also gives read 1 and
        // unread 0.
        assertEquals("New|d|1|2|5|1|0| ", room(2));

        db.insert("5", "1", "hi", "", "OK", "2024-01-01 10:00:00");
        db.insert("1", "5", "hello", "", "OK", "2024-01-01 10:00:00");
        // Returns the number of deleted rows, here the two messages just inserted.
        assertEquals(2, db.deleteALlMessages());
        assertEquals(0, db.countMessages("5", "1"));
        db.updateLastMsgToEmpty();
        assertTrue(db.getAllRooms().isEmpty());
        // Unlike the single-room call, this one leaves a truly empty last message, so every room
        // drops out of the list.
        assertEquals("Old|d|1|2|5|1|0|", room(1));
    }

    @Test
    public void readStateUpdatesARoomStoredByLastMessageOnly() {
        // a push for a room never stored before writes the last message alone: no description
        db.addRoom(new Room(9, "", "", "", "Weather : Sunny", "2024-01-02 10:00:00", "0", 0, 9, 0, 1), 3);
        Room r = db.getAllRooms().get(0);
        r.read = 1;
        r.totalunread = 0;
        // One row is updated; the name, description and typeid that were never stored stay null.
        assertEquals(1, db.updateRoom(r));
        assertEquals("null|null|null|0|9|1|0|Weather : Sunny", room(9));
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Room r : db.getAllRooms()) {
            ids.add(r.cid);
        }
        return ids;
    }

    private static List<String> list(Cursor c) {
        List<String> out = new ArrayList<String>();
        while (c.moveToNext()) {
            // Column 3 holds the message text that the assertions above compare.
            out.add(c.getString(3));
        }
        c.close();
        return out;
    }
}
