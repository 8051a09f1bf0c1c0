/*
 * Exercises the public room screen MessagingPublic and XMPPService against a live XMPP server and
 * media host. The tests cover messages both ways, notifications from another joined room, link and
 * media rules for admins and others, leaving with "exit", emoticons, paging of stored messages,
 * offline hand-in, failed downloads and pictures from a document provider. lounge() builds the
 * room's intent, room() mounts external storage before creating the activity, and Member is a
 * second client joined through Smack that watches occupants and reads the app user's messages.
 * Joined rooms live in the MyChannels preferences, which the service reads when started, and
 * messages go through LocalStorageHandler, which the tests both seed and count; every test that
 * starts the service destroys it in finally.
 */
package com.Smart.dream;

import static com.Smart.dream.TestSupport.app;
import static com.Smart.dream.TestSupport.prefs;
import static com.Smart.dream.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.Smart.dream.service.XMPPService;
import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.MessageText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The public room Lounge (MessagingPublic) over the real XMPP server, and XMPPService. */
@RunWith(RobolectricTestRunner.class)
public class PublicRoomTest {

    private static Intent lounge() {
        // Extras the room reads: channel id 160, the title Lounge, a description, a logo URL and
        // allowattach 0; stored() and Member's defaults use the same id.
        return new Intent(app(), MessagingPublic.class).putExtra("channelid", "160").putExtra("tvname", "Lounge")
                .putExtra("d", "Public chat room for everyone").putExtra("i", "https://chatmedia.example/images/channels/lounge.png")
                .putExtra("p", "0").putExtra("type", "4").putExtra("allowattach", "0");
    }

    private static ActivityController<MessagingPublic> room(Intent i) {
        // Storage is mounted before setup so the activity finds it from onCreate on; the media
        // tests read and write under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MessagingPublic.class, i).setup();
    }

    private static ActivityController<MessagingPublic> room() {
        return room(lounge());
    }

    private static MessagingPublic open() {
        return room().get();
    }

    /** The laid-out view of the message row that holds this text, scrolled into sight. */
    private static View row(Activity a, String text) {
        ListView list = a.findViewById(R.id.chat_messages);
        // Adapter positions start after the header views; the loop then steps forward until the
        // item's text matches.
        int position = list.getHeaderViewsCount();
        while (!((MessageText) list.getAdapter().getItem(position)).getMessage().equals(text)) {
            position++;
        }
        // setSelection scrolls the row into the visible range and idle lays it out, so the child
        // at position minus the first visible position is that row's view.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String nick(Activity a, String text) {
        return ((TextView) row(a, text).findViewById(R.id.chatmessagename)).getText().toString();
    }

