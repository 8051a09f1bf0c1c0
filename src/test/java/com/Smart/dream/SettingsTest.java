/*
 * Opens Settings and the screens reachable from it under Robolectric, drives them with clicks and
 * dialog choices, then checks the next started intent, preferences, toasts, views and the local
 * store. opened and tapRow are the shared helpers: tapRow builds a row from the list's adapter and
 * clicks it, and opened consumes the next started intent and names its class. Constants.IS_VIBRATE
 * is static global state, so the test that changes it restores it in a finally block. The FAQ
 * compose test has to wait for the channel screen to start before it consumes that intent.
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

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.Constants;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the screens it opens, errorActivity, Video and ListViewAndroidExample. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The toast text the terms screen is expected to show when no network is active.
     */
    private static final String OFFLINE = "Please connect to working Internet connection";

    private static String opened() {
        // Consumes the pending start, so each call sees the next screen opened after the previous
        // one.
        Intent started = next();
        assertNotNull("nothing opened", started);
        return started.getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown AlertDialog, or null when none has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps row position of a Settings list; returns that row's label. */
    private static String tapRow(Settings settings, int position) {
        ListView list = settings.findViewById(R.id.list);
        // A fresh row is built with no view to reuse, and the click goes through the list's own
        // item listener.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return ((TextView) row.findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        prefs().edit().putInt("active", 1).commit();
        Settings settings = open(Settings.class);
        // Indices match list positions; null marks rows 1 and 7, which open a share chooser and a
        // language dialog and are checked separately.
        Class<?>[] screens = {Aboutus.class, null, Profile.class, Reg.class, ChatSettings.class,
                Notification_Settings.class, FAQ.class, null, termsuse.class};
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] != null) {
                tapRow(settings, row);
                assertEquals("row " + row, screens[row].getName(), opened());
            }
        }

        assertEquals(settings.getString(R.string.tellafrnd), tapRow(settings, 1));
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(settings.getString(R.string.ShareMe), share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(settings.getString(R.string.changemobile), tapRow(settings, 3));
        assertEquals("4", next().getStringExtra("changemobile"));
        prefs().edit().putInt("active", 0).commit();
        // A new Settings is opened after the preference change, so the row label is read from a
        // newly built list.
        assertEquals("ACTIVATE MOBILE NUMBER", tapRow(open(Settings.class), 3));
    }

    @Test
    public void languageChoiceStoresTheLanguageAndReopensTheHomeScreen() {
        Settings settings = open(Settings.class);
        String[] codes = {"en", "ar"};
        for (int choice = 0; choice < codes.length; choice++) {
            // Row 7 opens the language dialog, where item 0 stores en and item 1 stores ar.
            tapRow(settings, 7);
            shadowOf(dialog()).clickOnItem(choice);
            assertEquals(codes[choice], prefs().getString("lang", null));
            Intent home = next();
            assertEquals(Channels.class.getName(), home.getComponent().getClassName());
            int newTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK; // clearing needs both
            // Masking checks that both flags are set while ignoring any others.
            assertEquals(newTask, home.getFlags() & newTask);
        }
    }

    private static void chooseFont(ChatSettings screen, int item) {
        assertTrue(screen.findViewById(R.id.txtFont).performClick());
        shadowOf(dialog()).clickOnItem(item);
    }

    @Test
    public void chatSettingsStoreFontSizeAndStopChat() {
        ChatSettings screen = open(ChatSettings.class);
        // With no stored size the label shows Medium.
        assertEquals("Font Size : Medium", text(screen, R.id.txtFont));
        String[] labels = {"Small", "Medium", "Large"};
        // The order 0, 2, 1 changes the value on every pass and ends on Medium; item 2, for
        // example, stores fontsize 2 and shows "Font Size : Large".
        for (int item : new int[] {0, 2, 1}) {
            chooseFont(screen, item);
            assertEquals(item, prefs().getInt("fontsize", -1));
            assertEquals("Font Size : " + labels[item], text(screen, R.id.txtFont));
            // Reopening confirms the label is rebuilt from preferences, not only updated on the
            // current screen.
            assertEquals("Font Size : " + labels[item], text(open(ChatSettings.class), R.id.txtFont));
        }

        CheckBox stop = screen.findViewById(R.id.chkStopChat);
        stop.performClick();
        assertEquals(1, prefs().getInt("stopchat", 0));
        assertTrue(((CheckBox) open(ChatSettings.class).findViewById(R.id.chkStopChat)).isChecked());
        stop.performClick();
        // The default of 1 means only an actual write of 0 passes.
        assertEquals(0, prefs().getInt("stopchat", 1));
    }

    @Test
    public void deleteAllConversationsEmptiesMessagesAndLastMessages() {
        LocalStorageHandler store = new LocalStorageHandler(app());
        // Seeds one message and a room whose last message is hello, so the deletion has something
        // to clear.
        store.insert("101", "1001", "hello", "me", "", "2024-01-01 10:00:00");
        store.addRoom(new Room(101, "News", "d", "logo", "hello", "2024-01-01 10:00:00", "1", 2, 0, 1, 0), 1);
        ChatSettings screen = open(ChatSettings.class);

        assertTrue(screen.findViewById(R.id.txtDeleteAll).performClick());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running queued main-looper work lets the deletion and its toast finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, store.countMessages("101", "1001"));
        assertTrue(store.getAllRooms().isEmpty());
        // The room row survives even though getAllRooms comes back empty after the deletion.
        assertEquals("the room stays", 1, store.getRoom("101").getCount());
        assertEquals("All Conversations has been deleted!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqLoadsThePageAndAComposeLinkOpensTheComposeDialog() throws Exception {
        FAQ faq = open(FAQ.class);
        // Only the page prefix is compared, so the value after k= may vary.
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("https://app-server.example/faq_allnet.htm?k="));
        // Opening the page without a link shows no dialog.
        assertNull(dialog());

        TestSupport.signedInUser();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dream://compose/NEWS"));
        String handler = app().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        // The compose link must resolve to FAQ through the app's intent filters before it is sent
        // there.
        assertEquals(FAQ.class.getName(), handler);
        open(FAQ.class, link);
        AlertDialog compose = dialog();
        assertTrue(compose.isShowing());
        compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending with empty fields shows the allreq message and leaves the dialog open.
        assertEquals(faq.getString(R.string.allreq), ShadowToast.getTextOfLatestToast());

        ((TextView) compose.findViewById(R.id.txtShortcode)).setText("NEWS");
        ((TextView) compose.findViewById(R.id.txtMessage)).setText("from the faq");
        compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(compose.isShowing());
        // Peeking leaves the intent in place for next to consume once the Messaging start appears.
        waitFor("the channel", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent news = next();
        assertEquals(Messaging.class.getName(), news.getComponent().getClassName());
        assertEquals("101", news.getStringExtra("channelid"));
        assertEquals("from the faq", news.getStringExtra("message"));
    }

    @Test
    public void termsOfUseAsksPermissionsAndWarnsOffline() {
        ShadowActivity.PermissionsRequest asked = shadowOf(open(termsuse.class)).getLastRequestedPermission();
        // The permission request must use code 1 and include READ_PHONE_STATE.
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // No toast appears while a network is active.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A null active network stands in for being offline on the next open.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(termsuse.class);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutProfileAndNotificationScreens() {
        Aboutus about = open(Aboutus.class);
        assertEquals("Dream", text(about, R.id.txtAppName));
        assertEquals("Version : 1.0", text(about, R.id.txtVersion));

        prefs().edit().putString("name", "Alice").putString("profileid", "alice").putString("mobile", "971500000001")
                .putString("credit", "500").commit();
        Profile profile = open(Profile.class);
        assertEquals("Name : Alice", text(profile, R.id.txtName));
        assertEquals("Profile ID : alice", text(profile, R.id.txtProfileId));
        assertEquals("Mobile : 971500000001", text(profile, R.id.txtMobile));
        assertEquals(profile.getString(R.string.Credits) + " : 500", text(profile, R.id.txtCredit));

        // Set before opening so the checkbox starts checked; the finally block puts back true so
        // later tests see the same global value even after a failure.
        Constants.IS_VIBRATE = true;
        try {
            CheckBox vibrate = open(Notification_Settings.class).findViewById(R.id.chkVibrate);
            assertTrue(vibrate.isChecked());
            // Unchecking must make the next notification's channel not vibrate; checking again
            // must restore vibration.
            vibrate.performClick();
            assertFalse(notifiedWithVibration());
            vibrate.performClick();
            assertTrue(notifiedWithVibration());
        } finally {
            Constants.IS_VIBRATE = true;
        }
    }

    private static boolean notifiedWithVibration() {
        Utils.generateNotification(app(), "hello", "1001", "101", "1", "News", "Dream");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0 and no tag, then asks its channel whether it
        // vibrates.
        String channel = shadowOf(manager).getNotification(0).getChannelId();
        return manager.getNotificationChannel(channel).shouldVibrate();
    }

    private static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, so hidden matching text reads as
        // false and the search moves on to later siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            // Depth-first search; the first child subtree that shows the text ends it with true.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void errorVideoAndListScreens() {
        errorActivity error = open(errorActivity.class);
        // Searches the whole content root for the error text.
        assertTrue(shows(error.findViewById(android.R.id.content), error.getString(R.string.errorpage)));

        VideoView video = open(Video.class).findViewById(R.id.myVideoView);
        // The screen's stream address is fixed, so the exact URI string is compared.
        assertEquals("https://livestreaming.itworkscdn.net/alfatehlive/fatehtv/playlist.m3u8",
                shadowOf(video).getVideoURIString());

        ListViewAndroidExample example = open(ListViewAndroidExample.class);
        ListView list = example.findViewById(R.id.list);
        // The list starts invisible; each button press toggles it.
        assertEquals(View.INVISIBLE, list.getVisibility());
        example.findViewById(R.id.btnShowList).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The expected toast keeps the two spaces the screen puts before ListItem.
        assertEquals("Position :1  ListItem : Complete Offer", ShadowToast.getTextOfLatestToast());
        example.findViewById(R.id.btnShowList).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
    }
}
