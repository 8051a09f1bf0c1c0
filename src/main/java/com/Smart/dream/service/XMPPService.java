package com.Smart.dream.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.Smart.dream.chat.IMControl;
import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the one XMPP connection of IMControl logged in, joins the public rooms the user is in
 * (the "MyChannels" preferences: room title to channel id, "0" once left) and turns each live room
 * message of another user into a stored message, the room's last message and a
 * "gettingChatMessage" broadcast (extras from, message, dt, tvname).
 */
public class XMPPService extends Service {

    private static final String DOMAIN = "@conference.media.example";

    /** Added once to the connection; it works with the context of the latest started service. */
    private static PacketListener listener;
    private static Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                XMPPConnection conn = IMControl.getInstance().getConnection();
                if (!conn.isConnected() || !conn.isAuthenticated()) {
                    Alarm.connect();
                }
                if (!conn.isAuthenticated()) {
                    return;
                }
                synchronized (XMPPService.class) {
                    if (listener == null) {
                        listener = new PacketListener() {
                            @Override
                            public void processPacket(Packet packet) {
                                roomMessage((Message) packet);
                            }
                        };
                        conn.addPacketListener(listener, new AndFilter(new PacketTypeFilter(Message.class),
                                new MessageTypeFilter(Message.Type.groupchat)));
                    }
                }
                joinRooms(conn);
            }
        }).start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (XMPPService.class) {
            if (listener != null) {
                IMControl.getInstance().getConnection().removePacketListener(listener);
                listener = null;
            }
        }
        super.onDestroy();
    }

    /** Joins every room of "MyChannels" whose value is not "0", with the nick MessagingPublic uses. */
    private void joinRooms(XMPPConnection conn) {
        SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int uid = pref.getInt("uid", 0);
        String name = pref.getString("name", "Guest");
        String pic = pref.getString("pic", "0");
        DiscussionHistory history = new DiscussionHistory();
        history.setMaxStanzas(0);
        Map<String, ?> channels = getSharedPreferences("MyChannels", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : channels.entrySet()) {
            String channelid = String.valueOf(entry.getValue());
            if (channelid.equals("0")) {
                continue;
            }
            try {
                MultiUserChat room = new MultiUserChat(conn, entry.getKey().replaceAll("\\s+", "") + DOMAIN);
                room.join(uid + "-" + channelid + "-" + Utils.getBase64(name) + "-" + pic, "", history,
                        SmackConfiguration.getPacketReplyTimeout());
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
    }

    /** Runs on Smack's listener thread for every groupchat message of the connection. */
    private static void roomMessage(Message message) {
        Context ctx = context;
        String body = message.getBody();
        // the subject on joining has no body; history replays carry a delay marker
        if (ctx == null || body == null || message.getExtension("delay", "urn:xmpp:delay") != null
                || message.getExtension("x", "jabber:x:delay") != null) {
            return;
        }
        String from = message.getFrom();
        String nick = StringUtils.parseResource(from);
        SharedPreferences pref = ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String uid = String.valueOf(pref.getInt("uid", 0));
        if (nick.startsWith(uid + "-")) {
            return;
        }

        // the room title is the "MyChannels" key that gives this room's address once its
        // whitespace is removed (the server keeps room names in lower case)
        String roomName = StringUtils.parseName(from);
        String tvname = null;
        String roomChannel = null;
        Map<String, ?> channels = ctx.getSharedPreferences("MyChannels", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : channels.entrySet()) {
            if (entry.getKey().replaceAll("\\s+", "").equalsIgnoreCase(roomName)
                    && (tvname == null || !String.valueOf(entry.getValue()).equals("0"))) {
                tvname = entry.getKey();
                roomChannel = String.valueOf(entry.getValue());
            }
        }
        if (tvname == null) {
            tvname = roomName;
        }
        String[] parts = nick.split("-");
        String channelid = parts.length > 1 ? parts[1] : roomChannel;
        if (channelid == null) {
            return;
        }

        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        LocalStorageHandler storage = new LocalStorageHandler(ctx);
        // insert stores the first argument as sender and the second as receiver, which
        // get(uid, channelid, 0) finds; the room list reads the nick after the first '/' of from
        storage.insert(channelid, uid, body, from, "OK", date);
        try {
            int cid = Integer.parseInt(channelid);
            storage.addRoom(new Room(cid, "", "", "", body, date, "4", 0, cid, 0, 1), 3);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        storage.close();

        Intent intent = new Intent("gettingChatMessage");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("from", from);
        intent.putExtra("message", body);
        intent.putExtra("dt", date);
        intent.putExtra("tvname", tvname);
        ctx.sendBroadcast(intent);
    }
}