    private static List<MessageText> rows(Activity a) {
        // Copies the adapter items past the headers in list order, oldest first as the paging test
        // shows.
        ListView list = a.findViewById(R.id.chat_messages);
        List<MessageText> out = new ArrayList<MessageText>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add((MessageText) list.getAdapter().getItem(i));
        }
        return out;
    }

    private static boolean listed(Activity a, String text) {
        for (MessageText m : rows(a)) {
            if (m.getMessage().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.chat_input)).setText(text);
        a.findViewById(R.id.chat_send_message).performClick();
        // idle lets the click's work on the main looper finish before the caller checks the list,
        // toasts or storage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int stored(int uid) {
        // Counts what the app stored for this user in channel 160.
        return new LocalStorageHandler(app()).countMessages(String.valueOf(uid), "160");
    }

    /** Another phone in the room: a raw Smack connection joined to Lounge with the app's nick form. */
    private static final class Member implements AutoCloseable {
        final XMPPConnection conn;
        final MultiUserChat room;
        final String channel;

        /**
         * Defaults to Lounge with id 160, the room lounge() opens.
         */
        Member(int uid) throws Exception {
            this(uid, "Lounge", "160");
        }

        Member(int uid, String title, String channel) throws Exception {
            this.channel = channel;
            // A plain connection on port 5222 with security disabled and an anonymous login, so no
            // account is needed.
            ConnectionConfiguration config = new ConnectionConfiguration("media.example", 5222);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            conn = new XMPPConnection(config);
            conn.connect();
            conn.loginAnonymously();
            room = new MultiUserChat(conn, title + "@conference.media.example");
            // Asking for no history stanzas means nextMessage only returns what is sent after the
            // join.
            DiscussionHistory none = new DiscussionHistory();
            none.setMaxStanzas(0);
            // The nick starts with uid plus 900000; for uid 42 the full JID holds "/900042-160-",
            // which never contains "/42-160-", so sees() and heard() match only the app user and
            // never this member.
            room.join((uid + 900000) + "-" + channel + "-Qm9i-0", "", none, SmackConfiguration.getPacketReplyTimeout());
        }

        boolean sees(int uid) {
            // Occupants are full room JIDs ending in the nick, and the slash anchors the match at
            // the nick's start.
            for (Iterator<String> it = room.getOccupants(); it.hasNext(); ) {
                if (it.next().contains("/" + uid + "-" + channel + "-")) {
                    return true;
                }
            }
            return false;
        }

        /** The next room message the app user sent (the app's own work runs on meanwhile). */
        String heard(int uid) {
            // The array carries the body out of the lambda; each poll waits up to 100 ms, and
            // messages from anyone else, including this member's own echo, are skipped.
            String[] body = new String[1];
            waitFor("a message of the app in the room", () -> {
                Message m = room.nextMessage(100);
                if (m != null && m.getFrom().contains("/" + uid + "-" + channel + "-")) {
                    body[0] = m.getBody();
                }
                return body[0] != null;
            });
            return body[0];
        }

        @Override
        public void close() {
            conn.disconnect();
        }
    }

    @Test
    public void twoUsersInTheRoomSeeEachOthersMessages() throws Exception {
        int uid = TestSupport.signedInUser();
        // the user is in Lounge since an earlier visit: the service joins it for him
        app().getSharedPreferences("MyChannels", Context.MODE_PRIVATE).edit().putString("Lounge", "160").commit();
        // Only built here; create and startCommand run inside the try so finally can always
        // destroy it.
        ServiceController<XMPPService> service = Robolectric.buildService(XMPPService.class);
        try (Member bob = new Member(uid)) {
            // The member joins first, so sees() can observe the service joining Lounge for the
            // user.
            service.create().startCommand(0, 1);
            waitFor("the service joining Lounge", () -> bob.sees(uid));
            MessagingPublic a = open();

            bob.room.sendMessage("Hi from Bob");
            waitFor("Bob's message in the room", () -> listed(a, "Hi from Bob"));
            // A message from the room arriving while the screen is open is also stored.
            assertTrue(stored(uid) >= 1);

            send(a, "Hello Bob");
            // The user's text must reach the room under the app's nick.
            assertEquals("Hello Bob", bob.heard(uid));
            assertTrue(listed(a, "Hello Bob"));
            // the nick carries the name in Base64; the list shows it decoded
            assertEquals("Bob :", nick(a, "Hi from Bob"));
            assertEquals("Guest :", nick(a, "Hello Bob"));
            assertTrue(stored(uid) >= 2);
        } finally {
            service.destroy(); // its connection listener is process-wide
        }
    }

    @Test
    public void aMessageInTheUsersOtherRoomNotifiesWithTheDecodedNameAndOpensThatRoom() throws Exception {
        int uid = TestSupport.signedInUser();
        // Both rooms are stored as joined, and the member sits only in Garden, id 170.
        app().getSharedPreferences("MyChannels", Context.MODE_PRIVATE).edit()
                .putString("Lounge", "160").putString("Garden", "170").commit();
        ServiceController<XMPPService> service = Robolectric.buildService(XMPPService.class);
        try (Member bob = new Member(uid, "Garden", "170")) {
            service.create().startCommand(0, 1);
            waitFor("the service joining Garden", () -> bob.sees(uid));
            MessagingPublic a = open();

            bob.room.sendMessage("Garden party at six");
            ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
            // The notification with id 0 carries the decoded sender name; tapping it opens Garden
            // by id and title, and Lounge's list must not show the message.
            waitFor("the notification", () -> notes.getNotification(0) != null);
            Notification n = notes.getNotification(0);
            assertEquals("Bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals("170", tap.getStringExtra("channelid"));
            assertEquals("Garden", tap.getStringExtra("tvname"));
            assertTrue(!listed(a, "Garden party at six"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void nonAdminsMayNotPostLinksOrMedia() throws Exception {
        int uid = TestSupport.signedInUser();
        MessagingPublic a = open();
        // A link from a non-admin is refused with a toast before anything is stored, and the media
        // button stays hidden.
        send(a, "see www.example.com");
        assertEquals("Links are not allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(uid));
        assertEquals(View.GONE, a.findViewById(R.id.btnMedia).getVisibility());
    }

    @Test
    public void adminPostsLinksAndMediaAndRoomMediaIsDownloadedAndShownFullScreen() throws Exception {
        int uid = TestSupport.signedInUser();
        // admin 1 allows links and shows the media button.
        prefs().edit().putInt("admin", 1).commit();
        try (Member bob = new Member(uid)) {
            MessagingPublic a = open();
            waitFor("the app in the room", () -> bob.sees(uid));
            send(a, "see www.example.com");
            assertEquals("see www.example.com", bob.heard(uid));

            // a photo from the camera, then the crop app, then the send preview
            a.findViewById(R.id.btnMedia).performClick();
            // Item 0 of the media menu starts the camera for a result.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
            // The camera's "output" extra is a file URI, and the test writes a 40x30 JPEG there as
            // a camera would.
            Uri photo = camera.getParcelableExtra("output");
            try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            byte[] bytes = Files.readAllBytes(new File(photo.getPath()).toPath());
            // A crop activity is registered for the CROP intent on this image, so the app finds
            // one and starts cropping after the camera returns.
            ResolveInfo crop = new ResolveInfo();
            crop.activityInfo = shadowOf(app().getPackageManager())
                    .addActivityIfNotPresent(new ComponentName("com.example.crop", "com.example.crop.Crop"));
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                    new Intent("com.android.camera.action.CROP").setDataAndType(photo, "image/*"), crop);
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
            Intent cropping = shadowOf(a).getNextStartedActivityForResult().intent;
            // The crop result carries a 4x4 bitmap in "data"; the preview dialog's positive button
            // then sends.
            shadowOf(a).receiveResult(cropping, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The link is the media path plus the photo's file name; fetching it must return the
            // photo file's bytes, so the upload sent the camera file and not the crop bitmap.
            String link = "https://media.example/images/media/" + new File(photo.getPath()).getName();
            assertEquals(link, bob.heard(uid));
            View own = row(a, photo.getPath()); // the sender's copy shows as the picture, not its path
            assertEquals(View.VISIBLE, own.findViewById(R.id.imgPIC).getVisibility());
            assertEquals(View.INVISIBLE, own.findViewById(R.id.chatmessagetext).getVisibility());
            try (InputStream in = new URL(link).openStream()) {
                assertArrayEquals(bytes, in.readAllBytes());
            }

            // Bob's reply with the link, as XMPPService stores it while the room is closed; opening the room downloads it
            String name = new File(photo.getPath()).getName();
            // Inserted under a nick of uid plus 900000, so the row counts as another user's
            // message holding the link.
            new LocalStorageHandler(app()).insert("160", String.valueOf(uid), link, "lounge@conference.media.example/"
                    + (uid + 900000) + "-160-Qm9i-0", "OK", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            MessagingPublic b = open();
            // The download lands in this folder under the link's file name.
            File local = new File(Environment.getExternalStorageDirectory(), "TeleTXT Images/" + name);
            ListView list = b.findViewById(R.id.chat_messages);
            int row = list.getAdapter().getCount() - 1;
            list.setSelection(row); // scrolled down to the newest message
            // The download is finished when the file has its full length and the list shows the
            // local path in place of the link.
            waitFor("the download", () -> local.length() == bytes.length && listed(b, local.getPath()));

            // A second picture in the same folder gives the full-screen pager two pages, with the
            // tapped picture at index 1.
            Files.write(new File(local.getParentFile(), "0001.jpg").toPath(), bytes);
            list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.imgPIC).performClick();
            Intent full = shadowOf(b).getNextStartedActivity();
            assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
            FullScreenViewActivity f = Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get();
            // The full-screen view is titled with the room's name.
            assertEquals("Lounge", f.getSupportActionBar().getTitle());
            ViewPager pager = f.findViewById(R.id.pager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void typingExitLeavesTheRoomAndOpensChat() throws Exception {
        int uid = TestSupport.signedInUser();
        try (Member bob = new Member(uid)) {
            MessagingPublic a = open();
            waitFor("the app in the room", () -> bob.sees(uid));
            // Joining stores the room's id under its title in MyChannels.
            assertEquals("160", app().getSharedPreferences("MyChannels", Context.MODE_PRIVATE).getString("Lounge", ""));
            // Sending "exit" leaves the room: the stored id becomes "0", the room row is deleted
            // and Chat starts.
            send(a, "exit");
            waitFor("the app leaving", () -> !bob.sees(uid));
            assertEquals("0", app().getSharedPreferences("MyChannels", Context.MODE_PRIVATE).getString("Lounge", ""));
            assertEquals(0, new LocalStorageHandler(app()).getRoom("160").getCount());
            Intent chat = shadowOf((Application) app()).getNextStartedActivity();
            assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        }
    }

    @Test
    public void emoticonPopupInsertsTheEmoticon() throws Exception {
        TestSupport.signedInUser();
        MessagingPublic a = open();
        EditText input = a.findViewById(R.id.chat_input);
        input.setText("hi ");
        // The caret sits at the end of "hi ", so the emoticon is appended there.
        input.setSelection(3);
        a.findViewById(R.id.emoticons_button).performClick();
        PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // idle lets the pager build its first page before its grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = popup.getContentView().findViewById(R.id.emoticons_pager);
        GridView grid = pager.getChildAt(0).findViewById(R.id.emoticons_grid);
        // The first emoticon of the first page inserts ":)" shown through one ImageSpan.
        grid.getChildAt(0).findViewById(R.id.emoticon_item_image).performClick();
        assertEquals("hi :)", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
    }

    @Test
    public void storedMessagesComeInPagesAndEachShowsOnce() throws Exception {
        int uid = TestSupport.signedInUser();
        LocalStorageHandler db = new LocalStorageHandler(app());
        // 327 stored messages under the user's own nick form, all with the same time.
        for (int i = 0; i < 327; i++) {
            db.insert(String.valueOf(uid), "160", "m" + i, uid + "-160-R3Vlc3Q=-0", "OK", "2024-01-01 10:00:00");
        }
        ActivityController<MessagingPublic> room = room();
        MessagingPublic a = room.get();
        View load = a.findViewById(R.id.layLoad);
        // The first page holds the newest 300, so it starts at m27 (327 minus 300), and the load
        // row shows because older messages remain.
        assertEquals(300, rows(a).size());
        assertEquals("m27", rows(a).get(0).getMessage());
        assertEquals(View.VISIBLE, load.getVisibility());
        load.performClick(); // the next page of the query goes on top
        // Loading adds the remaining 27 on top, giving all 327 in order from m0 to m326.
        assertEquals(327, rows(a).size());
        assertEquals("m0", rows(a).get(0).getMessage());
        assertEquals("m326", rows(a).get(326).getMessage());

        room.pause().resume(); // back from another screen: the newest page again, each message once
        assertEquals(300, rows(a).size());
        assertEquals("m27", rows(a).get(0).getMessage());
        assertEquals(View.VISIBLE, load.getVisibility());
        // Destroyed before the next open, so the second visit starts from its own query.
        room.pause().stop().destroy();

        MessagingPublic b = open(); // a second visit still reaches the older messages
        assertEquals(View.VISIBLE, b.findViewById(R.id.layLoad).getVisibility());
    }

    @Test
    public void aRoomFirstStoredByTheServiceOpensWithItsMessages() throws Exception {
        int uid = TestSupport.signedInUser();
        app().getSharedPreferences("MyChannels", Context.MODE_PRIVATE).edit().putString("Lounge", "160").commit();
        ServiceController<XMPPService> service = Robolectric.buildService(XMPPService.class);
        try (Member bob = new Member(uid)) {
            service.create().startCommand(0, 1);
            waitFor("the service joining Lounge", () -> bob.sees(uid));
            // the room is closed: the service stores the message and a room row with no logo
            bob.room.sendMessage("Anyone here?");
            // While the room is closed the service stores the message and one room row for 160;
            // the wait is for that row before opening.
            waitFor("the room stored", () -> new LocalStorageHandler(app()).getRoom("160").getCount() == 1);
            MessagingPublic a = open();
            assertTrue(listed(a, "Anyone here?"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aMessageHandedInWhileOfflineIsNotShownAsSent() throws Exception {
        int uid = TestSupport.signedInUser();
        // A null active network puts the app offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A "message" extra is handed in on open; offline it must be refused with a toast, not
        // listed and not stored.
        MessagingPublic a = room(lounge().putExtra("message", "Hello from a shortcode")).get();
        assertEquals("Please connect Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(!listed(a, "Hello from a shortcode"));
        assertEquals(0, stored(uid));
    }

    @Test
    public void aFailedMediaDownloadKeepsTheLink() throws Exception {
        int uid = TestSupport.signedInUser();
        String link = "https://media.example/images/media/gone" + uid + ".jpg"; // no longer on the server
        // Inserted under the other-user nick form so the room tries to download the link when the
        // row is shown.
        new LocalStorageHandler(app()).insert("160", String.valueOf(uid), link, "lounge@conference.media.example/"
                + (uid + 900000) + "-160-Qm9i-0", "OK", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        MessagingPublic a = open();
        View shown = ((ListView) a.findViewById(R.id.chat_messages)).getChildAt(1); // under the header
        waitFor("the download to start", () -> shown.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE
                || !listed(a, link)); // or to have ended already
        FutureTask<Void> after = new FutureTask<Void>(() -> null); // downloads run one after another
        // The serial executor runs tasks in order, so this empty task finishes only after the
        // download queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        waitFor("the download to end", after::isDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listed(a, link));
        // After the failure the stored row still holds the link in column 3, and no file is left
        // in the image folder.
        Cursor kept = new LocalStorageHandler(app()).get(String.valueOf(uid), "160", 0);
        kept.moveToFirst();
        assertEquals(link, kept.getString(3));
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "TeleTXT Images/gone" + uid + ".jpg").exists());
    }

    /** A document provider as the system picker hands it back: its rows have no data-column path. */
    public static final class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row of nulls in the requested columns, so no file path
            // can be read from it and the picture is reachable only through the content stream.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[projection.length]);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPictureFromADocumentProviderIsCopiedAndOffered() throws Exception {
        TestSupport.signedInUser();
        prefs().edit().putInt("admin", 1).commit();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        Uri picked = Uri.parse("content://com.example.documents/document/image%3A7");
        // The provider is registered under the URI's authority, and the shadow resolver serves the
        // JPEG bytes for that URI.
        Robolectric.setupContentProvider(Documents.class, "com.example.documents");
        shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture.toByteArray()));
        MessagingPublic a = open();
        a.findViewById(R.id.btnMedia).performClick();
        AlertDialog media = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(media).clickOnItem(1); // Select Picture
        Intent picking = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(picked));
        // A preview dialog other than the media menu must be showing.
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview != media && preview.isShowing());
        // Exactly one copy lands in "MediaChat Images", byte for byte the picked picture.
        File[] copies = new File(Environment.getExternalStorageDirectory(), "MediaChat Images").listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(picture.toByteArray(), Files.readAllBytes(copies[0].toPath()));
    }
}
