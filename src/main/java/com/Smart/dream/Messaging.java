/*
 * Runs one chat channel screen. It loads the channel's stored messages into a static in-memory
 * list drawn by a list adapter, and sends typed text in a background HTTP request. Picked or
 * captured images, videos and held-to-record audio are copied into app folders on external
 * storage, previewed, uploaded as a multipart POST, and then sent as a media link message.
 * App-internal broadcasts either add a row to the open channel or raise a notification. A media
 * row stays marked running during its transfer until the static statusWhenFinish swaps in its
 * final state. Because the list, adapter, list view, storage handler and current media path are
 * static, they belong to whichever instance ran onCreate last.
 */
package com.Smart.dream;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.Smart.dream.helper.JSONParser;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.push.WakeLocker;
import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.MessageText;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.ImageLoader;
import com.Smart.dream.utility.MyMultipartEntity;
import com.Smart.dream.utility.Utils;
import com.Smart.dream.utils.RealPathUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import gun0912.tedbottompicker.TedBottomPicker;

/**
 * The shared context and the updateBalance task used below come from AbstractActivityCustom.
 */
public class Messaging extends AbstractActivityCustom {
    /**
     * Static so the static statusWhenFinish can update stored messages. onCreate sets it, and
     * bindData replaces it with a new instance.
     */
    private static LocalStorageHandler localstoragehandler;
    /**
     * Multipart upload endpoint used by UploadFileAsync.
     */
    private static final String url = "https://chat.example/api/savefile.aspx";
    boolean broadcastflag = false;
    private HttpClient client;
    /**
     * Content length of the last multipart upload, used only in the progress log.
     */
    private long totalSize;
    /**
     * Elapsed recording time shown in txtTimer. The timer's ticks advance it, and ACTION_UP sets
     * it back to zero.
     */
    int sec = 0;
    int min = 0;
    /**
     * Opacity of the slide-to-cancel hint. Each move event lowers it by one from 200, and at zero
     * the recording is cancelled.
     */
    int alpha = 200;
    public int uid;
    private String channelid;
    private Cursor dbCursor;
    public TextView messageHistoryText;
    public TextView txtCharCounter;
    public TextView txtTotalPoints;

    /**
     * Static and shared by the adapter, the broadcast receiver and the static transfer callbacks.
     * Upload and download positions are indexes into it, so rows must not be removed while a
     * transfer runs.
     */
    private static final List<MessageText> mListMessages = new ArrayList<>();
    private static MessagesListAdapter mMessagesListAdapter;
    private static ListView mMessagesListView;
    /**
     * Format of every stored and listed timestamp. The adapter parses it back to build date
     * separators and times.
     */
    static DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    SharedPreferences mSharedPreferences;
    EditText mInputField;
    ImageView mSendButton;
    ImageView btnMedia;
    ImageView chat_send_voice;
    public String username;
    ConnectionDetector cd;
    private AlertDialog dialog = null;
    private Uri mImageCaptureUri;
    MediaRecorder mediarecorder;
    /**
     * True while no MediaRecorder is recording. It turns false only after start() succeeds.
     */
    static boolean recorderIdle = true;
    private Uri cameraImageUri;
    private File cacheDir;
    Bitmap Photomain;
    /**
     * Request codes for startActivityForResult. Only PICK_FROM_CAMERA is actually used to start an
     * activity.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    private static final int PICK_VIDEO = 4;
    public String tvname;
    public String desc, logo, cost, type, logo2;
    LinearLayout layLoad, laySlide;
    TextView txtSlide;
    static TextView txtTimer;
    public static String tvnamenew;
    CountDownTimer mCountDownTimer;
    /**
     * Path of the media file being prepared. It is set by saveImage or by the recorder, then read
     * by popVerify, the upload and the touch listener.
     */
    private static String imgPath = "";
    /**
     * Remote URL of the last uploaded file, built from its local file name.
     */
    private static String httpPath = "";
    /**
     * Screen width in pixels. The slide-to-cancel test uses it.
     */
    static int width;
    /**
     * Shared with the receiver logic in onCreate, onPause and onResume.
     */
    private static boolean receiverRegistered = true;
    public ImageLoader imageLoader;
    /**
     * Created when the class loads. Transfer threads post to it so that list rows and tasks are
     * touched from its looper.
     */
    private static Handler handler = new Handler();
    /**
     * X position of the slide hint, read on the first ACTION_DOWN only, since flagPos then stays
     * false.
     */
    static float txtpos;
    static boolean flagPos = true;

    /**
     * Shows the character count and the points the message costs. Each started block of 70
     * characters costs one unit of cost, but anything up to 70 costs one unit. With cost 2: 70
     * chars gives 2, 71 gives (71/70+1)*2 = 4, and 140 gives (2+1)*2 = 6.
     */
    public TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An emptied field leaves both counters as they were. A non-numeric cost throws inside
            // parseInt, the exception is swallowed, and the counters stay unchanged.
            try {
                if (s != null) {
                    if (!s.toString().isEmpty()) {
                        // A missing or blank cost is treated as "0", and that value is written
                        // back into the field.
                        cost = cost != null && !cost.trim().isEmpty() ? cost : "0";
                        txtCharCounter.setText(String.valueOf(s.length()));
                        int pp = s.length() / 70 + 1;
                        pp = pp * Integer.parseInt(cost);
                        int pointsRequired = pp;
                        if (s.length() <= 70) {
                            pointsRequired = Integer.parseInt(cost);
                        }
                        txtTotalPoints.setText(String.valueOf(pointsRequired));
                    }
                }
            } catch (Exception e) {
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    DateFormat targetFormat2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy",
            Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the notification with id 0 whenever this screen opens.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(0);
        super.onCreate(savedInstanceState);
        localstoragehandler = new LocalStorageHandler(this);
        this.mSharedPreferences = this.getApplicationContext()
                .getSharedPreferences("MyPref", MODE_PRIVATE);
        System.out.println("I m in messaginhooo  ");

        this.setContentView(R.layout.chatbar);

        ImageView btnemoticons = this.findViewById(R.id.emoticons_button);
        btnemoticons.setVisibility(View.GONE);

        imageLoader = new ImageLoader(getApplicationContext());

        mMessagesListAdapter = new MessagesListAdapter();
        mMessagesListView = this.findViewById(R.id.chat_messages);
        // The list is static, so rows left by an earlier instance are dropped before this channel
        // loads.
        mListMessages.clear();
        mMessagesListView.setAdapter(mMessagesListAdapter);

        mSendButton = this.findViewById(R.id.chat_send_message);
        btnMedia = this.findViewById(R.id.btnMedia);
        mInputField = this.findViewById(R.id.chat_input);
        txtCharCounter = this.findViewById(R.id.txtcharcounter2);
        txtTotalPoints = this.findViewById(R.id.txtTotalPoints);

        mInputField.addTextChangedListener(mTextEditorWatcher);
        chat_send_voice = this.findViewById(R.id.chat_send_voice);

        laySlide = this.findViewById(R.id.laySlide);
        Display display = this.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // Kept for the slide-to-cancel distance check in mOnTouchListener.
        width = size.x;

        txtSlide = this.findViewById(R.id.txtSlide);
        txtTimer = this.findViewById(R.id.txtTimer);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Uri data = this.getIntent().getData();
        Bundle b = this.getIntent().getExtras();
        // With intent data, the channel id is the first path segment and every other value comes
        // from storage. Otherwise the extras supply them. The "i" extra fills both logo and logo2,
        // so logo2 keeps it even after logo is replaced from storage.
        if (data != null) {
            channelid = data.getPathSegments().get(0);
        } else {
            tvname = b.getString("tvname");
            channelid = b.getString("channelid");
            desc = b.getString("d");
            logo = b.getString("i");
            logo2 = b.getString("i");
            cost = b.getString("p");
            type = b.getString("type");
        }


        // The first touch only requests RECORD_AUDIO. Once it is granted, this listener is
        // replaced by mOnTouchListener, so recording begins on the next touch. Returning false
        // leaves the current touch unconsumed.
        chat_send_voice.setOnTouchListener((v, event) -> {
            TedPermission.with(Messaging.this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            chat_send_voice.setOnTouchListener(null);
                            chat_send_voice.setOnTouchListener(mOnTouchListener);
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {

                        }
                    })
                    .setPermissions(Manifest.permission.RECORD_AUDIO)
                    .check();
            return false;
        });

