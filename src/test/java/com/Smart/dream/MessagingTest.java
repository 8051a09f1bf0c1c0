/*
 * Robolectric tests for the private channel chat: sending text and media and being charged for it,
 * the cost counter, incoming chat broadcasts, voice recording, failed uploads and downloads,
 * reused row views, and opening from a notification. Each test signs in through TestSupport, seeds
 * local storage where needed, and opens Messaging for channel 101 with open(). It then drives the
 * screen by views, dialogs, touches or gettingChatMessage broadcasts. Results are checked in the
 * message list, local storage, the server balance from balance(), notifications and the
 * DownloadManager log. Background work is awaited with waitFor or settle, and one test holds
 * AsyncTasks on a paused executor to choose when they run.
 */
package com.Smart.dream;

import static com.Smart.dream.TestSupport.app;
import static com.Smart.dream.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.MessageText;
import com.Smart.dream.types.Room;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The private channel chat (Messaging), opened as Channels opens it for channel 101 News, cost 2. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private static Messaging open() {
        // External storage is set as mounted before the screen opens, so the screen sees storage
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent i = new Intent(app(), Messaging.class).putExtra("channelid", "101").putExtra("tvname", "News")
                .putExtra("d", "Headlines of the day").putExtra("i", "https://chatmedia.example/images/channels/news.png")
                .putExtra("p", "2").putExtra("type", "1").putExtra("allowattach", "0");
        // setup() takes the activity through create, start, resume and visible, so the list is
        // bound when it returns.
        return Robolectric.buildActivity(Messaging.class, i).setup().get();
    }

    private static List<String> messages(Messaging a) {
        ListView list = a.findViewById(R.id.chat_messages);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a MessageText. For media rows, its message is the local file
            // path or the link.
            out.add(((MessageText) list.getAdapter().getItem(i)).getMessage());
        }
        return out;
    }

    private static String text(Messaging a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String balance(int uid) {
        // Asks the server for the user's balance, so charges are checked where they are made
        // rather than in the prefs.
        return TestSupport.post("https://service.example/api/getbalance.aspx", "u", String.valueOf(uid));
    }

    private static void receive(String channel, String msg) {
        // setPackage limits the broadcast to this app. The extras carry the channel, sender,
        // channel name and text, and idling the main looper lets the receivers run before the
        // caller checks.
        app().sendBroadcast(new Intent("gettingChatMessage").setPackage(app().getPackageName())
                .putExtra("c", channel).putExtra("u", "News desk").putExtra("tv", "News").putExtra("msg", msg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsTextChargingTheChannelCostAndOpensDetail() throws Exception {
        int uid = TestSupport.signedInUser();
        // The one stored message shows that the history is loaded, and it makes the stored count 2
        // after the send.
        new LocalStorageHandler(app()).insert("101", String.valueOf(uid), "Earlier news", "", "ok", "2024-01-01 10:00:00");
        Messaging a = open();
        assertTrue(messages(a).contains("Earlier news"));

        ((EditText) a.findViewById(R.id.chat_input)).setText("Hello News");
        // Hello News is 10 characters, within one 70-character part, so the cost shown is the
        // channel cost of 2.
        assertEquals("10", text(a, R.id.txtcharcounter2));
        assertEquals("2", text(a, R.id.txtTotalPoints));
        a.findViewById(R.id.chat_send_message).performClick();
        waitFor("the sent message", () -> messages(a).contains("Hello News"));
        // From a balance of 100 the send is charged 2, so the server answers 98, and the refreshed
        // credit then reaches the prefs.
        assertEquals("98", balance(uid));
        waitFor("the balance refresh", () -> "98".equals(TestSupport.prefs().getString("credit", "")));
        assertEquals(2, new LocalStorageHandler(app()).countMessages(String.valueOf(uid), "101"));

        a.findViewById(R.id.layTitle).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ChannelDetail.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the type under the key t.
        assertEquals("101|News|Headlines of the day|2|1", detail.getStringExtra("channelid") + "|"
                + detail.getStringExtra("tvname") + "|" + detail.getStringExtra("d") + "|"
                + detail.getStringExtra("p") + "|" + detail.getStringExtra("t"));
    }

    @Test
    public void costCounterChargesPerStartedSeventyCharacters() throws Exception {
        TestSupport.signedInUser();
        Messaging a = open();
        EditText input = a.findViewById(R.id.chat_input);
        // Entries are length:points. At 2 per started 70 characters, 70 is one part (2), 71 is two
        // parts (4), and 150 is three parts (6).
        String[] expected = {"70:2", "71:4", "150:6"};
        for (String e : expected) {
            // A char array of n zero chars, each replaced by x, gives a string of n letters.
            input.setText(new String(new char[Integer.parseInt(e.split(":")[0])]).replace('\0', 'x'));
            assertEquals(e, text(a, R.id.txtcharcounter2) + ":" + text(a, R.id.txtTotalPoints));
        }
        // Clearing the input leaves the last counts showing.
        input.setText("");
        assertEquals("150:6", text(a, R.id.txtcharcounter2) + ":" + text(a, R.id.txtTotalPoints));
    }

    @Test
    public void pickedPictureIsPreviewedUploadedSentAndItsLinkDownloaded() throws Exception {
        int uid = TestSupport.signedInUser();
        // Storage permissions and a mounted state let the picker list the Pictures folder.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File picture = new File(pictures, "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 JPEG is written so its bytes can be compared after the copy, the upload
            // and the download.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] bytes = Files.readAllBytes(picture.toPath());
        Messaging a = open();

        // The media button shows a list of choices, and item 1 opens the picker that lists the
        // picture files.
        a.findViewById(R.id.btnMedia).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("beach.jpg", picker.getListView().getAdapter().getItem(0));
        // Choosing the first file shows a preview dialog, and its positive button sends the
        // picture.
        picker.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String local = messages(a).get(messages(a).size() - 1);
        // The sent row shows a local copy in a TeleTXT Images folder, byte for byte the same as
        // the picked file.
        assertTrue(local, local.contains("/TeleTXT Images/"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(local).toPath()));
        // The upload is served under the copy's file name, so the link is built from it.
        String link = "https://chat.example/images/media/" + new File(local).getName();
        // A media message is charged the channel cost of 2 as well, checked on the server.
        waitFor("the media message charged", () -> "98".equals(balance(uid)));
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // the link coming in from the channel is downloaded into "TeleTXT Images"
        assertTrue(new File(local).delete());
        receive("101", link);
        waitFor("the download", () -> new File(local).length() == bytes.length);
        // Once downloaded, the row shows the local path instead of the link.
        waitFor("the row turned local", () -> messages(a).get(messages(a).size() - 1).equals(local));
    }

    @Test
    public void incomingMessageListedForThisChannelNotifiedForOthers() throws Exception {
        TestSupport.signedInUser();
        Messaging a = open();
        receive("101", "Breaking story");
        // A message for the open channel 101 is appended to its list.
        assertTrue(messages(a).contains("Breaking story"));

        // A message for another channel stays out of this list. It is posted as a notification
        // whose tap opens Messaging for channel 102.
        receive("102", "A joke for you");
        assertFalse(messages(a).contains("A joke for you"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("A joke for you", shadowOf(n).getContentText().toString());
        Intent chat = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Messaging.class.getName(), chat.getComponent().getClassName());
        assertEquals("102", chat.getStringExtra("channelid"));
    }

    @Test
    public void heldVoiceButtonRecordsAndListsTheClip() throws Exception {
        int uid = TestSupport.signedInUser();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messaging a = open();
        View voice = a.findViewById(R.id.chat_send_voice);
        touch(voice, MotionEvent.ACTION_DOWN); // first touch: the permission check hands over to the recorder
        touch(voice, MotionEvent.ACTION_UP);
        touch(voice, MotionEvent.ACTION_DOWN);
        // While the button is held, the slide layout shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.laySlide).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of idled looper time read 00:04 on the timer.
        assertEquals("00:04", text(a, R.id.txtTimer));
        touch(voice, MotionEvent.ACTION_UP);
        // Releasing the button hides the slide layout and lists the clip as an .aac path in
        // TeleTXT Audios, stored once in local storage.
        assertEquals(View.GONE, a.findViewById(R.id.laySlide).getVisibility());
        String clip = messages(a).get(messages(a).size() - 1);
        assertTrue(clip, clip.contains("/TeleTXT Audios/") && clip.endsWith(".aac"));
        assertEquals(1, new LocalStorageHandler(app()).countMessages(String.valueOf(uid), "101"));
        // the shadow recorder writes nothing: the clip's bytes are put in place before the upload runs
        Files.write(new File(clip).toPath(), new byte[] {1, 2, 3});
        // Once the bytes exist, the upload goes through, and the clip's charge brings the balance
        // to 98 both in the prefs and on the server.
        waitFor("the clip's link charged and the balance refreshed", () -> "98".equals(TestSupport.prefs().getString("credit", "")));
        assertEquals("98", balance(uid));
    }

    private static MessageText last(Messaging a) {
        ListView list = a.findViewById(R.id.chat_messages);
        // The last adapter item is the newest row.
        return (MessageText) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    /**
     * A clip whose file is gone when the upload runs (the shadow recorder writes none, as when
     * stop() fails and the clip is deleted): the row shows the failure, also when opened again.
     */
    @Test
    public void failedUploadShowsAndStaysFailed() throws Exception {
        int uid = TestSupport.signedInUser();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messaging a = open();
        View voice = a.findViewById(R.id.chat_send_voice);
        touch(voice, MotionEvent.ACTION_DOWN); // first touch: the permission check hands over to the recorder
        touch(voice, MotionEvent.ACTION_UP);
        touch(voice, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(voice, MotionEvent.ACTION_UP);
        String clip = last(a).getMessage();
        // isRunning turns false when the upload ends. With no file, the error is Fail, the row's
        // error image is the fail drawable, and nothing is charged, so the server still answers
        // 100.
        waitFor("the upload to end", () -> !last(a).isRunning());
        assertEquals("Fail", last(a).getError());
        ListView list = a.findViewById(R.id.chat_messages);
        ImageView sign = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imgError);
        assertEquals(R.drawable.fail, shadowOf(sign.getDrawable()).getCreatedFromResId());
        assertEquals("100", balance(uid));

        // A second screen loads the row from local storage, where the clip and its Fail error were
        // kept.
        Messaging again = open();
        assertEquals(clip, last(again).getMessage());
        assertEquals("Fail", last(again).getError());
    }

    /**
     * A stored incoming link to a file the server lacks, bound again while its download waits:
     * one download, then the link stays in the list and in storage, with the download button.
     */
    @Test
    public void failedDownloadRunsOnceAndKeepsTheLink() throws Exception {
        int uid = TestSupport.signedInUser();
        String link = "https://chat.example/images/media/missing-" + uid + ".jpg";
        new LocalStorageHandler(app()).insert("101", String.valueOf(uid), link, "", "OK", "2024-01-01 10:00:00");
        PausedExecutorService background = new PausedExecutorService();
        // overrideExecutor makes AsyncTasks queue on the paused executor, so the download waits
        // while the list is bound twice.
        ShadowPausedAsyncTask.overrideExecutor(background); // tasks wait until run below
        Messaging a = open();
        settle();
        receive("101", "Another story"); // the list is bound again
        settle();
        // runAll runs each queued task, and the count of logged downloads below shows how many
        // there were.
        background.runAll();
        ListView list = a.findViewById(R.id.chat_messages);
        // The stored link is read at adapter position 1. The wait ends when it is no longer
        // running and its error has changed from OK.
        waitFor("the download to end", () -> !((MessageText) list.getAdapter().getItem(1)).isRunning()
                && !"OK".equals(((MessageText) list.getAdapter().getItem(1)).getError()));
        assertEquals(link, messages(a).get(1));
        // Column 3 of the first stored row holds the message text, which must still be the link
        // and not a local path.
        try (Cursor c = new LocalStorageHandler(app()).get(String.valueOf(uid), "101", 0)) {
            assertTrue(c.moveToFirst());
            assertEquals(link, c.getString(3));
        }
        // Selecting position 1 scrolls it to the top, making it child 0, where the download button
        // must show again.
        list.setSelection(1);
        settle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgDowload).getVisibility());
        // One logged download for the link shows that binding the list again did not start a
        // second one.
        assertEquals(1, downloads(link));
    }

    /** Lets threads the screen started post their work, and runs it. */
    private static void settle() throws InterruptedException {
        // Four rounds of a 50 ms sleep and then a main looper idle give other threads time to post
        // and let the main thread run what they posted.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int downloads(String link) {
        int n = 0;
        // Downloads are counted by their log lines under the DownloadManager tag that hold this
        // exact url.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownloadManager")) {
            if (item.msg.equals("download url:" + link)) {
                n++;
            }
        }
        return n;
    }

    /** A failed row's view, scrolled off by new messages and reused for them, shows them without the fail sign. */
    @Test
    public void recycledFailedRowShowsLaterRowsAsSent() throws Exception {
        int uid = TestSupport.signedInUser();
        LocalStorageHandler db = new LocalStorageHandler(app());
        // Refused is stored with an Insufficient balance error and Sent with ok, so only Refused
        // may show the fail sign.
        db.insert(String.valueOf(uid), "101", "Sent", "", "ok", "2024-01-01 10:00:00");
        db.insert(String.valueOf(uid), "101", "Refused", "", "Insufficient balance", "2024-01-01 10:00:00");
        Messaging a = open();
        ListView list = a.findViewById(R.id.chat_messages);
        // Eight incoming stories push the two rows off and make the list reuse their views. After
        // each story, every visible child is checked so that only the Refused row shows the fail
        // drawable.
        for (int n = 0; n < 8; n++) {
            receive("101", "Story " + n);
            for (int i = 0; i < list.getChildCount(); i++) {
                MessageText row = (MessageText) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
                ImageView sign = list.getChildAt(i).findViewById(R.id.imgError);
                // The message is the assertion text, so a failure names the row.
                assertEquals(row.getMessage(), row.getMessage().equals("Refused"),
                        shadowOf(sign.getDrawable()).getCreatedFromResId() == R.drawable.fail);
            }
        }
    }

    /** Opened from a notification (no logo extra), the chat keeps the stored room's logo. */
    @Test
    public void notificationOpensTheChatWithTheStoredLogo() throws Exception {
        int uid = TestSupport.signedInUser();
        // Room 102 is stored before the notification arrives, so the chat opened from the
        // notification can find it.
        new LocalStorageHandler(app()).addRoom(new Room(102, "Jokes", "A joke every morning",
                "https://chatmedia.example/images/channels/jokes.png", "Hi", "2024-01-01 10:00:00", "1", 1, uid, 1, 0), 1);
        open();
        receive("102", "A joke for you");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent chat = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification's saved Intent opens a second Messaging, as tapping the notification
        // would.
        Messaging jokes = Robolectric.buildActivity(Messaging.class, chat).setup().get();
        ImageView logo = jokes.findViewById(R.id.imgLogo);
        // Any logo drawable other than ic_launcher counts as the stored logo having loaded.
        waitFor("the stored logo", () -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
    }

    private static void touch(View v, int action) {
        // The event goes to the view itself at (10, 10) in its own coordinates, with the current
        // uptime as both down time and event time.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
        v.dispatchTouchEvent(e);
    }
}
