/*
 * Handles incoming Firebase data messages by dispatching on the "t" field. "active",
 * "admin"/"user" and "block"/"unblock" update account flags in the "MyPref" preferences and show a
 * notification. "transaction" adds to a stored credit, and any other type is handled as a chat
 * message. Block, transaction and chat messages are also written through LocalStorageHandler as a
 * message row plus a room entry whose preview joins "tv" and the text. For chat messages, the top
 * running activity decides whether the message is broadcast to an open messaging screen or shown
 * as a notification.
 */
package com.Smart.dream.service;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class fService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";
    /**
     * Locale.ENGLISH keeps the stored timestamps in ASCII digits whatever the device language is.
     */
    DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Any exception during dispatch is caught here, so the message is dropped with only a log
        // line. Examples are a missing "t" (NullPointerException on type.equals) or a non-numeric
        // "u" or "c" (NumberFormatException).
        try {
            String from = message.getFrom();
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Notification Message Body: " + message.getData());
            showNotfications(message.getData());
        } catch (Exception e) {
            Log.d(TAG, "onMessageReceived: " + e.getMessage());
        }
    }

    private void showNotfications(Map<String, String> data) {
        Log.i(TAG, "Received message");
        // "price" carries the message text in every branch, "c" the channel used as room id, "u" a
        // user id or, for transactions, an amount, and "tv" the prefix of the room preview and the
        // chat notification title.
        String msg = data.get("price");
        String channel = data.get("c");
        String uid = data.get("u");
        String type = data.get("t");
        String tv = data.get("tv");
        System.out.println("channel" + channel + "uid-" + uid + "msg" + msg);
        LocalStorageHandler mLocalStorageHandler = new LocalStorageHandler(this);
        if (type.equals("active")) {
            System.out.println("active");
            SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("active", 1);
            // Activation is where "uid" gets stored; fIService later sends this value with the
            // token.
            editor.putInt("uid", Integer.parseInt(uid));
            editor.putString("mobile", msg);
            editor.commit();
            Utils.generateNotification(this, "Your mobile has been activated", uid, "31", type, "ChatLine", "ChatLine");
        } else if (type.equals("admin") || type.equals("user")) {
            System.out.println("admin");
            SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            // "admin" maps to "1" and "user" to "0", and the role word in the notification is
            // derived back from that flag.
            String admin = type.equals("admin") ? "1" : "0";
            String role = admin == "1" ? "admin" : "user";
            editor.putInt("admin", Integer.parseInt(admin));
            editor.commit();
            Utils.generateNotification(this, "Your have now  " + role + " privilages on chat", uid, "31", type, "ChatLine", "ChatLine");
        } else if (type.equals("block") || type.equals("unblock")) {
            String block = "0";
            SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            // "unblock" gives "0" and "block" gives "1", stored as a string, unlike the int
            // "admin" flag.
            block = type.equals("unblock") ? "0" : "1";
            System.out.println("block" + block);
            editor.putString("block", block);
            editor.commit();
            Utils.generateNotification(this, msg, uid, channel, type, "ChatLine", "ChatLine");

            // The row is written with the locally stored uid (0 if never activated), not with the
            // "u" from the message.
            mLocalStorageHandler.insert(String.valueOf(channel), String.valueOf(pref.getInt("uid", 0)), msg, "ChatLine", "OK", originalFormat.format(new Date()));
            mLocalStorageHandler.addRoom(new Room(Integer.parseInt(channel), "", "", "", tv + " : " + msg, originalFormat.format(new Date()), "0", 0, Integer.parseInt(channel), 0, 1), 3);
        } else if (type.equals("transaction")) {

            Utils.generateNotification(this, msg, uid, channel, type, "ChatLine", "ChatLine");
            SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            mLocalStorageHandler.insert(String.valueOf(channel), String.valueOf(pref.getInt("uid", 0)), msg, "ChatLine", "OK", originalFormat.format(new Date()));
            // The "u" value is added as an amount: stored credit "10" and u "5" give "15". Either
            // value being non-numeric throws, and the exception is caught in onMessageReceived.
            editor.putString("credit", String.valueOf(Integer.valueOf(pref.getString("credit", "0").trim()) + Integer.valueOf(uid)));
            System.out.println(String.valueOf(Integer.valueOf(pref.getString("credit", "0").trim()) + Integer.valueOf(uid)));
            editor.commit();
            mLocalStorageHandler.addRoom(new Room(Integer.parseInt(channel), "", "", "", tv + " : " + msg, originalFormat.format(new Date()), "0", 0, Integer.parseInt(channel), 0, 1), 3);

        } else {

            // The chat message is stored under the sender's "u" with the full text; only the room
            // preview below is shortened.
            mLocalStorageHandler.insert(String.valueOf(channel), String.valueOf(uid), msg, "ChatLine", "OK", originalFormat.format(new Date()));
            mLocalStorageHandler.close();
            String preview = msg;
            // A link on that host ending in a media extension is shown as a label, e.g. a message
            // ending in ".mp3" gets the preview "Audio"; other text is used as is.
            if (msg.contains("http://ss-me") && (msg.endsWith(".gif") || msg.endsWith(".jpg"))) {
                preview = "Image";
            } else if (msg.contains("http://ss-me") && msg.endsWith(".mp4")) {
                preview = "Video";
            } else if (msg.contains("http://ss-me") && (msg.endsWith(".aac") || msg.endsWith(".mp3"))) {
                preview = "Audio";
            }

            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // get the info from the currently running task
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            // With no task of the app in memory the list is empty, and no screen of it is on top.
            String top = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
            // These flags go into the room entry. A notification posted gives chat 0 and
            // notification 1, and delivery to the open messaging screen gives 1 and 0.
            int chat = 0;
            int notification=1;
            System.out.println("CURRENT Activity ::"
                    + top);

            // With the messaging screen on top, the message goes to it by the "gettingChatMessage"
            // broadcast, and a notification is still posted if the screen is off.
            if (top.contains("com.Smart.dream.Messaging")) {
                Intent msgrcv = new Intent("gettingChatMessage");
                msgrcv.putExtra("u", uid);
                msgrcv.putExtra("c", channel);
                msgrcv.putExtra("msg", msg);
                msgrcv.putExtra("tv", tv);
                msgrcv.putExtra("type", type);
                sendBroadcast(msgrcv);
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (!pm.isScreenOn()) {
                    Utils.generateNotification(this, preview, uid, channel, type, tv, tv);


                }
                chat = 1;
                notification = 0;
            } else {
                Utils.generateNotification(this, preview, uid, channel, type, tv, tv);

            }
            mLocalStorageHandler.addRoom(new Room(Integer.parseInt(channel), "", "", "", tv + " : " + preview, originalFormat.format(new Date()), "0", 0, Integer.parseInt(channel), chat,notification), 3);


            // An open chat list gets a "gettingUpdates" broadcast only after the room entry above
            // has been written, so it can reload.
            if (top.contains("com.Smart.dream.Chat")) {

                Intent msgrcv = new Intent("gettingUpdates");

                sendBroadcast(msgrcv);

            }
        }
    }

}