        System.out.println("Logo" + logo);
        System.out.println("Type " + type);
        // Without a stored login, the name falls back to "You" and the id to 0.
        username = mSharedPreferences.getString("uname", "You");
        uid = mSharedPreferences.getInt("uid", 0);
        this.setTitle("" + tvname);
        System.out.println(tvname + "- " + channelid);
        // Not exported, so only broadcasts from inside this app reach it. receiverRegistered keeps
        // onPause and onResume from unregistering or registering it twice.
        ContextCompat.registerReceiver(this, mHandleMessageReceiver, new IntentFilter(
                "gettingChatMessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
        final ImageView imgLogo = this.findViewById(R.id.imgLogo);
        LinearLayout layAction = this.findViewById(R.id.layAction);
        layAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout layTitle = this.findViewById(R.id.layTitle);
        layTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Messaging.this.showDetail();
            }
        });
        // A stored room overrides the extras, reading name from column 1, description from 2, logo
        // from 3 and type from 6, but only when its logo column is not null. Without a stored
        // room, the extras' name and logo are shown.
        dbCursor = localstoragehandler.getRoom(channelid);
        if (dbCursor.getCount() > 0) {
            System.out.println("got from dbs ");
            dbCursor.moveToFirst();
            TextView txtTitle = this.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils
                    .subString(dbCursor.getString(1), 40));
            if (dbCursor.getString(3) != null) {
                desc = dbCursor.getString(2);
                logo = dbCursor.getString(3);
                type = dbCursor.getString(6);

                tvname = dbCursor.getString(1);

                System.out.println("got from db " + logo);
                System.out.println("got from db ");
                imageLoader.DisplayImage(dbCursor.getString(3)
                        .toString(), imgLogo);
                localstoragehandler.addRoom(new Room(Integer.parseInt(channelid), 1, 0), 0);
            }
        } else {
            TextView txtTitle = this.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.subString(tvname, 40));
            System.out.println("got from db " + imgLogo);
            imageLoader.DisplayImage(logo, imgLogo);
        }
        dbCursor.close();

        // logo2 (the "i" extra) is displayed only when the logo in use is neither a .jpg nor a
        // .png. logo must not be null here.
        if (!logo.contains(".jpg") && !logo.contains(".png")) {
            System.out.println("I m in messagin logo2 kk" + logo2);
            imageLoader.DisplayImage(logo2, imgLogo);
        }

        // Without a connection, a toast appears and the text stays in the field. Otherwise the
        // field is cleared, the room is saved with this text as its last message, and the text
        // goes out in the background. The list row is only added when sendMessage finishes.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            CharSequence message;

            public void onClick(View v) {
                try {
                    if (!cd.isConnectingToInternet()) {
                        Utils.toastMsg(getApplicationContext(),
                                "Please connect Internet");
                        return;
                    }
                    message = mInputField.getText();
                    System.out.println("sending message " + message);

                    if (message.length() > 0) {
                        mInputField.setText("");
                        // channelid and cost must parse as integers. If not, the exception is
                        // caught and printed and nothing is sent.
                        localstoragehandler.addRoom(new Room(Integer
                                        .parseInt(channelid), tvname, desc,
                                        logo.toString(), message.toString(),
                                        originalFormat.format(new Date()), type,
                                        Integer.parseInt(cost), uid, 1, 0),
                                1);
                        new sendMessage()
                                .execute(message.toString());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        System.out.println("Type compare " + type + "- "
                + String.valueOf(type.equals("0")));

        // Builds the dialog that btnMedia shows, so it has to run before that button can be
        // clicked.
        setupMedia();
        btnMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The listeners above that read cd only run on later user events, so assigning it here is
        // enough.
        cd = new ConnectionDetector(this.getApplicationContext());
        mSendButton.setEnabled(true);
        // bindData fills the list first. The row added next goes to index 0 and gets a timestamp
        // three months in the past. That keeps it first by date: in February, month 1 - 3 = -2
        // rolls back to December of the year before.
        this.bindData();
        Date now = new Date();

        now.setMonth(now.getMonth() - 3);
        mListMessages.add(0, new MessageText(String.valueOf(channelid), tvname,
                desc, true, originalFormat.format(now),
                "ok"));

        // A "message" extra is stored and sent right away, just as the send button would send it.
        if (b.getString("message") != null
                && b.getString("message").length() > 0) {
            localstoragehandler.addRoom(new Room(Integer.parseInt(channelid),
                            tvname, desc, logo.toString(),
                            b.getString("message").toString(),
                            originalFormat.format(new Date()), type,
                            Integer.parseInt(cost), uid, 1, 0),
                    1);
            new sendMessage().execute(b.getString("message").toString());
        }
        // Counts upward over a one-hour countdown with one-second ticks, so only the first hour of
        // a recording is timed. For example, 65 ticks show "01:05".
        mCountDownTimer = new CountDownTimer(3600000, 1000) {

            public void onTick(long millisUntilFinished) {
                sec++;
                if (sec >= 60) {
                    min++;
                    sec = 0;
                }
                String mnt = "";
                String sec2 = "";
                if (min < 10) {
                    mnt = "0" + String.valueOf(min);
                } else {
                    mnt = String.valueOf(min);
                }

                if (sec < 10) {
                    sec2 = "0" + String.valueOf(sec);
                } else {
                    sec2 = String.valueOf(sec);
                }
                txtTimer.setText(mnt + ":" + sec2);
            }

            public void onFinish() {

            }
        };
        // The send button is shown only while the field holds text.
        mInputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInputField.getText().length() > 0) {
                    System.out.println("key pressed 1");
                    mSendButton.setVisibility(View.VISIBLE);
                } else {
                    mSendButton.setVisibility(View.GONE);
                }
            }
        });
        // Keeps only the first word of the channel name for download naming. For example, "Evening
        // News" becomes "Evening".
        tvnamenew = tvname;

        if (tvnamenew.lastIndexOf(" ") != -1) {
            tvnamenew = tvname.substring(0, tvname.indexOf(" "));
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Fills the list from storage for this user and channel. It walks the cursor from its last row
     * back to its first, so rows are listed in the reverse of cursor order. The count check keeps
     * the walk from going past the row total.
     */
    public void bindData() {
        int count = 0;
        // Replaces the static handler with a fresh one, which is closed when the method ends.
        localstoragehandler = new LocalStorageHandler(this);
        dbCursor = localstoragehandler.get(String.valueOf(uid),
                String.valueOf(channelid), 0);

        if (dbCursor.getCount() > 0) {
            dbCursor.moveToLast();
            while ((!dbCursor.isBeforeFirst()) && (count < dbCursor.getCount())) {
                count++;
                try {
                    boolean isError = true;
                    // Column 5 is the status. Only the exact text "OK" clears the error flag, and
                    // the adapter colours rows by this status text. A row that throws while being
                    // read is skipped.
                    if (dbCursor.getString(5).equals(
                            "OK")) {
                        isError = false;
                    }
                    mListMessages
                            .add(new MessageText(
                                    dbCursor.getString(2),
                                    gettalkNameSlash(username), dbCursor
                                    .getString(3)
                                    .toString(), isError, dbCursor
                                    .getString(6),
                                    dbCursor.getString(5)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dbCursor.moveToPrevious();

            }
            // Only notified when rows were read.
            mMessagesListAdapter.notifyDataSetChanged();
        }
        dbCursor.close();
        localstoragehandler.close();
    }

    /**
     * Opens the channel detail screen, passing the type under the key "t" and the other values
     * under the keys this screen reads.
     */
    public void showDetail() {
        try {
            Intent i = new Intent(Messaging.this, ChannelDetail.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("channelid", channelid);
            i.putExtra("tvname", tvname);
            i.putExtra("d", desc);
            i.putExtra("i", logo);
            i.putExtra("p", cost);
            i.putExtra("t", type);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the media chooser once. Item 0 takes a camera photo after the CAMERA permission. Item
     * 1 picks a picture and item 2 a video from the bottom picker, each after storage permissions.
     * A picked URI goes to saveImage with PICK_FROM_FILE or PICK_VIDEO.
     */
    private void setupMedia() {

        String items[] = {getString(R.string.TakeFromCamera),
                getString(R.string.SelectPicture), getString(R.string.SelectVideo)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.SelectMedia);
        builder.setAdapter(adapter, (dialog, item) -> {
            if (item == 0) {
                TedPermission.with(Messaging.this)
                        .setPermissions(Manifest.permission.CAMERA)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                startCameraIntent();
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                            }
                        })
                        .check();
            } else if (item == 1) {
                TedPermission.with(Messaging.this)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                TedBottomPicker.with(Messaging.this)
                                        .showCameraTile(false)
                                        .showGalleryTile(true)
                                        .show(uri -> {
                                            saveImage(uri, PICK_FROM_FILE);
                                        });
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                            }
                        })
                        .check();
            } else {
                TedPermission.with(Messaging.this)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                TedBottomPicker.Builder pickerBuilder = TedBottomPicker.with(Messaging.this)
                                        .showCameraTile(false)
                                        .showGalleryTile(true)
                                        .setTitle("Select Video");
                                // restrict the picker to videos
                                pickerBuilder.mediaType = 2;
                                pickerBuilder.show(uri -> {
                                    saveImage(uri, PICK_VIDEO);
                                });
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                            }
                        })
                        .check();
            }
        });

        dialog = builder.create();
    }

    /**
     * Previews the file at imgPath and asks whether to send it. Without a connection, only a toast
     * is shown and the copied file stays.
     */
    public void popVerify() {
        if (!cd.isConnectingToInternet()) {
            Utils.toastMsg(getApplicationContext(), "Please connect Internet");
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        System.out.println("imgpath verify " + imgPath);
        ImageView iv = new ImageView(this);
        iv.setImageURI(Uri.parse(imgPath));

        // A path containing ".mp4" shows a frame grabbed from the video. Any other path is loaded
        // directly as an image URI.
        if (imgPath.contains(".mp4")) {
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(imgPath, MediaStore.Video.Thumbnails.MINI_KIND);
            iv.setImageBitmap(bMap);
        } else {
            iv.setImageURI(Uri.parse(imgPath));
        }

        iv.setLayoutParams(new LinearLayout.LayoutParams(Utils.getDP(this, 100), Utils.getDP(this, 100)));
        iv.setPadding(30, 10, 0, 0);
        dialog.setView(iv);
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog2, int which) {
                // Cancelling deletes the copy that saveImage made.
                boolean deleted = new File(imgPath).delete();
                System.out.println("deleted " + deleted);
                dialog2.cancel();
            }
        });
        dialog.setPositiveButton("Send", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // The final true marks the row as running, so it shows a progress bar until
                // statusWhenFinish replaces it.
                mListMessages.add(new MessageText(String.valueOf(uid),
                        Utils.gettalkNameSlash(username), imgPath, true, originalFormat.format(new Date()),
                        "ok", true));

                localstoragehandler.insert(String.valueOf(uid),
                        String.valueOf(channelid), imgPath, String.valueOf(uid),
                        "ok", originalFormat.format(new Date()));
                mMessagesListAdapter.notifyDataSetChanged();
                mMessagesListView.setSelection(mMessagesListAdapter.getCount() - 1);


                // The room's last-message text names the kind of media. A path containing ".mp4"
                // is Video, one ending in .aac or .mp3 is Audio, and anything else is Image.
                String mType = "Image";
                if (imgPath.contains(".mp4")) {
                    mType = "Video";
                } else if (imgPath.endsWith(".aac") || imgPath.endsWith(".mp3")) {
                    mType = "Audio";
                }

                localstoragehandler.addRoom(new Room(Integer.parseInt(channelid),
                        tvname, desc, logo.toString(), mType, originalFormat
                        .format(new Date()), type, Integer.parseInt(cost), uid, 1, 0), 1);

                // The list size after the add is the new row's 1-based position. With 5 rows it is
                // 5, and statusWhenFinish later replaces index 4.
                startUpload(mListMessages.size(), imgPath);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("-1-" + requestCode);

        if (resultCode != RESULT_OK)
            return;

        // Picker results arrive through the TedBottomPicker callbacks. Remapping these codes to 5
        // makes them fall through every case.
        if (requestCode == PICK_FROM_FILE || requestCode == PICK_VIDEO) {
            requestCode = 5;
        }

        switch (requestCode) {
            case PICK_FROM_CAMERA:
                // The camera wrote the photo to the file behind mImageCaptureUri. It is copied
                // like a picked picture, which leads on to the preview.
                saveImage(mImageCaptureUri, PICK_FROM_FILE);
                break;
            case CROP_FROM_CAMERA:
                Bundle extras = data.getExtras();
                extras.getParcelable("data");
                Log.d("file", mImageCaptureUri.getPath());
                popVerify();
                break;
            case PICK_FROM_FILE:
            case PICK_VIDEO:
                break;
        }
    }

    /**
     * Copies the chosen media into "TeleTXT Videos" for videos or "TeleTXT Images" otherwise,
     * under a timestamped name. copyFile then opens the preview.
     */
    final void saveImage(Uri uri, int selectedMediaType) {
        System.out.println("i m here!");

        Log.d("file3", RealPathUtil.getRealPath(this, uri));
        String bucketName = (selectedMediaType == PICK_VIDEO) ? "Videos" : "Images";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // cacheDir is only reassigned while external storage is mounted. Otherwise the
            // previous value is used.
            cacheDir = new File(
                    Environment.getExternalStorageDirectory(),
                    "TeleTXT " + bucketName);
        }
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        // The name has one-second resolution. A second file in the same second finds the path
        // taken, so nothing is copied and no preview opens.
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date());
        String fileExtension = ".jpg";
        if (selectedMediaType == PICK_VIDEO) {
            fileExtension = ".mp4";
        }
        imgPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + "TeleTXT " + bucketName + File.separator + timeStamp + fileExtension;
        System.out.println(imgPath);
        File file = new File(imgPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
                File sourceImageFile = new File(RealPathUtil.getRealPath(this, uri));
                System.out.println("File size" + sourceImageFile.length());
                // A source above 9,500,000 bytes is refused. The empty target created above is
                // removed, and no preview is shown.
                if (sourceImageFile.length() > 9500000) {
                    Utils.toastMsg(context, "Maximum allowed file size 9.5MB");
                    file.delete();
                    return;
                }
                copyFile(new File(RealPathUtil.getRealPath(this, uri)), file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getImageFile must run first, because it sets mImageCaptureUri, which onActivityResult reads.
     * The camera itself receives a FileProvider content URI for the same file.
     */
    final void startCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = getImageFile();

        // With no camera app, the method returns, but the empty temp file already exists.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                photoFile);
        List<ResolveInfo> resInfoList = this.getPackageManager()
                .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every activity that can handle the capture gets read and write access to the target URI.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);
    }


    /**
     * createTempFile adds a generated suffix to the timestamp, so names stay unique even within
     * the same second. On failure it returns null.
     */
    private File getImageFile() {
        File imageFile = null;
        try {
            File imagesDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/TeleTXT Images");
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date());
            if (!imagesDir.exists())
                imagesDir.mkdirs();
            imageFile = File.createTempFile(timeStamp, ".jpg", imagesDir);
            mImageCaptureUri = Uri.fromFile(imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageFile;
    }

    /**
     * Creates an empty "VIDEO_<timestamp>_….mp4" file in the public Movies folder and records its
     * URI in cameraImageUri.
     */
    private File getVideoFile() {
        File videoFile = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "VIDEO_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!storageDir.exists())
                storageDir.mkdirs();
            videoFile = File.createTempFile(imageFileName, ".mp4", storageDir);
            cameraImageUri = Uri.fromFile(videoFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return videoFile;
    }

    /**
     * Lists a media path as sent, stores it with the sender field "uid-channelid-username", and
     * uploads it as the newest row.
     */
    public void saveImage(String imgPath) {

        System.out.println("Final image path" + imgPath);
        String nick = String.valueOf(uid) + "-" + String.valueOf(channelid)
                + "-" + username;
        mListMessages.add(new MessageText(String.valueOf(uid),
                gettalkNameSlash(username), imgPath, true, originalFormat
                .format(new Date()), "ok"));
        localstoragehandler.insert(String.valueOf(uid),
                String.valueOf(channelid), imgPath, nick, "ok",
                originalFormat.format(new Date()));
        mMessagesListAdapter.notifyDataSetChanged();

        mMessagesListView.setSelection(mMessagesListAdapter.getCount() - 1);

        startUpload(mListMessages.size(), imgPath);
    }

    /**
     * A missing source does nothing and opens no preview. The preview opens only after the copy
     * finishes and both channels are closed.
     */
    private void copyFile(File src, File dst) throws IOException {
        if (!src.exists())
            return;
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            if (outChannel != null && inChannel != null) {
                // Copies the whole source length into the target, starting at byte 0.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        popVerify();
    }

    /**
     * Reads the media DATA column of the first row. getColumnIndexOrThrow throws
     * IllegalArgumentException when that column is missing.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none. For example,
     * "a/b/c" gives "c" and "abc" gives "abc".
     */
    private String gettalkNameSlash(String barejid) {
        return barejid.substring(barejid.lastIndexOf('/') + 1,
                barejid.length());
    }

    @Override
    protected void onPause() {
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(mHandleMessageReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws rows whose transfers finished while the screen was paused.
        mMessagesListAdapter.notifyDataSetChanged();
        System.out.println("i m in on resume " + broadcastflag);
        broadcastflag = false;
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(this, mHandleMessageReceiver, new IntentFilter(
                    "gettingChatMessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

    }

    /**
     * Handles the app-internal "gettingChatMessage" broadcast, which carries the channel id in
     * "c", the sender in "u", the channel name in "tv" and the text in "msg". A missing extra
     * throws, the exception is caught, and the message is dropped.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            broadcastflag = true;
            // Holds a wake lock for the handling. The finally block releases it even when handling
            // fails.
            WakeLocker.acquire(getApplicationContext());

            try {

                String msgChannelId = intent.getExtras().getString(
                        "c");
                String channelCreator = intent.getExtras().getString(
                        "u");
                String channelName = intent.getExtras().getString(
                        "tv");
                String msg = intent.getExtras().getString("msg");

                System.out.println(msgChannelId);
                System.out.println(channelCreator);
                System.out.println(channelName);
                System.out.println(msg);

                // messages for the open channel are shown here, others become a notification
                if (msgChannelId.equals(String.valueOf(channelid))) {
                    // The row exists only in the in-memory list. Nothing is written to local
                    // storage here.
                    mListMessages.add(new MessageText(channelName,
                            channelCreator, msg, true,
                            originalFormat.format(new Date()),
                            "ok"));
                    mMessagesListAdapter.notifyDataSetChanged();
                    mMessagesListView.setSelection(mMessagesListAdapter
                            .getCount() - 1);
                } else {

                    Utils.generateNotification(context, msg, channelCreator, msgChannelId,
                            "0", channelName, channelCreator);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                WakeLocker.release();
            }

        }
    };

    /**
     * Hold-to-record for voice messages. ACTION_DOWN starts the timer and the recorder. ACTION_UP
     * stops them and sends the file. Sliding left, or making enough moves, cancels and deletes the
     * recording.
     */
    public final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @SuppressWarnings("null")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Log.d("", "onTouch entered");
            float x = event.getX();
            float y = event.getY();

            if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("", "ACTION_UP");
                // The timer stops on every release, even when no recording started.
                mCountDownTimer.cancel();

                if (!recorderIdle) {
                    try {
                        // stop() throws RuntimeException when no valid audio was captured. In that
                        // case the file is deleted, and the recorder is still released.
                        mediarecorder.stop();
                    } catch (RuntimeException e) {
                        new File(imgPath).delete();
                    } finally {
                        mediarecorder.reset();
                        mediarecorder.release();
                        mediarecorder = null;
                        alpha = 200;
                    }
                }

                // The recording is sent only when the seconds part of the timer is above 1, and
                // only when a recording actually ran.
                if (sec > 1 && !recorderIdle) {

                    mListMessages.add(new MessageText(String.valueOf(uid),
                            Utils.gettalkNameSlash(username), imgPath, true, originalFormat
                            .format(new Date()), "ok", true));

                    localstoragehandler.insert(String.valueOf(uid),
                            String.valueOf(channelid), imgPath, String.valueOf(uid),
                            "ok", originalFormat.format(new Date()));
                    mMessagesListAdapter.notifyDataSetChanged();
                    mMessagesListView.setSelection(mMessagesListAdapter.getCount() - 1);
                    localstoragehandler.addRoom(new Room(Integer.parseInt(channelid),
                            tvname, desc, logo.toString(), "Audio", originalFormat
                            .format(new Date()), type, Integer.parseInt(cost), uid, 1, 0), 1);

                    startUpload(mListMessages.size(), imgPath);
                    System.out.println(httpPath);
                }

                // These resets run on every release, so the next press starts from 00:00 with a
                // fully opaque hint.
                sec = 0;
                min = 0;
                showVoice(false);
                recorderIdle = true;
                alpha = 200;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Captures the hint's resting X once, before any slide has moved it.
                if (flagPos) {
                    flagPos = false;
                    txtpos = txtSlide.getX();
                }
                // A new recorder is only started when none is running. If prepare or start fails,
                // recorderIdle stays true and the release sends nothing.
                if (recorderIdle) {
                    if (!cd.isConnectingToInternet()) {
                        Utils.toastMsg(getApplicationContext(),
                                "Please connect Internet");
                        return false;
                    }
                    try {
                        mCountDownTimer.start();
                        mediarecorder = new MediaRecorder();

                        // Records from the microphone into a 3GP container with AAC audio, written
                        // to a timestamped ".aac" file in "TeleTXT Audios".
                        mediarecorder
                                .setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediarecorder
                                .setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        mediarecorder
                                .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {

                            cacheDir = new File(
                                    android.os.Environment
                                            .getExternalStorageDirectory(),
                                    "TeleTXT Audios");

                        }

                        if (!cacheDir.exists())
                            cacheDir.mkdirs();

                        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH)
                                .format(new Date());
                        String fileextension = ".aac";
                        imgPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/"
                                + "TeleTXT Audios"
                                + File.separator
                                + timeStamp + fileextension;

                        mediarecorder.setOutputFile(imgPath);

                        try {
                            mediarecorder.prepare();
                            mediarecorder.start();
                            recorderIdle = false;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Shows the recording bar and places the hint 100 pixels right of its resting X.
                if (laySlide.getVisibility() == View.GONE) {
                    System.out.println("txtpos " + txtpos);
                    showVoice(true);
                    int marginLeft = 100;
                    txtSlide.setX(txtpos + marginLeft);
                }

                Log.d("", "ACTION_DOWN X:" + x + "Y : " + y);

                return true;

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.d("", "ACTION_CANCEL X:" + x + "Y : " + y);
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // divi is only logged.
                int divi = width / 255;
                alpha -= 1;
                Log.d("", "ACTION_MOVE X:" + x + "Y : " + y + "Alpha "
                        + alpha + "divi " + divi + "distance" + (width + (int) x));
                txtSlide.setTextColor(Color.argb(alpha, 255, 0, 0));
                // The hint follows the finger, 50 pixels to the right of the touch X relative to
                // the button.
                txtSlide.setX((int) x + 50);

                // slid far enough or faded out: cancel the recording
                if (alpha <= 0 || width + (int) x < 250) {
                    // X goes negative as the finger slides left of the button. With width 1080, x
                    // = -840 gives 240 < 250 and cancels. Without sliding, the 200th move brings
                    // alpha to 0 and cancels too.
                    System.out.println("dispatching");

                    showVoice(false);
                    // Sets the same listener again. The ACTION_UP that follows finds recorderIdle
                    // true, so nothing is sent, and it stops the timer and resets the counters.
                    chat_send_voice.setOnTouchListener(mOnTouchListener);

                    if (!recorderIdle && mediarecorder != null) {
                        try {
                            mediarecorder.stop();
                        } catch (RuntimeException e) {
                            // the recording is discarded below
                        } finally {
                            mediarecorder.reset();
                            mediarecorder.release();
                            mediarecorder = null;
                            new File(imgPath).delete();
                            alpha = 200;
                        }
                    }
                    recorderIdle = true;
                } else {
                    // While the gesture is still valid, the move is consumed.
                    return true;
                }

            }

            return false;
        }
    };

    /**
     * Logs the line and appends the message to messageHistoryText. A null message appends nothing.
     */
    public void appendToMessageHistory(String from, String message) {
        Log.d("appendmsg", from + ":" + message);
        if (message != null) {
            messageHistoryText.append(message + "\n");
        }
    }


    /**
     * Draws the static message list, reusing recycled row views. Since rows are recycled, each
     * branch below has to set again every view state that another branch may have changed.
     */
    private class MessagesListAdapter extends BaseAdapter {

        public MessagesListAdapter() {
        }

        @Override
        public int getCount() {
            return mListMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mListMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View newView;

            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                newView = inflater.inflate(R.layout.chat_msg_row, null);
            } else {
                newView = view;
            }

            ImageView imgPIC = newView.findViewById(R.id.imgPIC);
            TextView chatMessageName = newView
                    .findViewById(R.id.chatmessagename);
            ImageView imgVid = newView.findViewById(R.id.imgVid);


            TextView chatMessageView = newView
                    .findViewById(R.id.chatmessagetext);
            TextView datetime = newView.findViewById(R.id.chatmessagedate);
            TextView error = newView.findViewById(R.id.txtError);
            ImageView sign = newView.findViewById(R.id.imgError);
            ImageView imgDowload = newView.findViewById(R.id.imgDowload);

            LinearLayout laymain = newView.findViewById(R.id.layChatMain);
            TextView txtDate = newView.findViewById(R.id.datesep);
            // A position past the list end returns the row unfilled.
            if (position >= mListMessages.size())
                return newView;
            MessageText message = mListMessages.get(position);
            chatMessageView.setText(message.getMessage());
            imgVid.setVisibility(View.GONE);
            imgDowload.setVisibility(View.GONE);
            // The "fontsize" preference picks the text style: 0 is small, 2 is large, and anything
            // else, including the default 1, is medium.
            chatMessageView.setTextAppearance(getApplicationContext(),
                    R.style.CustomFontStyle_medium);
            if (mSharedPreferences.getInt("fontsize", 1) == 0) {
                chatMessageView.setTextAppearance(getApplicationContext(),
                        R.style.CustomFontStyle_small);
            } else if (mSharedPreferences.getInt("fontsize", 1) == 2) {
                chatMessageView.setTextAppearance(getApplicationContext(),
                        R.style.CustomFontStyle_larg);
            }
            ProgressBar pb = newView.findViewById(R.id.progressBar);

            // A running row shows a progress bar in place of the status sign.
            if (message.isRunning()) {
                sign.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
            } else {
                sign.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
            }

            // The current user's rows, whose sender equals uid, get a white background and the
            // "Me" label. Every other row gets the alternate colour and the channel name.
            if (String.valueOf(uid).equals(message.getBareJid())) {
                laymain.setBackgroundResource(R.color.white);
            } else {
                laymain.setBackgroundResource(R.color.alternatecolor);
            }

            // The first row always shows its date. Later rows show it only when their dd-MM-yyyy
            // day differs from the row above, so a row at 00:01 below one at 23:59 the day before
            // gets a separator. A parse failure leaves the separator as the recycled row had it.
            if (position == 0) {
                try {
                    txtDate.setText(targetFormat.format(originalFormat.parse(message.getTimestamp())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                txtDate.setVisibility(View.VISIBLE);
            } else {
                MessageText message2 = mListMessages.get(position - 1);
                try {
                    String d1 = targetFormat
                            .format(originalFormat.parse(message.getTimestamp()));
                    String d2 = targetFormat.format(originalFormat
                            .parse(message2.getTimestamp()));
                    if (!d1.equals(d2)) {
                        txtDate.setText(targetFormat.format(originalFormat
                                .parse(message.getTimestamp())));
                        txtDate.setVisibility(View.VISIBLE);
                    } else {
                        txtDate.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            System.out.println("from" + message.getBareJid());
            if (String.valueOf(uid).equals(message.getBareJid())) {
                chatMessageName.setText(getString(R.string.Me));
            } else {
                chatMessageName.setText(tvname + ":");
            }

            // Chooses the local download folder suffix from the URL's extension.
            final String folderName;
            if (message.getMessage().endsWith(".mp4")) {
                folderName = "Videos";
            } else if (message.getMessage().endsWith(".aac")) {
                folderName = "Audios";
            } else {
                folderName = "Images";
            }

            // Remote media. For .mp4 the thumbnail is loaded from the same URL with ".jpg". The
            // download starts by itself on Wi-Fi, or on mobile data for .jpg and .gif only, unless
            // the row's download is running or has failed. Otherwise the download button is shown,
            // except while the download runs. The early return skips the local-file branch below.
            if (message.getMessage().contains("https://chat.example/images/media/")) {
                imgDowload.setVisibility(message.isRunning() ? View.GONE : View.VISIBLE);
                // The file name after the last '/' in the URL.
                String fn = message.getMessage().substring(
                        message.getMessage().lastIndexOf("/") + 1,
                        message.getMessage().length());
                chatMessageView.setVisibility(View.GONE);
                imgPIC.setVisibility(View.VISIBLE);
                // Audio gets a 30dp download button and a 64dp audio icon in place of a thumbnail.
                if (message.getMessage().endsWith(".aac") || message.getMessage().endsWith(".mp3")) {
                    imgDowload.getLayoutParams().width = Utils.getDP(getApplicationContext(), 30);
                    imgDowload.getLayoutParams().height = Utils.getDP(getApplicationContext(), 30);
                    imgPIC.getLayoutParams().width = Utils.getDP(getApplicationContext(), 64);
                    imgPIC.getLayoutParams().height = Utils.getDP(getApplicationContext(), 64);
                    imgPIC.setBackgroundResource(0);
                    imgPIC.setImageResource(R.drawable.ic_audio);
                } else {
                    imageLoader.DisplayImage(message.getMessage().replace(fn, "" + fn).replace(".mp4", ".jpg"),
                            imgPIC);
                }

                if (!message.isRunning() && message.getError().equalsIgnoreCase("ok")
                        && (Utils.isUsingWiFi(getApplicationContext())
                        || (Utils.isUsingMobileData(getApplicationContext())
                        && (message.getMessage().contains(".jpg") || message.getMessage()
                        .contains(".gif"))))) {
                    imgDowload.setVisibility(View.GONE);
                    startDownload(position, message.getMessage(), newView,
                            message.getBareJid(), tvnamenew, folderName);
                }
                // A manual tap hides the button and downloads into the folder chosen the same way
                // as above.
                imgDowload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final String folderName;
                        if (message.getMessage().endsWith(".mp4")) {
                            folderName = "Videos";
                        } else if (message.getMessage().endsWith(".aac")) {
                            folderName = "Audios";
                        } else {
                            folderName = "Images";
                        }
                        imgDowload.setVisibility(View.GONE);
                        startDownload(position, message.getMessage(), newView,
                                message.getBareJid(), tvnamenew, folderName);
                    }
                });
                return newView;

            }

            // Local media and text rows reset the download button and the 200x170dp dotted image
            // frame, since a recycled remote audio row may still carry its small sizes.
            imgDowload.setVisibility(View.GONE);
            imgPIC.setBackgroundResource(R.drawable.dotted);
            imgPIC.getLayoutParams().width = Utils.getDP(
                    getApplicationContext(), 200);
            imgPIC.getLayoutParams().height = Utils.getDP(
                    getApplicationContext(), 170);
            // Any message whose path contains "/teletxt" in any case counts as a local media file.
            if (message.getMessage().toString().toLowerCase()
                    .contains("/teletxt")) {

                Bitmap bmp = Utils.decodeFile(new File(message
                        .getMessage().toString()));
                imgVid.setVisibility(View.GONE);
                // A video gets a frame thumbnail and the play overlay in place of the decoded
                // file.
                if (message.getMessage().endsWith(".mp4")) {
                    bmp = ThumbnailUtils.createVideoThumbnail(message
                                    .getMessage(),
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    imgVid.setVisibility(View.VISIBLE);
                }
                // The bitmap is applied only for these extensions. Audio gets the icon set below.
                if (message.getMessage().endsWith(".jpg")
                        || message.getMessage().endsWith(".mp4")
                        || message.getMessage().endsWith(".gif"))
                    imgPIC.setImageBitmap(bmp);
                chatMessageView.setVisibility(View.GONE);
                if (message.getMessage().endsWith(".aac") || message.getMessage().endsWith(".mp3")) {
                    imgPIC.getLayoutParams().width = Utils.getDP(getApplicationContext(), 64);
                    imgPIC.getLayoutParams().height = Utils.getDP(getApplicationContext(), 64);
                    imgPIC.setImageResource(R.drawable.ic_audio);
                    imgPIC.setBackgroundResource(0);

                }

                // Opens the file in another app through a FileProvider URI with read permission.
                // The MIME type comes from the extension: video for .mp4, audio for .aac and .mp3,
                // and image otherwise. Any failure is shown in a dialog.
                imgPIC.setOnClickListener(v -> {
                    try {
                        if (message.getMessage().endsWith(".mp4")) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(Intent.ACTION_VIEW);
                            File file = new File(message.getMessage());
                            Uri photoURI = FileProvider.getUriForFile(Messaging.this, getApplicationContext().getPackageName() + ".provider", file);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            newIntent.setDataAndType(photoURI, "video/*");
                            startActivity(newIntent);
                        } else if (message.getMessage().endsWith(".aac") || message.getMessage().endsWith(".mp3")) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(Intent.ACTION_VIEW);
                            File file = new File(message.getMessage());
                            Uri photoURI = FileProvider.getUriForFile(Messaging.this, getApplicationContext().getPackageName() + ".provider", file);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            newIntent.setDataAndType(photoURI, "audio/*");
                            startActivity(newIntent);
                        } else {
                            Intent newIntent = new Intent();
                            newIntent.setAction(Intent.ACTION_VIEW);
                            File file = new File(message.getMessage());
                            Uri photoURI = FileProvider.getUriForFile(Messaging.this, getApplicationContext().getPackageName() + ".provider", file);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            newIntent.setDataAndType(photoURI, "image/*");
                            startActivity(newIntent);
                        }
                    } catch (Exception ex) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Messaging.this);
                        builder.setMessage(ex.getMessage() + " \n " + ex.toString());
                        builder.show();
                        ex.printStackTrace();
                    }
                });

                imgPIC.setVisibility(View.VISIBLE);
            } else {
                // Plain text rows hide the image and show the message.
                imgPIC.setVisibility(View.GONE);
                chatMessageView.setText(message.getMessage());
                chatMessageView.setVisibility(View.VISIBLE);
            }
            error.setText("");
            // Shows the time in hh:mm a form, for example "03:07 PM". Rows with a null timestamp
            // keep the recycled time.
            if (message.getTimestamp() != null) {
                try {
                    datetime.setText(targetFormat2.format(originalFormat.parse(message.getTimestamp())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            System.out.println(message.getError());
            System.out.println(!message.getError().toLowerCase().trim()
                    .matches("ok"));
            // Any status other than "ok" (trimmed, any case) marks the row as failed and shows the
            // status text itself as the error. Other rows get the layout's sign back, as recycled
            // rows keep the previous row's.
            if (!message.getError().toLowerCase().trim()
                    .matches("ok")) {
                chatMessageView.setTextColor(Color.RED);
                sign.setImageResource(R.drawable.fail);
                error.setText(message.getError());
            } else {
                sign.setImageResource(android.R.drawable.checkbox_on_background);
            }

            return newView;

        }
    }

    /**
     * position is 1-based, so the row at index position - 1 is replaced by a finished copy
     * pointing at imgpath, with the status "ok" when response has StatusID "1" and its Error
     * otherwise. A non-empty defpath (downloads) also rewrites the stored message from the remote
     * URL to the local path; with an empty one (uploads) a failure is stored as the message's
     * status. An index that no longer exists is ignored.
     */
    public static void statusWhenFinish(int position, String response,
                                        String imgpath, String defpath, String id, String nick) {
        System.out.println("posss updating.. " + (position - 1));
        // If the response is not JSON with both keys, the values already read stay. Anything other
        // than StatusID "1" is a failure, and the row's status becomes error, possibly empty.
        String finalstatus = "0", error = "";
        try {
            JSONObject json = new JSONObject(response);
            finalstatus = json.getString("StatusID");
            error = json.getString("Error");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!defpath.equals("")) {
            localstoragehandler.updateMessage(defpath, imgpath);
        } else if (!finalstatus.equals("1")) {
            localstoragehandler.updateMessageError(imgpath, error);
        }
        try {
            mListMessages.set(position - 1, new MessageText(id, Utils.gettalkNameSlash(nick),
                    imgpath, true, originalFormat.format(new Date()), finalstatus.equals("1") ? "ok" : error, false));
            mMessagesListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * The new thread only posts to handler. The download itself runs in DownloadFileAsync, with
     * arguments position, URL, a folder-style name, sender, name and folder suffix. The row counts
     * as running from here until statusWhenFinish replaces it.
     */
    public static void startDownload(final int position, final String path, final View v, final String from,
                                     final String name, final String folderName) {
        // The row is replaced with a running copy at once, so redraws before the download starts
        // already hide the download button and skip the automatic start.
        MessageText m = mListMessages.get(position);
        mListMessages.set(position, new MessageText(m.getBareJid(), m.getName(), m.getMessage(), m.isError(),
                m.getTimestamp(), m.getError(), true));

        Runnable myRunnable = () -> {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("upload pos" + position + "Path"
                            + path);

                    TextView chatMessageView = v
                            .findViewById(R.id.chatmessagetext);
                    ProgressBar pb = v.findViewById(R.id.progressBar);
                    pb.setVisibility(View.VISIBLE);
                    // A progress bar appears on the row view passed in. The third argument is the
                    // channel's first word, lowercased and with spaces removed.
                    new DownloadFileAsync().execute(String.valueOf(position),
                            path, tvnamenew.toLowerCase().replaceAll("\\s+", ""),
                            from, tvnamenew, folderName);

                }
            });
        };

        new Thread(myRunnable).start();

    }

    /**
     * Sends one text or media link to the channel as a GET request, then adds the text to the list
     * and to storage together with the raw server response.
     */
    class sendMessage extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... messages) {

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("channelId", String.valueOf(channelid)));
            params.add(new BasicNameValuePair("userId", String.valueOf(uid)));
            params.add(new BasicNameValuePair("identity", "YOUR_CLIENT_ID"));
            params.add(new BasicNameValuePair("message", messages[0]));
            params.add(new BasicNameValuePair("app", "4"));

            // This URL string is only printed. The request is built from params.
            String link = String.format(
                    "https://chat.example/apps/channelsnew.aspx?app=4&channelId=%s&userId=%s&message=%s&identity=YOUR_CLIENT_ID&app=4",
                    String.valueOf(channelid),
                    String.valueOf(mSharedPreferences
                            .getInt("uid", 0)), messages[0]);

            System.out.println(link);

            String json = new JSONParser().makeHttpRequest(
                    "https://chat.example/apps/channelsnew.aspx", "GET", params);

            System.out.println(json);

            // The separator lets onPostExecute recover the message. For example, response R and
            // text "hi" become "R" + "split#message" + "hi".
            return json + "split#message" + messages[0];
        }


        @Override
        protected void onPostExecute(String result) {
            String finalstatus = "0", finalmess = "";

            String[] parts = result.split("split#message");

            finalstatus = parts[0];
            finalmess = parts[1];

            // uploaded media links are already listed by the upload
            if (!finalmess.contains("https://chat.example/images/media/")) {
                // The raw response becomes the row's status, so the row reads as sent only when
                // the response, trimmed and in any case, is "ok". Any other response is shown in
                // red as the error.
                mListMessages.add(new MessageText(String.valueOf(uid),
                        gettalkNameSlash(username), finalmess, true,
                        originalFormat.format(new Date()), finalstatus));

                localstoragehandler.insert(String.valueOf(uid),
                        String.valueOf(channelid), finalmess, "", finalstatus,
                        originalFormat.format(new Date()));
                mMessagesListAdapter.notifyDataSetChanged();
                mMessagesListView.setSelection(mMessagesListAdapter.getCount() - 1);
            }

            // The balance is refreshed after every send, media links included.
            new AbstractActivityCustom.updateBalance()
                    .execute(String.valueOf(uid));

        }

    }

    /**
     * Downloads a remote media file into "TeleTXT <sUrl[5]>" under the name at the end of the URL.
     * The whole body is read into memory before it is written. A failed download reports failure
     * and leaves the row and the stored message on the remote URL.
     */
    public static class DownloadFileAsync extends AsyncTask<String, Void, Void> {

        /**
         * Assumes success. Only an IOException switches it to the failure JSON.
         */
        String resServer = "{\"StatusID\":\"1\",\"Error\":\"\"}";
        String path, newpath;
        String from, nick;
        int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... sUrl) {
            // The row index given to startDownload. onPostExecute passes it on with 1 added.
            position = Integer.parseInt(sUrl[0]);
            try {
                path = sUrl[1];
                from = sUrl[3];
                nick = sUrl[4];
                File roott = android.os.Environment
                        .getExternalStorageDirectory();

                File direct = new File(roott.getAbsolutePath() + "/TeleTXT "
                        + sUrl[5]);

                if (!direct.exists()) {
                    direct.mkdirs();
                }

                // The local copy keeps the file name that ends the URL.
                String fileName = path.substring(path.lastIndexOf("/") + 1,
                        path.length());
                newpath = roott.getAbsolutePath() + "/TeleTXT "
                        + sUrl[5] + "/" + fileName;
                URL url = new URL(path);
                File file = new File(direct, fileName);

                long startTime = System.currentTimeMillis();
                Log.d("DownloadManager", "download begining");
                Log.d("DownloadManager", "download url:" + url);
                Log.d("DownloadManager", "downloaded file name:" + fileName);

                /* Open a connection to that URL. */
                URLConnection ucon = url.openConnection();

                /*
                 * Define InputStreams to read from the URLConnection.
                 */
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                /*
                 * Read bytes to the Buffer until there is nothing more to read(-1).
                 */
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                int current = 0;
                try {
                    // Reads one byte at a time into a buffer that starts at 5000 bytes and grows
                    // as needed.
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    bis.close();
                }

                /* Write the downloaded bytes to the file. */
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                Log.d("DownloadManager", "download ready in"
                        + ((System.currentTimeMillis() - startTime) / 1000)
                        + " sec");

            } catch (IOException e) {
                Log.d("DownloadManager", "Error: " + e);
                // Keeps newpath on the remote URL, so the stored message and the row still point
                // there.
                newpath = path;
                resServer = "{\"StatusID\":\"0\",\"Error\":\"Fail\"}";
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // The row index is 0-based and statusWhenFinish subtracts 1. Row 4 is passed as 5 and
            // index 4 is replaced. After a failure newpath is the remote URL, which stays.
            statusWhenFinish(position + 1, resServer, newpath, path, from,
                    nick);
        }
    }

    /**
     * The posts defer the row lookup until the list has laid out the row that was just added.
     * position is 1-based, so the child index is position - 1 - first visible position. For
     * example, 12 with first visible 4 gives child 7. The row has to be among the visible
     * children, since getChildAt gives null for any other.
     */
    public void startUpload(final int position, final String path) {
        Runnable myRunnable = () -> {
            handler.post(
                    () -> {
                        mMessagesListView.post(() -> {
                            int realPosition = position - 1 - mMessagesListView
                                    .getFirstVisiblePosition();
                            View row = mMessagesListView.getChildAt(realPosition);
                            ProgressBar pb = row
                                    .findViewById(R.id.progressBar);
                            pb.setVisibility(View.VISIBLE);

                            new UploadFileAsync().execute(
                                    String.valueOf(position), path);
                        });
                    }

            );
        };

        new Thread(myRunnable).start();

    }

    /**
     * Posts the file at path to the upload endpoint. On HTTP 200 it sends the matching media link
     * as a chat message and returns the success JSON. Otherwise it returns the failure JSON, which
     * onPostExecute passes to statusWhenFinish.
     */
    public class UploadFileAsync extends AsyncTask<String, Void, String> {

        String resServer;
        int position;
        String path;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            position = Integer.parseInt(sUrl[0]);
            try {
                path = sUrl[1];
                System.out.println("imgpath upload starting " + path);
                BasicHttpParams httpParameters = new BasicHttpParams();
                // The connection and read timeouts are each 10,000,000 ms, about 2.8 hours.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        10000000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000000);
                client = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(url);
                MyMultipartEntity mpEntity = new MyMultipartEntity(
                        new MyMultipartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {

                                Log.d("DEBUG", num + " - " + totalSize);
                            }
                        });

                String fileName = path.substring(path.lastIndexOf("/") + 1,
                        path.length());
                // Rebuilds the file from the path with its file name removed, which is the
                // directory including the trailing separator.
                File file = new File(path.replace(fileName, ""), fileName);
                // Every upload is sent as part "file1" with the declared type image/jpeg, whatever
                // its kind.
                mpEntity.addPart("file1",
                        new FileBody(file, "image/jpeg"));

                // Built before the thumbnail renaming, so the remote name matches the local file
                // name. The adapter later asks for the .mp4 link's ".jpg" twin as the thumbnail.
                httpPath = "https://chat.example/images/media/" + fileName;
                if (fileName.contains(".mp4")) {
                    // a video is sent along with a jpeg thumbnail
                    String ext = ".jpg";
                    fileName = fileName.replace(".mp4", ext);
                    System.out.println("i m attaching thumb " + fileName);
                    Bitmap bMap = ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    // Writes the video's thumbnail as a quality 100 JPEG into the app cache, named
                    // like the video with ".jpg", and sends it as "file2".
                    File file2 = new File(AbstractActivityCustom.context.getCacheDir(),
                            fileName);
                    file2.createNewFile();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bMapData = bos.toByteArray();
                    // write the bytes in file
                    FileOutputStream fos = new FileOutputStream(file2);
                    fos.write(bMapData);
                    bos.close();
                    fos.close();
                    mpEntity.addPart("file2", new FileBody(file2, "image/jpeg"));

                }

                totalSize = mpEntity.getContentLength();

                httppost.setEntity(mpEntity);
                HttpResponse response = client.execute(httppost);

                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    // The response body is only logged. The result depends on the status code
                    // alone.
                    resServer = EntityUtils.toString(resEntity);
                    Log.d("DEBUG", resServer);

                    // Sends the link as a chat message. sendMessage does not add it to the list
                    // again, but it still refreshes the balance.
                    new sendMessage().execute(httpPath);
                    return "{\"StatusID\":\"1\",\"Error\":\"\"}";
                } else {
                    Log.d("DEBUG", "HTTP Fail, Response Code: " + responseCode);
                    return "{\"StatusID\":\"0\",\"Error\":\"Fail\"}";
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return "{\"StatusID\":\"0\",\"Error\":\"Fail\"}";
            } catch (IOException e) {
                e.printStackTrace();
                return "{\"StatusID\":\"0\",\"Error\":\"Fail\"}";
            }

        }

        @Override
        protected void onPostExecute(String result) {

            // defpath is empty, so the stored message keeps the local path. A failure is stored
            // as its status and shown on the list row.
            statusWhenFinish(position, result, path, "", String.valueOf(uid),
                    username);

        }

    }

    /**
     * While recording, the slide hint replaces the media button and the input field. Otherwise
     * they are swapped back.
     */
    public void showVoice(boolean show) {
        if (show) {
            laySlide.setVisibility(View.VISIBLE);
            btnMedia.setVisibility(View.GONE);
            mInputField.setVisibility(View.GONE);

        } else {
            laySlide.setVisibility(View.GONE);
            btnMedia.setVisibility(View.VISIBLE);
            mInputField.setVisibility(View.VISIBLE);
        }
    }
}
