/*
 * Lists the locally stored chat rooms and keeps that list current while the screen is in the
 * foreground. Rooms come from LocalStorageHandler through getRooms, which fills a ChatAdapter at
 * creation and refills it in onResume and whenever a "gettingUpdates" broadcast arrives. The
 * registerflagchat flag records whether the receiver is registered, so that onCreate, onResume and
 * onPause register and unregister it in matching pairs. Tapping a row reads that row's text views
 * and opens a messaging screen with those values as extras.
 */
package com.Smart.dream;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Smart.dream.adapter.ChatAdapter;
import com.Smart.dream.helper.JSONParser;
import com.Smart.dream.push.AlertDialogManager;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.push.WakeLocker;
import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.Utils;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class Chat extends AbstractActivity {

    private ProgressDialog pDialog;

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    // channels JSONArray
    JSONArray channels = null;

    private static final String URL_WALL = "https://app-server.example/tele/getwallcost.aspx";
    ArrayAdapter<Room> adapter;
    ConnectionDetector cd;
    AlertDialogManager alert ;
    String   profile_id;
    int sstate;
    int count=0;
    boolean loadMore = false;

    List<Room> rooms;
    private LocalStorageHandler localstoragerooms;


    Cursor dbCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_profiles2);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.chating);
            getSupportActionBar().setTitle(getString(R.string.Favorite));
        }

        // An optional "msg" extra is shown once as a toast; without extras or without that key
        // nothing is shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("msg")) {
                Utils.toastMsg(getApplicationContext(), extras.getString("msg"));
            }
        }
        localstoragerooms = new LocalStorageHandler(this);
        ImageView imgChat = (ImageView) findViewById(R.id.imgChat);
        imgChat.setImageResource(R.drawable.ic_inbox_hover);
        ListView listView = (ListView) findViewById(R.id.list);
        rooms = getRooms();
        LinkedHashMap<String, Integer> smiley = Utils.getSmiley();
        // ChatAdapter gets both the rooms and the smiley map, and every later refresh goes through
        // this same adapter instance with clear and addAll.
        adapter = new ChatAdapter(Chat.this, rooms, smiley);

        // Registered here and flagged, so the onResume that follows onCreate finds
        // registerflagchat true and skips a second registration.
        registerReceiver(mHandleMessageReceiver, new IntentFilter("gettingUpdates"));
        registerflagchat = true;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                // Row data is read back from the clicked row's views, not from rooms, so each
                // extra is whatever text the adapter put in those views.
                TextView txtTypeID = (TextView) v.findViewById(R.id.txtTypeID);
                Intent i;
                // Type text "4" opens MessagingPublic; any other type text, including empty, opens
                // Messaging.
                if (txtTypeID.getText().toString().equals("4")) {
                    i = new Intent(Chat.this, MessagingPublic.class);
                } else {
                    i = new Intent(Chat.this, Messaging.class);
                }
                // CLEAR_TOP closes any activities above an existing instance of the target in the
                // task instead of stacking a new copy on top of them.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TextView txtfull = (TextView) v.findViewById(R.id.txtChannel);
                TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
                TextView txtPoints = (TextView) v.findViewById(R.id.txtPoints);
                TextView txtLogo = (TextView) v.findViewById(R.id.txtLogo);
                TextView bid = (TextView) v.findViewById(R.id.bid);
                // Each value is passed as the CharSequence that getText returns, so the receiver
                // reads CharSequence extras; allowattach is always the string "0" from this
                // screen.
                i.putExtra("channelid", bid.getText());
                i.putExtra("tvname", txtfull.getText());
                i.putExtra("d", txtDesc.getText());
                i.putExtra("i", txtLogo.getText());
                i.putExtra("p", txtPoints.getText());
                i.putExtra("type", txtTypeID.getText());
                i.putExtra("allowattach", "0");
                startActivity(i);

            }
        });
    }

    public List<Room> getRooms() {

        // Reads the full room list from LocalStorageHandler on every call and logs each room's id,
        // name, unread total and last message date; the list is returned unsorted and unfiltered.
        List<Room> rooms = localstoragerooms.getAllRooms();
        for (Room room : rooms) {

            String log = "Id: " + room.cid + " ,Name: " + room.name + "Total-" + room.totalunread + "date " + room.lastmsgdate;
            Log.d("Name: ", log);
        }

        return rooms;

    }

    protected void onResume() {

        System.out.println("on resuem");
        // Rebuilds the list on every resume so changes made while another screen was in front
        // appear; clear, addAll and notifyDataSetChanged work as one refresh step.
        adapter.clear();
        adapter.addAll(getRooms());
        adapter.notifyDataSetChanged();
        // Re-registers only after onPause has unregistered; on the first resume after onCreate the
        // flag is already true.
        if (!registerflagchat) {
            registerReceiver(mHandleMessageReceiver, new IntentFilter("gettingUpdates"));
            registerflagchat = true;
        }

        super.onResume();


    }

    /**
     * True while mHandleMessageReceiver is registered; the initializer runs at construction,
     * before onCreate reads or sets it.
     */
    private boolean registerflagchat = false;

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {


        public void onReceive(Context context, Intent intent) {

            // The wake lock is taken before the refresh and released in finally, so it is released
            // even when the refresh throws and the exception is only printed.
            WakeLocker.acquire(getApplicationContext());
            try {
                System.out.println("chat broadcasted");
                adapter.clear();
                adapter.addAll(getRooms());
                adapter.notifyDataSetChanged();


            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                WakeLocker.release();
            }
        }
    };

    @Override
    protected void onPause() {
        // Unregistering only when the flag is set avoids calling unregisterReceiver on a receiver
        // that is not registered, which Android rejects with an IllegalArgumentException.
        if (registerflagchat) {
            registerflagchat = false;
            unregisterReceiver(mHandleMessageReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
