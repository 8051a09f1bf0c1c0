/*
 * Feeds data-only push maps to the push service's onMessageReceived under Robolectric and checks
 * what each push leaves behind: preferences, rows in the local message store, notifications and
 * broadcasts. Every test gets a newly created fService from setUp, and push turns alternating
 * key/value strings into the RemoteMessage it receives. For chat pushes the result depends on
 * which screen ActivityManager reports on top, so onTop has to run before push whenever that
 * matters. The token test drives fIService directly and waits for its preference write before
 * reading the backend's logged answer.
 */
package com.Smart.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Smart.dream.service.fIService;
import com.Smart.dream.service.fService;
import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.MessageText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** fService (push messages) and fIService (push token). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application, used as the context for the store, for system services and for
     * component names.
     */
    private Application app;
    private fService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate; it is never started with an intent, and tests call
        // its callback directly.
        service = Robolectric.buildService(fService.class).create().get();
    }

    /** An `active` push activates the user and tells them. */
    @Test
    public void activePushActivatesTheUser() {
        // The price key carries the mobile number here, which the assertions expect under mobile,
        // while u becomes uid.
        push("t", "active", "u", "1234", "price", "971551234567");
        assertEquals(1, TestSupport.prefs().getInt("active", 0));
        assertEquals(1234, TestSupport.prefs().getInt("uid", 0));
        assertEquals("971551234567", TestSupport.prefs().getString("mobile", ""));
        assertEquals("Your mobile has been activated", lastNotificationText());
    }

    /** fService's other branches: admin/user, block/unblock, transaction, and a push without a type. */
    @Test
    public void adminBlockAndTransactionPushes() {
        // The credit starts with a space; the transaction push below expects 120 + 30 to be stored
        // as "150", and uid 1234 becomes the sender that lastMessage looks up.
        TestSupport.prefs().edit().putInt("uid", 1234).putString("credit", " 120").commit();
        push("t", "admin", "u", "1234");
        assertEquals(1, TestSupport.prefs().getInt("admin", 0));
        push("t", "user", "u", "1234");
        // A default of 1 makes this fail unless 0 is actually written, not merely left absent.
        assertEquals(0, TestSupport.prefs().getInt("admin", 1));

        // The block flag comes from u, but the message is filed under the stored uid 1234, and the
        // room's last message takes the form "tv : price".
        push("t", "block", "u", "1", "c", "152", "price", "You are blocked", "tv", "Support");
        assertEquals("1", TestSupport.prefs().getString("block", ""));
        assertEquals("You are blocked", lastMessage("152", "1234"));
        assertEquals("Support : You are blocked", roomLastMessage("152"));
        push("t", "unblock", "u", "1", "c", "152", "price", "Welcome back", "tv", "Support");
        assertEquals("0", TestSupport.prefs().getString("block", ""));
        assertEquals("Support : Welcome back", roomLastMessage("152"));

        // For a transaction, u carries the amount added to credit.
        push("t", "transaction", "u", "30", "c", "152", "price", "You got 30 points", "tv", "Support");
        assertEquals("150", TestSupport.prefs().getString("credit", ""));
        assertEquals("You got 30 points", lastMessage("152", "1234"));
        assertEquals("Support : You got 30 points", roomLastMessage("152"));

        // A map with no t key must not throw and must leave credit untouched.
        push("price", "no type"); // dropped, not thrown
        assertEquals("150", TestSupport.prefs().getString("credit", ""));
    }

    /**
     * A chat push is stored and its room updated; with Messaging on top it reaches the open chat's
     * list, with Chat on top the room list is told to reload and a notification shows.
     */
    @Test
    public void chatPushReachesTheScreenOnTop() throws Exception {
        TestSupport.signedInUser();
        Intent open = new Intent(app, Messaging.class).putExtra("channelid", "101").putExtra("tvname", "News")
                .putExtra("d", "Headlines of the day").putExtra("i", "news.png").putExtra("p", "2").putExtra("type", "1");
        Messaging chat = Robolectric.buildActivity(Messaging.class, open).setup().get();
        ListView list = chat.findViewById(R.id.chat_messages);
        int before = list.getAdapter().getCount();
        onTop(Messaging.class);

        push("t", "1", "u", "1001", "c", "101", "price", "Markets are up", "tv", "News");
        // Running the main looper's queued work lets any UI update posted by the service reach the
        // list before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter shown = list.getAdapter();
        assertEquals(before + 1, shown.getCount());
        assertEquals("Markets are up", ((MessageText) shown.getItem(shown.getCount() - 1)).getMessage());
        assertEquals("Markets are up", lastMessage("101", "1001"));
        assertEquals("News : Markets are up", roomLastMessage("101"));
        // With Messaging on top the message goes to the open chat, so no notification is posted.
        assertTrue(notifications().isEmpty());

        onTop(Chat.class);
        // An image link is stored unchanged, but the room and the notification show Image in its
        // place.
        push("t", "1", "u", "1001", "c", "102", "price", "http://ss-me.example/joke.jpg", "tv", "Jokes");
        assertEquals("http://ss-me.example/joke.jpg", lastMessage("102", "1001"));
        assertEquals("Jokes : Image", roomLastMessage("102"));
        // With Chat on top, the room list is asked to reload through a gettingUpdates broadcast.
        assertTrue(sent("gettingUpdates"));
        assertEquals("Image", lastNotificationText());
    }

    /** A new token goes to updateaid.aspx and is cached; an empty cache falls back to Instance ID. */
    @Test
    public void newTokenIsSentAndCached() throws Exception {
        int uid = TestSupport.signedInUser();
        // No token is cached yet, so the lookup falls back to Instance ID and also writes the
        // result to FCM_REG_ID.
        String fallback = fIService.getRegIdInPref(app);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), fallback);
        assertEquals(fallback, TestSupport.prefs().getString("FCM_REG_ID", ""));

        String token = "token-" + uid;
        Robolectric.buildService(fIService.class).create().get().onNewToken(token);
        // The cache is checked by waiting rather than at once, since onNewToken may finish its
        // work off the test thread.
        TestSupport.waitFor("the token cached", () -> token.equals(TestSupport.prefs().getString("FCM_REG_ID", "")));
        // The last json2 log entry holds the backend's reply, which must be ok.
        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("json2");
        assertEquals("the backend's answer to updateaid.aspx", "ok", answers.get(answers.size() - 1).msg);
        assertEquals(token, fIService.getRegIdInPref(app));
    }

    /** A chat push while the app has no task (the host lists none): stored, room updated, notified. */
    @Test
    public void chatPushWithNoTaskNotifiesAndUpdatesTheRoom() {
        // No onTop call here, so ActivityManager lists no tasks.
        push("t", "1", "u", "1001", "c", "103", "price", "Sunny all week", "tv", "Weather");
        assertEquals("Sunny all week", lastMessage("103", "1001"));
        assertEquals("Weather : Sunny all week", roomLastMessage("103"));
        assertEquals("Sunny all week", lastNotificationText());
    }

    /**
     * Entries pair up as key then value, so ("t", "1", "c", "103") gives {t=1, c=103}; an odd
     * count throws on i + 1, and a repeated key keeps its later value.
     */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage("push-server", data));
    }

    /** Robolectric keeps no task stack: tell ActivityManager which screen the host has on top. */
    private void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        // setTasks replaces the whole task list, so the latest onTop call decides the top screen.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private String lastNotificationText() {
        List<Notification> all = notifications();
        // The last notification in the list is taken as the newest; String.valueOf turns missing
        // text into "null", so the comparison fails instead of throwing.
        return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private boolean sent(String action) {
        // Broadcasts accumulate for the whole test; the first intent with a matching action is
        // enough.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private String lastMessage(String channel, String sender) {
        LocalStorageHandler db = new LocalStorageHandler(app);
        // The cursor closes before the store does; only the first row is read, and its absence
        // fails the test.
        try (Cursor c = db.get(channel, sender, 0)) {
            assertTrue("no stored message", c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow("message"));
        } finally {
            db.close();
        }
    }

    private String roomLastMessage(String channel) {
        LocalStorageHandler db = new LocalStorageHandler(app);
        try (Cursor c = db.getRoom(channel)) {
            assertTrue("no room row", c.moveToFirst());
            // The column name lasgmsg is used exactly as the store defines it.
            return c.getString(c.getColumnIndexOrThrow("lasgmsg"));
        } finally {
            db.close();
        }
    }
}
