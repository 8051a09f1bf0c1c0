/*
 * Robolectric tests for the home screens (the services list, the sectioned wall and the
 * stored-rooms chat list), channel detail, the options menu and bottom bar, the
 * compose-by-shortcode dialog, and the updateRooms and updateBalance of the two base classes. Each
 * test sets up prefs or local storage through TestSupport and opens a screen. It then drives the
 * screen by clicks, touches or broadcasts and checks the Intent read through next(), or polls with
 * waitFor. refreshes pairs with openQuietly: the quiet open stamps lastupdate as now so the screen
 * stays idle, and refreshes then resets the prefs and calls updateRooms directly.
 */
package com.Smart.dream;

import static com.Smart.dream.TestSupport.app;
import static com.Smart.dream.TestSupport.next;
import static com.Smart.dream.TestSupport.open;
import static com.Smart.dream.TestSupport.prefs;
import static com.Smart.dream.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.SectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home lists and channel detail, the menu, bottom bar and compose, updateRooms and updateBalance. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Channels of seed.txt without a wall section: what getallchannelscost answers. */
    private static final int HOME_CHANNELS = 7;

    /**
     * Reads the next started Intent and checks its component by full class name. A null Intent
     * fails with the expected screen's simple name rather than a NullPointerException.
     */
    private static void assertOpened(Class<?> type) {
        Intent started = next();
        assertNotNull("nothing opened, expected " + type.getSimpleName(), started);
        assertEquals(type.getName(), started.getComponent().getClassName());
    }

    /** Taps the row whose hidden id view (R.id.bid) holds id; returns the screen it opened. */
    private static Intent tap(AdapterView<?> list, String id) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh by getView with no convertView, so the search does not
            // depend on which rows the list has laid out.
            View row = adapter.getView(i, null, list);
            TextView bid = row.findViewById(R.id.bid);
            // contentEquals compares the id with the CharSequence from getText without converting
            // it. Rows that have no R.id.bid view are skipped.
            if (bid != null && id.contentEquals(bid.getText())) {
                // performItemClick fires the list's item click listener with this position and id,
                // as a real tap would.
                list.performItemClick(row, i, adapter.getItemId(i));
                return next();
            }
        }
        // Reached only when no row holds the id, so a missing channel fails the test by naming its
        // id.
        throw new AssertionError("no row for channel " + id);
    }

    /**
     * Checks the target screen class and the channelid, tvname, p and type extras. Callers check
     * any other extras themselves.
     */
    private static void assertChat(Intent i, Class<?> type, String id, String name, String cost, String kind) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getExtras().getString("channelid"));
        assertEquals(name, i.getExtras().getString("tvname"));
        assertEquals(cost, i.getExtras().getString("p"));
        assertEquals(kind, i.getExtras().getString("type"));
    }

    @Test
    public void channelsListsTheServicesAndOpensTheTappedChat() throws Exception {
        TestSupport.signedInUser();
        AdapterView<?> list = open(Channels.class).findViewById(R.id.list);
        // The adapter is set asynchronously, so the count is read only after waitFor sees it.
        waitFor("the services list", () -> list.getAdapter() != null);
        assertEquals(HOME_CHANNELS, list.getAdapter().getCount());

        // The two taps cover both target classes: 101 (cost 2, type 1) opens Messaging, and 160
        // (cost 0, type 4) opens MessagingPublic.
        Intent news = tap(list, "101");
        assertChat(news, Messaging.class, "101", "News", "2", "1");
        assertEquals("Headlines of the day", news.getStringExtra("d"));
        assertEquals("https://chatmedia.example/images/channels/news.png", news.getStringExtra("i"));
        assertChat(tap(list, "160"), MessagingPublic.class, "160", "Lounge", "0", "4");
    }

    @Test
    public void wallShowsItsSectionsAndOpensTheTappedChat() throws Exception {
        TestSupport.signedInUser();
        Wall wall = open(Wall.class);
        SectionListView list = wall.findViewById(R.id.section_list_view);
        waitFor("the wall", () -> list.getAdapter() != null);
        // Section headers are the adapter's String items and channel rows are other objects, so
        // filtering by type yields the section names in list order.
        List<Object> headers = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof String) {
                headers.add(list.getAdapter().getItem(i));
            }
        }
        assertEquals(List.of("Sports", "Entertainment", "Lifestyle"), headers);

        Intent music = tap(list, "212");
        assertChat(music, Messaging.class, "212", "Music", "0", "2");
        assertEquals("https://service.example/images/channels/music.png", music.getStringExtra("i"));
        // The wall also sets allowattach, checked here as "1" for Music.
        assertEquals("1", music.getStringExtra("allowattach"));

        prefs().edit().putInt("uid", 99999999).commit(); // the server answers an unknown user with no list
        Wall failed = open(Wall.class);
        // The wall finishes itself after the failed load, and assertOpened then expects
        // errorActivity as the next started screen.
        waitFor("the failed wall to close", failed::isFinishing);
        assertOpened(errorActivity.class);
    }

    @Test
    public void chatListsTheStoredRoomsAgainOnUpdatesAndOpensTheTappedOne() {
        Chat chat = open(Chat.class);
        AdapterView<?> list = chat.findViewById(R.id.list);
        // No rooms are stored yet, so the list starts empty.
        assertEquals(0, list.getAdapter().getCount());

        // The room is written straight to local storage. The list shows it only after the
        // gettingUpdates broadcast below.
        new LocalStorageHandler(app()).addRoom(new Room(160, "Lounge", "Public chat room for everyone",
                "https://service.example/images/channels/lounge.png", "hello room", "2024-01-01 10:00:00", "4",
                0, 0, 1, 0), 1);
        // The broadcast makes Chat read the stored rooms again, and waitFor polls until the
        // adapter holds the one room.
        app().sendBroadcast(new Intent("gettingUpdates"));
        waitFor("the room after gettingUpdates", () -> list.getAdapter().getCount() == 1);

        assertChat(tap(list, "160"), MessagingPublic.class, "160", "Lounge", "0", "4");
    }

    /** Messaging opened for the free channel 103 as the lists open it. */
    private static Intent weather() {
        return new Intent(app(), Messaging.class).putExtra("channelid", "103").putExtra("tvname", "Weather")
                .putExtra("d", "Forecast for your city").putExtra("i", "https://service.example/images/channels/weather.png")
                .putExtra("p", "0").putExtra("type", "2");
    }

    @Test
    public void channelDetailShowsTheChannelMessagingSendsIt() {
        // Tapping the title bar of Messaging starts ChannelDetail with the channel's extras. That
        // same Intent then opens the detail screen.
        open(Messaging.class, weather()).findViewById(R.id.layTitle).performClick();
        Intent detail = next();
        assertEquals(ChannelDetail.class.getName(), detail.getComponent().getClassName());

        ChannelDetail screen = open(ChannelDetail.class, detail);
        assertEquals("Weather", text(screen, R.id.txtChannel));
        assertEquals("Forecast for your city", text(screen, R.id.txtDesc));
        // The detail screen shows id, cost and type behind fixed prefixes.
        assertEquals("Channel ID : 103", text(screen, R.id.txtChannelId));
        assertEquals("Cost : 0", text(screen, R.id.txtPoints));
        assertEquals("Type : 2", text(screen, R.id.txtType));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Selects the options menu item id as Android does when it is tapped. */
    private static void select(Activity a, int id) {
        // Checking findItem first gives a clear failure for a missing item. clickMenuItem returns
        // whether the activity handled the selection.
        assertNotNull("no menu item " + id, shadowOf(a).getOptionsMenu().findItem(id));
        assertTrue(shadowOf(a).clickMenuItem(id));
    }

    /**
     * Menu item id 3 carries the credit as its title, so this reads the balance the menu shows.
     */
    private static String credit(Activity a) {
        Menu menu = shadowOf(a).getOptionsMenu();
        return menu.findItem(3).getTitle().toString();
    }

    /** The word shown with a bottom bar button: the text beside it that its description names. */
    private static TextView wordOf(View image) {
        // The image and its word are siblings in one button group. The word is the TextView whose
        // text equals the image's content description.
        ViewGroup button = (ViewGroup) image.getParent();
        for (int i = 0; i < button.getChildCount(); i++) {
            View child = button.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(image.getContentDescription())) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no word on " + image.getContentDescription());
    }

    /** A finger down and up on the middle of v, delivered through its window as a screen does. */
    private static void tap(View v) {
        // getLocationInWindow gives the view's offset in window coordinates, so the centre point
        // is where the root view's hit testing finds it. For example, a view at (100, 40) sized 60
        // by 20 is touched at (130, 50).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Dispatching from the root view, not from the view itself, sends the touch through the
        // parent views as a screen would. A down and an up 50 ms apart at one point form a click.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click that the up event posts runs when the main looper is idled, so the started
        // screen can be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks each menu item and taps each bottom bar button of a; each must open its screen. */
    private static void assertNavigation(Activity a, boolean bottomBar) {
        // Indexed by menu item id. Ids 1, 2 and 4 to 7 must open the screen at their index. Ids 0
        // and 3 are null and are skipped, 3 being the credit item. Items 1 and 7 both open
        // AddFunds.
        Class<?>[] byItem = {null, AddFunds.class, Settings.class, null, Channels.class, Wall.class, Chat.class,
                AddFunds.class};
        for (int item = 1; item < byItem.length; item++) {
            if (byItem[item] != null) {
                select(a, item);
                assertOpened(byItem[item]);
            }
        }
        if (bottomBar) {
            // Parallel arrays: the i-th bottom bar button must open the i-th screen.
            int[] images = {R.id.imgTV, R.id.imgWall, R.id.imgChat, R.id.imgBalance};
            Class<?>[] screens = {Channels.class, Wall.class, Chat.class, AddFunds.class};
            for (int i = 0; i < images.length; i++) {
                View image = a.findViewById(images[i]);
                TextView word = wordOf(image);
                assertEquals(View.VISIBLE, word.getVisibility());
                tap(word); // a finger on the button's word reaches its handler
                assertOpened(screens[i]);
            }
        }
    }

    @Test
    public void baseMenuShowsTheCreditNavigatesAndUpdateBalanceRefreshesIt() throws Exception {
        TestSupport.signedInUser();
        // A stored credit of 7 must appear in the menu title before any refresh.
        prefs().edit().putString("credit", "7").commit();
        Settings settings = open(Settings.class);
        assertEquals("7", credit(settings));
        assertNavigation(settings, true);

        // updateBalance runs as a task. The test waits for the stored credit to become the
        // server's 100 and then expects the menu of the already open screen to show it too.
        new AbstractActivity.updateBalance().execute();
        waitFor("the balance", () -> "100".equals(prefs().getString("credit", null)));
        assertEquals("100", credit(settings));
    }

    @Test
    public void messagingMenuShowsTheCreditNavigatesAndUpdateBalanceRefreshesIt() throws Exception {
        TestSupport.signedInUser();
        prefs().edit().putString("credit", "7").commit();
        Messaging messaging = openQuietly(Messaging.class, weather());
        assertEquals("7", credit(messaging));
        // Messaging is checked without a bottom bar, so only its menu items are clicked.
        assertNavigation(messaging, false);

        new AbstractActivityCustom.updateBalance().execute();
        waitFor("the balance", () -> "100".equals(prefs().getString("credit", null)));
        assertEquals("100", credit(messaging));
    }

    private static AlertDialog compose(Activity a, String shortcode, String message) {
        // Menu item 9 opens the compose dialog. The shortcode and message are typed into its
        // fields, the positive button is pressed, and the dialog is returned so callers can see
        // whether it stayed open.
        select(a, 9);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.txtShortcode)).setText(shortcode);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void composeByShortcodeOpensTheChannelWithTheMessage() throws Exception {
        TestSupport.signedInUser();
        Chat chat = open(Chat.class);

        // A blank message keeps the dialog open with the allreq toast. An unknown shortcode closes
        // it and, once the server answers, shows a toast and starts nothing.
        assertTrue(compose(chat, "NEWS", " ").isShowing());
        assertEquals(chat.getString(R.string.allreq), ShadowToast.getTextOfLatestToast());

        assertFalse(compose(chat, "NOPE", "hello").isShowing());
        waitFor("the unknown shortcode toast", () -> "Shortcode does not Exist!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next());

        // The known shortcode NEWS leads to channel 101, opened with the typed text in the message
        // extra.
        compose(chat, "NEWS", "hello news");
        // peekNextStartedActivity looks without consuming, so next() below still gets the Intent.
        waitFor("the channel", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent news = next();
        assertChat(news, Messaging.class, "101", "News", "2", "1");
        assertEquals("hello news", news.getStringExtra("message"));
    }

    /**
     * Formats and parses lastupdate stamps. Locale.ENGLISH keeps the output independent of the
     * machine's default locale.
     */
    private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Sets the prefs the timing rule reads (minutesAgo < 0: no lastupdate), runs update and tells
     * whether it refreshed: lastupdate rewritten and the channel list stored again.
     */
    private static boolean refreshes(Runnable update, int uid, int newuserc, int nuser, int minutesAgo) {
        LocalStorageHandler rooms = new LocalStorageHandler(app());
        // Emptying the rooms table lets the wait below tell a fresh store from one left by an
        // earlier call.
        rooms.deleteALlRoom();
        // minutesAgo becomes a stamp that far in the past; for example, 20 gives now minus
        // 1,200,000 ms. The L suffix keeps the multiplication in long.
        String stamp = minutesAgo < 0 ? null : STAMP.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        prefs().edit().putInt("uid", uid).putInt("newuserc", newuserc).putInt("nuser", nuser)
                .putString("lastupdate", stamp).commit();
        update.run();
        String after = prefs().getString("lastupdate", null);
        // An unchanged stamp means updateRooms found nothing due. A null stamp never matches, so
        // with no lastupdate the call must refresh, or parsing the result fails the test.
        if (stamp != null && stamp.equals(after)) {
            return false;
        }
        // A refresh must write the current time, within a minute of now.
        assertTrue("lastupdate is now", Math.abs(parse(after) - System.currentTimeMillis()) < 60000);
        // The channel list is stored in the background, so the count is polled until it reaches
        // the home channels.
        waitFor("the channel list in local storage", () -> rooms.getRoomsCount() == HOME_CHANNELS);
        return true;
    }

    private static long parse(String stamp) {
        try {
            return STAMP.parse(stamp).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a screen of the base class whose own updateRooms call finds nothing due. */
    private static <T extends Activity> T openQuietly(Class<T> type, Intent intent) {
        // nuser 1 and a lastupdate of now fall under none of the refresh cases the tests below
        // show, so opening the screen does not refresh.
        prefs().edit().putInt("nuser", 1).putString("lastupdate", STAMP.format(new Date())).commit();
        return open(type, intent);
    }

    @Test
    public void updateRoomsRunsFirstThenEvery20MinutesOrAfter2ForANewlyRegisteredUser() {
        openQuietly(errorActivity.class, new Intent(app(), errorActivity.class));
        Runnable update = () -> AbstractActivity.updateRooms(app());
        // With uid 0 and nuser 0, a refresh runs even 1 minute after the last one and sets nuser
        // to 1. With nuser 1, no lastupdate refreshes, 19 minutes does not, and 20 does.
        assertTrue("first use", refreshes(update, 0, 0, 0, 1));
        assertEquals(1, prefs().getInt("nuser", 0));
        assertTrue("never updated", refreshes(update, 0, 0, 1, -1));
        assertFalse(refreshes(update, 0, 0, 1, 19));
        assertTrue(refreshes(update, 0, 0, 1, 20));
        // For a uid not yet in newuserc, 2 minutes are enough, and the uid is then stored in
        // newuserc. Once it is stored, 19 minutes no longer refresh.
        assertFalse(refreshes(update, 1234, 0, 1, 1));
        assertTrue(refreshes(update, 1234, 0, 1, 2));
        assertEquals(1234, prefs().getInt("newuserc", 0));
        assertFalse(refreshes(update, 1234, 1234, 1, 19));
    }

    @Test
    public void messagingUpdateRoomsRunsEvery30MinutesOrAfter2ForANewlyRegisteredUser() {
        openQuietly(Messaging.class, weather());
        Runnable update = () -> AbstractActivityCustom.updateRooms(app());
        // The Messaging variant ignores nuser 0: 29 minutes do not refresh and 30 do. The 2-minute
        // case for a new uid holds as in the base class.
        assertFalse("nuser 0 does not count here", refreshes(update, 0, 0, 0, 29));
        assertTrue(refreshes(update, 0, 0, 1, 30));
        assertFalse(refreshes(update, 1234, 0, 1, 1));
        assertTrue(refreshes(update, 1234, 0, 1, 2));
        assertEquals(1234, prefs().getInt("newuserc", 0));
    }
}
