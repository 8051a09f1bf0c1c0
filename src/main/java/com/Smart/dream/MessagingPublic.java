/*
 * Runs the chat screen for one public room, identified by the channel id and name passed in the
 * starting intent. onCreate loads the room header and the newest page of stored messages into the
 * static list behind the ListView, then joins the room over XMPP when a connection exists.
 * Messages for this channel arrive through the "gettingChatMessage" broadcast and are appended;
 * messages for other channels raise a notification. Text goes straight to the room. Audio, photos
 * and videos are first posted as multipart HTTP uploads on an AsyncTask, and statusWhenFinish then
 * replaces the list row and sends the file link on success. The list, adapter, list view, room and
 * storage handler are static so the static helpers can reach them, which means onCreate must run
 * before those helpers are called.
 */
package com.Smart.dream;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.Smart.dream.adapter.ChatMessagesPublic;
import com.Smart.dream.adapter.EmoticonsGridAdapter;
import com.Smart.dream.adapter.EmoticonsPagerAdapter;
import com.Smart.dream.chat.IMControl;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.push.WakeLocker;
import com.Smart.dream.service.Alarm;
import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.MessageText;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.ImageLoaderProfile;
import com.Smart.dream.utility.MyMultipartEntity;
import com.Smart.dream.utility.Utils;
import com.Smart.dream.utils.RealPathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the emoticon grid's key callback, so keyClickedIndex receives each emoticon tapped in
 * the popup pager built by enablePopUpView.
 */
public class MessagingPublic extends AbstractActivityCustom implements EmoticonsGridAdapter.KeyClickListener{
	
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, where
     * PICK_VIDEO falls through into the PICK_FROM_FILE branch.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    private static final int PICK_VIDEO = 4;
    
    /**
     * Endpoint that receives every multipart upload built in UploadFileAsync.
     */
    private static final String url = "https://media.example/files/savefile.aspx";
	EditText mInputField;
	ImageView mSendButton;

	/**
	 * Static and shared with the adapter, so statusWhenFinish can replace a row by index; onCreate
	 * and bindData both clear it before refilling.
	 */
	public static final List<MessageText> mListMessages = new ArrayList<MessageText>();	
	public static ListView mMessagesListView;
	public static ChatMessagesPublic mMessagesListAdapter;
	
	/**
	 * This user's nickname in the room, built in onCreate as uid-channelid-base64(name)-pic; the
	 * receiver splits incoming nicknames on "-" in the same layout.
	 */
	private static String from;
	private static String pic;
	SharedPreferences mSharedPreferences;
	public static String username;
	private XMPPConnection conn;
	public static String tvname;
    private int channelid;
    public String desc;
    public String logo;
    public String cost;
    public String type;
    /**
     * True from onCreate until the next onPause; onResume reloads from storage only when it is
     * false, so the first resume after creation does not bind the list a second time.
     */
    public static boolean newinstance = false;
    ConnectionDetector cd;
    private Cursor dbCursor;
    /**
     * Static so the static statusWhenFinish can update stored rows after an upload.
     */
    private static LocalStorageHandler localstoragehandler ;
    public ImageLoaderProfile imageLoader;
    SharedPreferences mSharedPreferencesChannels;
    PacketListener myListener;
    private IMControl imControl;
    /**
     * Format used for every stored message timestamp, and parsed back by bindData.
     */
    static DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    MediaRecorder mediarecorder ;
    /**
     * Start x of the slide hint, read once on the first ACTION_DOWN (guarded by flagPos) because
     * the value read in onCreate can come before layout.
     */
    static  float txtpos;
    /**
     * True while no MediaRecorder is running; the touch listener only stops a recorder when this
     * is false.
     */
    static boolean recorderIdle = true;
    static boolean flagPos = true;
    /**
     * Path of the latest media file: recorded audio, camera capture or picked copy. It is shared
     * by the touch listener, setupMedia, onActivityResult and popVerify, so each new pick
     * overwrites it.
     */
    private static String imgPath = "";
    private static String httpPath = "";
    /**
     * Paging state: start is the offset of the last page loaded, msgcount the rows read so far,
     * and totalrecords the stored count; "load more" shows while totalrecords > msgcount.
     */
    private static int start = 0;
    private static int msgcount = 0;
    private static int totalrecords = 0;
    /**
     * Keeps register and unregister paired across onCreate, onResume and onPause, since
     * unregistering a receiver twice throws.
     */
    private static boolean receiverRegistered = false;
    /**
     * A Handler created without a looper binds to the looper of the thread that initialises this
     * class.
     */
    private static Handler downloadHandler = new Handler();

	/**
	 * Screen width in pixels, taken in onCreate and used by the slide-to-cancel check.
	 */
	static int width;
	
	/**
	 * The "admin" preference: 0 hides the media and voice buttons and makes the send handler
	 * reject text that looks like a link.
	 */
	public int attach;
	
	ImageView chat_send_voice;
	/**
	 * Created only when onCreate finds a live connection; sending, leaving and statusWhenFinish
	 * all use it.
	 */
	static MultiUserChat room;
	/**
	 * Set by bindData from the first cursor row; onCreate declares a local of the same name, so
	 * the lines in onCreate use that local instead.
	 */
	static Date lastMsgDate;
	LinearLayout laySlide,layLoad;
	TextView txtSlide;
	static TextView txtTimer;
	
	public int uid;
	
	/**
	 * Page size and offset step for loading older messages.
	 */
	private final int limit = 300;
	
	Bitmap Photomain;

	/* Emoticons */
	private boolean isKeyBoardVisible;
	/**
	 * Height used for the emoticon popup and its cover, first from a dimension resource and then
	 * from the measured keyboard.
	 */
	private int keyboardHeight;
	private PopupWindow popupWindow;
	ImageView emoticonsButton;
	LinkedHashMap<String,Integer> emoticons = new LinkedHashMap<String,Integer>();
	DateFormat targetFormat2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
	DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
	private View popUpView;
	private LinearLayout parentLayout;
	private LinearLayout emoticonsCover;
	private Uri mImageCaptureUri;
	
	/* Media */
	private File cacheDir;
	/**
	 * Content length of the last upload entity, only logged by the progress listener.
	 */
	private long totalSize;
	ImageView btnMedia;
	/**
	 * Holds a wake lock for the whole handler and releases it in finally, so a malformed broadcast
	 * that throws still releases the lock.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			WakeLocker.acquire(getApplicationContext());
			try{
			
			String senderNick = Utils.gettalkNameSlash(intent.getStringExtra("from"));
			// Nicknames follow uid-channel-base64name-pic, so parts[1] is the channel and parts[2]
			// the encoded name; a nick with fewer parts throws here and is caught below.
			String parts[] = senderNick.split("-");
			String channel = parts[1];
			
			System.out.println(channel+channelid);
			String message = intent.getStringExtra("message");
			
			// Compared as strings, so a channel part "12" matches channelid 12.
			if(channel.equals(String.valueOf(channelid))){
				String test = intent.getStringExtra("from")+" msg " +intent.getStringExtra("message");
				Log.d("New message","New message reg activity broadcast send"+test+intent.getStringExtra("dt"));
				mListMessages.add(new MessageText(Utils.gettalkNameSlash(intent.getStringExtra("from")), Utils.gettalkNameSlash(intent.getStringExtra("from")), message, false,intent.getStringExtra("dt"),"OK"));
				mMessagesListAdapter.notifyDataSetChanged();
				mMessagesListView.setSelection(mMessagesListAdapter.getCount()-1);
				// Because && binds tighter than ||, this reads (Wi-Fi or (mobile data and ".jpg"))
				// and a media-host link. On Wi-Fi any media link is downloaded; on mobile data
				// only ".jpg" links are.
				if((Utils.isUsingWiFi(getApplicationContext()) || Utils.isUsingMobileData(getApplicationContext())&& message.contains(".jpg")) && message.contains("https://media.example")){
					// The list size right after the add is the 1-based position of the new row.
					startDownload(mListMessages.size(),message,intent.getStringExtra("from"),parts[2]);
				}
				}else{
				// For other channels, the base64 name segment is decoded as UTF-8 for the
				// notification text.
				Utils.generateNotification(getApplicationContext(),message,String.valueOf(uid),channel,"4",intent.getStringExtra("tvname"),new String(Base64.decode(parts[2], Base64.DEFAULT), StandardCharsets.UTF_8));
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				WakeLocker.release();
			}
			
		}
	};
	
	/**
	 * The new thread only posts back to downloadHandler, so the view work runs on that handler's
	 * looper. The row is found by list size minus the first visible position: because the header
	 * occupies adapter slot 0, the last data row sits at adapter position size.
	 */
	public static void startDownload(final int position,final String path,final String from,final String nick){
	
		
		 Runnable runnable = new Runnable() {
	            @Override
	            public void run() {
	            	 downloadHandler.post(new Runnable() {
		                    @Override
		                    public void run() {
		     
		                    	 System.out.println("upload pos"+position); 
		                    	 
		                    	 View v = mMessagesListView.getChildAt(mListMessages.size()  - mMessagesListView.getFirstVisiblePosition());
		                    	 ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		                    	 progressBar.setVisibility(View.VISIBLE);
		                    	 TextView txtSize = (TextView)v.findViewById(R.id.txtSize);
		                    	 txtSize.setVisibility(View.GONE);
		              
		                    	 // Passes the 0-based row index, the file link, the room name
		                    	 // lowercased with whitespace removed, and the sender's nick
		                    	 // parts.
		                    	 new ChatMessagesPublic.DownloadFileAsync().execute(String.valueOf(position-1),path,tvname.toLowerCase().replaceAll("\\s+", ""),from,nick);
		                    }
		                });
	            }
	        };
	        new Thread(runnable).start();
	}
	
	/**
	 * position is 1-based (the list size at the time the message was added). An empty defpath
	 * marks a fresh upload whose link is then sent to the room; a non-empty one updates the stored
	 * row instead.
	 */
	public static void statusWhenFinish(int position,String result,String pathimg,String defpath,String from,String nick) {
   	 	
   	 	int pos = mMessagesListView.getFirstVisiblePosition();
   	 		
		System.out.println("posss updating.. "+(position-1));
		// A non-empty defpath means the row already exists in storage, so its stored path is
		// switched to pathimg.
		if(defpath.length()>0){
			localstoragehandler.updateMessage(defpath,pathimg);
		}
		
		
		try{
		// Replaces row position-1 with a sent media message showing pathimg; any exception, such
		// as an index past the list after a reload, is ignored.
		mListMessages.set((position-1),new MessageText(from, Utils.gettalkNameSlash(nick), pathimg, true,originalFormat.format(new Date()),"ok",false));
		mMessagesListAdapter.notifyDataSetChanged();
		}catch(Exception e){
			
		}
		
		
		// Text after the last "/", so "/x/MediaChat Images/a.jpg" gives "a.jpg".
		String filename = pathimg.substring(pathimg.lastIndexOf("/")+1, pathimg.length());
		
		// Stays "0" (failure) when result is not JSON; if "Error" is missing, the exception comes
		// after StatusID was already read.
		String StatusID = "0";
		try{
			JSONObject json = new JSONObject(result);
			 StatusID = json.getString("StatusID");
			 String Error =  json.getString("Error");
			 
		}catch(JSONException e){
			 e.printStackTrace();
			 }
		if(!StatusID.equals("0")){
				try{
				 // Only a fresh upload (empty defpath) posts its media link to the room.
				 if(defpath.length()==0)room.sendMessage("https://media.example/images/media/"+filename);
				 }catch(XMPPException e){
					 e.printStackTrace();
					 }
		}		 
	}

	/**
	 * Cancels notification 0, resets paging and marks a new instance before setting up views,
	 * storage, the room and the recording and emoticon controls. The order matters: later steps
	 * read the fields set earlier.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		NotificationManager notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifiManager.cancel(0);
		
        start = 0;
		newinstance = true;
		
		super.onCreate(savedInstanceState);
		
		mSharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE); 
		mSharedPreferencesChannels = getSharedPreferences("MyChannels", Context.MODE_PRIVATE);
		
		setContentView(R.layout.chatbar);
		
		imControl = IMControl.getInstance();
		conn = imControl.getConnection();
		
		mSendButton = (ImageView) findViewById(R.id.chat_send_message);
		mInputField = (EditText) findViewById(R.id.chat_input);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		imageLoader = new ImageLoaderProfile(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		
		
		// uid defaults to 0 and the name to "Guest" when the preferences have no value.
		uid = mSharedPreferences.getInt("uid",0);
		username = mSharedPreferences.getString("name", "Guest");
		
		// The extras are required: a missing bundle throws, and a non-numeric "channelid" makes
		// parseInt throw.
		tvname = extras.getString("tvname");
		channelid = Integer.parseInt(extras.getString("channelid"));
		desc = extras.getString("d");
		logo = extras.getString("i");
		cost = extras.getString("p");
		type = extras.getString("type");
		attach = mSharedPreferences.getInt("admin",0);
		
		System.out.println("I m in messagin public kk"+attach);
		// Non-admins lose the media and voice buttons here; afterTextChanged and showVoice keep
		// them hidden later.
		if(attach==0){
			btnMedia = (ImageView)findViewById(R.id.btnMedia);
			btnMedia.setVisibility(View.GONE);
			chat_send_voice = (ImageView) findViewById(R.id.chat_send_voice);
			chat_send_voice.setVisibility(View.GONE);
		}
		
		
		localstoragehandler = new LocalStorageHandler(MessagingPublic.this);
		
		ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
		// Stored room row for this channel, plus the number of stored messages used to decide
		// whether "load more" appears.
		dbCursor = localstoragehandler.getRoom(String.valueOf(channelid));
		DiscussionHistory history = new DiscussionHistory();
		// Local Date of the same name as the static field; the log line and the one-second bump
		// below use this local one.
		Date lastMsgDate = new Date();
		 totalrecords = localstoragehandler.countMessages(String.valueOf(uid),String.valueOf(channelid));
		
		// A known room takes its title, subtitle and logo from stored columns 1, 2 and 3, and its
		// description, type and cost from columns 2, 6 and 7, which replace the extras.
		if(dbCursor!=null && dbCursor.getCount()>0){
			System.out.println("got from db");
			dbCursor.moveToFirst();
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(Utils.subString(dbCursor.getString(1), 20));
			
			TextView txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
			txtSubTitle.setText(Utils.subString(dbCursor.getString(2), 25));
			
			if(dbCursor.getString(3)!=null){
				imageLoader.DisplayImage(dbCursor.getString(3).toString(), imgLogo);
				logo = dbCursor.getString(3);
			}
			
			// logo is the stored one, or the extra's when the room row has none
			imageLoader.DisplayImage(logo, imgLogo);
			
			// Saves the room in the short form with mode 0, the same call onResume makes.
			localstoragehandler.addRoom(new Room(channelid,1,0),0);

			desc = dbCursor.getString(2);
			cost = dbCursor.getString(7);
			type = dbCursor.getString(6);
			
		}else{
				
				// An unknown room is shown from the extras and stored with mode 1; "p" must parse
				// as an int, or this throws.
				TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
				txtTitle.setText(tvname);
				
				TextView txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
				txtSubTitle.setText(Utils.subString(desc, 25));
				imageLoader.DisplayImage(logo, imgLogo);
				
				localstoragehandler.addRoom(new Room(channelid,tvname,desc,logo.toString(),"","",type,Integer.parseInt(cost),uid,1,0),1);
				}
		
		
		LinearLayout layNavigation = (LinearLayout) findViewById(R.id.layAction);
		layNavigation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessagingPublic.this.onBackPressed();
			}
		});
		
		LinearLayout layTitle = (LinearLayout) findViewById(R.id.layTitle);
		layTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDetail();
			}
		});
		
		
		LinkedHashMap<String,Integer> smiley = Utils.getSmiley();
		mMessagesListAdapter = new ChatMessagesPublic(this, mListMessages,tvname,smiley);
		
		mMessagesListView = (ListView) findViewById(R.id.chat_messages);
		// Clears the static list left by an earlier instance before the adapter is attached.
		mListMessages.clear();	
		View header = View.inflate(this, R.layout.messages_header,null);
		
		Button btnLoad = new Button(this);
		btnLoad.setText("Load More");
		
		// The header is added before setAdapter; the header holds the "load more" row, which stays
		// hidden until a bind finds more rows than were read.
		mMessagesListView.addHeaderView(header);
		layLoad = (LinearLayout)header.findViewById(R.id.layLoad);
		layLoad.setVisibility(View.GONE);	
			
		layLoad.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					System.out.println("start"+start);
					// Pages advance by limit, the page size of get(): offsets 0, 300, 600 and so on.
					start = start + limit;
					dbCursor = localstoragehandler.get(String.valueOf(uid),String.valueOf(channelid),start);
					bindDataLoad();
				}catch(Exception e){
					e.printStackTrace();
				}
				 
			}
		});
		
		mMessagesListView.setAdapter(mMessagesListAdapter);
		pic = mSharedPreferences.getString("pic", "0");
		 // For example uid 7, channel 12, name Guest and pic "0" give "7-12-R3Vlc3Q=-0", as the room sees it.
		 from = uid+"-"+channelid+"-"+Utils.getBase64(username)+"-"+pic;	
		System.out.println("lastdate "+lastMsgDate.toString());		
				
		btnMedia = (ImageView)findViewById(R.id.btnMedia);
			setupMedia();
				
		// Checks run in order: connectivity, the "block" preference, non-empty input, and the link
		// filter for non-admins. room.sendMessage runs before the local add, so if it throws the
		// message is neither shown nor stored.
		mSendButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

			try{
				System.out.println("block"+ mSharedPreferences.getString("block","0").equals("1"));
				if(cd.isConnectingToInternet()){
					if(mSharedPreferences.getString("block","0").equals("1")){
						return;
					}else{
						if (mInputField.getText().length() > 0) {
							String textmsg = mInputField.getText().toString().toLowerCase();
							if(attach==1){
							}else{
								if(textmsg.contains("http") || textmsg.contains("www") || textmsg.contains(".com") || textmsg.contains(".ae") || textmsg.contains(".net")){
									Utils.toastMsg(getApplicationContext(), "Links are not allowed");
									return;
								}
							}
								
							System.out.println("Outside If");
								room.sendMessage(mInputField.getText().toString());
								// Local copies that rebuild the nickname from the current
								// preferences and shadow the fields of the same names.
								String pic = mSharedPreferences.getString("pic", "0");
								String from = uid+"-"+channelid+"-"+Utils.getBase64(username)+"-"+pic;
							mListMessages.add(new MessageText(from,String.valueOf(channelid), mInputField.getText().toString(), false,originalFormat.format(new Date()),"OK"));
							// Stored with status "OK", which bindData and bindDataLoad treat as a
							// plain text row.
							localstoragehandler.insert(String.valueOf(uid),String.valueOf(channelid),mInputField.getText().toString(),from,"OK",originalFormat.format(new Date()));
							mMessagesListAdapter.notifyDataSetChanged();
							mMessagesListView.setSelection(mMessagesListAdapter.getCount()-1);
							// Updates the room summary with this text and time as its last
							// message.
							localstoragehandler.addRoom(new Room(channelid,tvname,desc,logo.toString(),mInputField.getText().toString(),originalFormat.format(new Date()),type,Integer.parseInt(cost),uid,1,0),1);
							
							
							// Check if exit is typed
							
							if (mInputField.getText().toString().toLowerCase().contains("exit")	|| mInputField.getText().toString().contains("\u0428\u00ae\u0428\u00b1\u0429\u20ac\u0428\u00ac")){
								System.out.println("Inside If");
								try{
								room.leave();
									}catch (Exception e) {
									}
									
								SharedPreferences.Editor edit = mSharedPreferencesChannels.edit();
								edit.putString(tvname.replaceAll("\\s+",""), "0");		
								edit.putString(tvname, "0");
								edit.commit();
								
								
									localstoragehandler.deleteRoom(channelid);
									Intent i = new Intent(getApplicationContext(),Chat.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									
									}
							// Clearing the input fires afterTextChanged, which swaps the send
							// button back to the voice button.
							mInputField.setText("");
								
							}
					 
						}
				
				}else{
					Utils.toastMsg(getApplicationContext(), "Please connect Internet");
					return;
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		});
		// Make send button invisible on empty edit text
		mInputField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				chat_send_voice = (ImageView) findViewById(R.id.chat_send_voice);
		
				// Non-empty input shows send and hides voice; for attach 0, voice stays hidden in
				// both cases.
				if (mInputField.getText().length() > 0) {
					System.out.println("key pressed 1");
					mSendButton.setVisibility(View.VISIBLE);
					chat_send_voice.setVisibility(View.GONE);
					
				} else {
					mSendButton.setVisibility(View.GONE);
					chat_send_voice.setVisibility(View.VISIBLE);
			}
				
				if(attach==0){
					chat_send_voice.setVisibility(View.GONE);
				}
			}
		});
	
		// Records tvname -> channelid; leaving the room overwrites it with "0".
		SharedPreferences.Editor edit = mSharedPreferencesChannels.edit();
		edit.putString(tvname,String.valueOf(channelid));		
		edit.commit();
		
		// xmpp	
		ContextCompat.registerReceiver(this, mHandleMessageReceiver, new IntentFilter("gettingChatMessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
		
		receiverRegistered = true;
		
		
		// Asks Alarm to reconnect; conn was read earlier, so the check further down decides
		// whether this instance joins.
		if (conn==null || !conn.isConnected()) {
			Alarm.connect();
		}
		
		Date d = new Date();
		d.setMonth(d.getMonth()-6);
		// Runs before cd is assigned, which works because bindData does not use cd.
		bindData();
	
		// The click and touch handlers that read cd only fire after this line has run.
		cd = new ConnectionDetector(getApplicationContext());
		if(cd.isConnectingToInternet()){
			lastMsgDate.setSeconds(lastMsgDate.getSeconds()+1);
			
			System.out.println("lastMsgDate"+lastMsgDate);
			Date e = new Date();
			// Joining asks the server for at most the last 10 history stanzas.
			history.setMaxStanzas(10);
			
			// Without a live connection onCreate stops here, so the emoticon popup, the voice
			// listener, the timer and the auto-send of the "message" extra are never set up.
			if(IMControl.getInstance().getConnection()==null || !IMControl.getInstance().getConnection().isConnected())return;
		
		// The room address is the channel name with whitespace removed, at the conference host.
		room = new MultiUserChat(conn,tvname.replaceAll("\\s+","")+"@conference.media.example");
		try {
			
			System.out.println("Join Room ...Here we go");
			Log.d("Join Room","Hi");
				// Joins with the same nickname layout the receiver parses, and waits up to Smack's
				// packet reply timeout.
				room.join(uid+"-"+channelid+"-"+Utils.getBase64(username)+"-"+pic,"", history,SmackConfiguration.getPacketReplyTimeout());
			
		} catch (XMPPException e1) {
			e1.printStackTrace();
		}
		}//connected
		mSendButton.setEnabled(true);
		localstoragehandler.close();
		
		parentLayout = (LinearLayout) findViewById(R.id.list_parent);
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		setupEmotions();
		Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	     width = size.x;
	    
		chat_send_voice = (ImageView) findViewById(R.id.chat_send_voice);
		laySlide = (LinearLayout)findViewById(R.id.laySlide);
		txtSlide = (TextView)findViewById(R.id.txtSlide);
		txtTimer = (TextView)findViewById(R.id.txtTimer);
		// May read 0 before layout, which is why ACTION_DOWN reads it again once.
		txtpos	  = txtSlide.getX();
		System.out.println("txtpos "+txtpos);
		chat_send_voice.setOnTouchListener(mOnTouchListener);
		
		  // A one-hour timer that ticks each second and counts elapsed time in sec and min instead
		  // of using the remaining millis; after 61 ticks the label reads "01:01".
		  mCountDownTimer = new CountDownTimer(60*60*1000,1000) {
		            @Override

		            public void onTick(long millisUntilFinished) {

		                sec++;
		                if(sec>=60){
		                	min = min+1;
		                	sec = 0;
		                }

		                String txt = ((min<10)?"0"+min:min)+":"+((sec<10)?"0"+sec:sec);
		                	
		                txtTimer.setText(String.valueOf(txt));

		            }

		            @Override
		            public void onFinish() {

		            }

		        };
		
		if(extras.getString("message")!=null && extras.getString("message").length()>0){
			// Online the room was joined above; offline none was, so the message is not sent, shown or stored.
			if(cd.isConnectingToInternet()){
				// Sends the message passed in the extras as soon as the room is joined, then shows
				// and stores it like a typed one.
				try {
					room.sendMessage(extras.getString("message"));
				} catch (XMPPException e1) {
					e1.printStackTrace();
				}
				mListMessages.add(new MessageText(from,String.valueOf(channelid),extras.getString("message").toString(), false,originalFormat.format(new Date()),"OK"));
				localstoragehandler.insert(String.valueOf(uid),String.valueOf(channelid),extras.getString("message").toString(),from,"OK",originalFormat.format(new Date()));
				mMessagesListAdapter.notifyDataSetChanged();
				mMessagesListView.setSelection(mMessagesListAdapter.getCount()-1);
				localstoragehandler.addRoom(new Room(channelid,tvname,desc,logo.toString(),extras.getString("message"),originalFormat.format(new Date()),type,Integer.parseInt(cost),uid,1,0),1);
				
				
			}else{
				Utils.toastMsg(getApplicationContext(), "Please connect Internet");
			}
		}
	}
	
	int sec = 0;
	int min = 0;
	
	/**
	 * Swaps the input row for the slide-to-cancel hint while recording, and back again afterwards.
	 */
	public void showVoice(boolean show){
		if(show){
			laySlide.setVisibility(View.VISIBLE);
			btnMedia.setVisibility(View.GONE);
			emoticonsButton.setVisibility(View.GONE);
			mInputField.setVisibility(View.GONE);
			
		}else{
			laySlide.setVisibility(View.GONE);
			btnMedia.setVisibility(View.VISIBLE);
			emoticonsButton.setVisibility(View.VISIBLE);
			mInputField.setVisibility(View.VISIBLE);
			
		}
		// Applied last so non-admins never see the media button, whatever show is.
		if(attach==0){
			btnMedia.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Alpha of the red slide hint; each move lowers it by 1, so about 200 moves cancel the
	 * recording.
	 */
	int alpha = 200;
	CountDownTimer mCountDownTimer;
	/**
	 * Press-and-hold recording: ACTION_DOWN starts recording when recorderIdle is true, and
	 * recorderIdle stays false while the recorder runs. ACTION_UP stops and keeps the clip;
	 * sliding left far enough discards it.
	 */
	public final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
              
            	Log.d("","onTouch entered" );
            	float x = event.getX();
                float y = event.getY();
            	
                        // On release the timer stops first, so the duration check below sees the
                        // final sec and min values.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                    	Log.d("","ACTION_UP" );
                        mCountDownTimer.cancel();
        	        	
        	        	if(!recorderIdle){
        	        		
        	        		try {
                                // MediaRecorder.stop throws a RuntimeException when no valid data
                                // was recorded, for example on a very short press; that partial
                                // file is deleted.
                                mediarecorder.stop();
                            }catch (RuntimeException stopException) {
                            	File file = new File(imgPath);
                                file.delete();
                            } finally{
                            mediarecorder.reset();
                            mediarecorder.release();
                            mediarecorder = null;
                            
                            alpha = 200;
                            }
        	        		       
        
        	        	}
        	        		
        	        		// Only clips that ran past one timer tick are sent; shorter taps are
        	        		// dropped. sec restarts at 0 each minute, so min counts too.
        	        		if((min>0 || sec>1) && !recorderIdle){
        	        		// Adds the clip as a sent media row and stores it with lowercase "ok",
        	        		// then updates the room summary with "Audio" and uploads using the
        	        		// 1-based position of the new row.
        	        		mListMessages.add(new MessageText(from, Utils.gettalkNameSlash(username), imgPath, true,originalFormat.format(new Date()),"ok",true));
        	        		localstoragehandler.insert(String.valueOf(uid),String.valueOf(channelid),imgPath,from,"ok",originalFormat.format(new Date()));
        	        		mMessagesListAdapter.notifyDataSetChanged();
        	        		mMessagesListView.setSelection(mMessagesListAdapter.getCount()-1);
        	        		localstoragehandler.addRoom(new Room(channelid,tvname,desc,logo.toString(),"Audio",originalFormat.format(new Date()),type,Integer.parseInt(cost),uid,1,0),1);
        	        		startUpload(mListMessages.size(),imgPath);
        	        		System.out.println(httpPath);
        	        		}
        	        		
        	        		// Reset on every release so the next recording counts from 00:00.
        	        		sec = 0;
        	        		min = 0;
        	        	
        	        	showVoice(false);
        	        	
        	        	recorderIdle = true;
        	        	alpha = 200;
        	        	
                        return true;

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	
                	if(flagPos){
                		flagPos = false;
                		txtpos	  = txtSlide.getX();
                	}
                	
                		// Only starts a recorder when none runs. Offline, it returns false, so the
                		// press is not consumed and nothing is recorded.
                		if(recorderIdle) {
                			
                			if(cd.isConnectingToInternet()){
							}else{
								Utils.toastMsg(getApplicationContext(), "Please connect Internet");
								return false;
							}
                		mCountDownTimer.start();
                		
                		mediarecorder = new MediaRecorder();
                		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                		
                		// cacheDir is only reassigned when external storage is mounted; otherwise
                		// it keeps whatever value it held before.
                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                            cacheDir = new File(Environment.getExternalStorageDirectory(),"MediaChat Audios");
                		}
                		
                		if(!cacheDir.exists()){
                	        	cacheDir.mkdirs();
                	        }
                		 
                	     String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                		// The file name comes from the current time, such as ".../MediaChat
                		// Audios/<yyyyMMdd-HHmmss>.aac", in a 3GPP container with the AAC encoder.
                		imgPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"MediaChat Audios" + File.separator+timeStamp+".aac";
                		
                		mediarecorder.setOutputFile(imgPath); 
                		try {
                			mediarecorder.prepare();
                			mediarecorder.start();
                			// Cleared only after start succeeds; on failure the recorder is
                			// released and recorderIdle stays true, so ACTION_UP will not call
                			// stop on it.
                			recorderIdle = false;
                		} catch (IllegalStateException e) {
                			e.printStackTrace();
                			mediarecorder.release();
                		} catch (IOException e) {
                			e.printStackTrace();
                			mediarecorder.release();
                		}
                	}
    	        
                	// Shows the slide hint once per press and offsets it 100 pixels right of its
                	// saved start.
                	if(laySlide.getVisibility()==View.GONE){
                		System.out.println("txtpos "+txtpos);
                		showVoice(true);
                        
                		txtSlide.setX(txtpos+100);
                        
                	}
                	Log.d("","ACTION_DOWN X:"+x+"Y : "+y);
                
                   	return true;
                   
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                	
                	Log.d("","ACTION_CANCEL X:"+x+"Y : "+y);
                	return false;
                } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                	
            		// wd is only logged.
            		int wd = width/255;
            		alpha--;
            		int xPos = (int)x;
                	Log.d("","ACTION_DOWN X:"+x+"Y : "+y+"Alpha "+alpha+"divi "+wd+"distance"+(width+xPos));
            		txtSlide.setTextColor(Color.argb(alpha, 255, 0, 0));
            		txtSlide.setX(xPos+50);
            		
                    // x is relative to the button and goes negative as the finger moves left. With
                    // a width of 1080, x = -850 gives 230 < 250 and cancels; fading alpha to 0
                    // also cancels.
                    if (alpha <= 0 || (width+xPos)<250) {
                    	
                    	System.out.println("dispatching");
                    	showVoice(false);
                    	chat_send_voice.setOnTouchListener(mOnTouchListener);
                    	
                	        	// sliding away cancels the recording, so the file is always discarded
                	        	if(!recorderIdle && mediarecorder != null){
                			        	// The cancelled clip is stopped, released and deleted
                			        	// whether or not stop throws.
                			        	try {
                			                mediarecorder.stop();
                			            }catch (RuntimeException stopException) {
                			            } finally{
                			            mediarecorder.reset();
                			            mediarecorder.release();
                			            mediarecorder = null;
                			            File file = new File(imgPath);
                			            file.delete();
                			            alpha = 200;
                			            }
                			       
                                }
                	        	
                	        	// The timer keeps running until ACTION_UP cancels it and zeroes
                	        	// sec and min; since recorderIdle is now true, that release sends
                	        	// nothing.
                	        	recorderIdle = true;
                        
                    }else{
                    	// Moves that do not cancel are consumed, so the list does not scroll while
                    	// recording.
                    	return true;
                    }
                    
               
                }
             
                return false;
        }

	};
	
	/**
	 * Seeds the keyboard height from a resource so the popup has a size before the keyboard is
	 * measured. enablePopUpView must run before the listeners that call popupWindow.
	 */
	public void setupEmotions(){
		
		changeKeyboardHeight((int) getResources().getDimension(R.dimen.keyboard_height));
		emoticonsButton = (ImageView)findViewById(R.id.emoticons_button);
		emoticonsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {

					popupWindow.setHeight(keyboardHeight);

					// When the keyboard is up the popup covers it; otherwise the cover view
					// reserves the same height under the input.
					if(isKeyBoardVisible){
						emoticonsCover.setVisibility(LinearLayout.GONE);
					}else{
						emoticonsCover.setVisibility(LinearLayout.VISIBLE);
					}
					popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
				}

				else{
						popupWindow.dismiss();
				}
			}
		});
		
	
		enablePopUpView();
		checkKeyboardHeight(parentLayout);
		enableFooterView();
		
		// Touching the list closes the popup and returns false so the list still scrolls.
		mMessagesListView.setOnTouchListener(new View.OnTouchListener() {

	        public boolean onTouch(View v, MotionEvent event) {
	            if(popupWindow.isShowing()){
	            	popupWindow.dismiss();
	            }
	            return false;
	        }
	    });
	    
		
	}
 
/**
 * Adds an older page from dbCursor (offset start). Each row is inserted at index 0, which reverses
 * the cursor order, to match bindData's walk from the last row to the first. msgcount counts every
 * row read, including the ones skipped.
 */
public void bindDataLoad(){
	
	if(dbCursor.getCount()>0){
		int rs_count = 0;
		
		dbCursor.moveToFirst();
		
		while(!dbCursor.isAfterLast() && rs_count<dbCursor.getCount()){
			rs_count++;
			msgcount++;
			
			try {
				// older pages only bring back the plain text messages
				if(dbCursor.getString(5).contains("OK")){
					mListMessages.add(0, new MessageText(dbCursor.getString(4), username, dbCursor.getString(3).toString(), false,dbCursor.getString(6),dbCursor.getString(5)));
				}
			} catch (Exception e) {
					e.printStackTrace();
			}
			dbCursor.moveToNext();//never put it after the end of while
		}
		
		mMessagesListAdapter.notifyDataSetChanged();
		System.out.println("pos"+start);
	
		mMessagesListView.setSelection(mMessagesListAdapter.getCount()-1);
	}
	// Once shown, the load row is not hidden again here, even after the last page.
	if(totalrecords>msgcount){
		layLoad.setVisibility(View.VISIBLE);
	}
}
public void bindData(){
	
	System.out.println("bind data");
	// a reload starts again from the newest page
	mListMessages.clear();
	// Page 0 is the newest page; rows are walked from last to first and appended.
	start = 0;
	msgcount = 0;
	dbCursor = localstoragehandler.get(String.valueOf(uid),String.valueOf(channelid),0);
	
	if (dbCursor.getCount() > 0) {
			int rs_count = 0;
			
			dbCursor.moveToLast();
			
			while(!dbCursor.isBeforeFirst() && rs_count<dbCursor.getCount()){
				rs_count++;
				msgcount++;
				
				try {
					
					// Media rows are stored with lowercase "ok", so contains("OK") is false and
					// they get true here, while typed rows stored with "OK" get false.
					boolean isError = !dbCursor.getString(5).contains("OK");
					mListMessages.add(new MessageText(dbCursor.getString(4), username, dbCursor.getString(3).toString(), isError,dbCursor.getString(6),dbCursor.getString(5)));
				} catch (Exception e) {
						e.printStackTrace();
				}
				dbCursor.moveToPrevious();//never put it after the end of while
			}
			
			dbCursor.moveToFirst();
			try{
				// Column 6 holds the timestamp in originalFormat; a parse failure leaves
				// lastMsgDate unchanged.
				lastMsgDate = originalFormat.parse(dbCursor.getString(6));
			}catch(ParseException e){
				e.printStackTrace();
			}
			mMessagesListAdapter.notifyDataSetChanged();
	}
	
	if(totalrecords>msgcount){
		layLoad.setVisibility(View.VISIBLE);
	}
}

/**
 * Tapping the input closes the emoticon popup so the keyboard can take its place.
 */
private void enableFooterView() {
    EditText editText = (EditText) findViewById(R.id.chat_input);
    editText.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }
    });
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	try{
    // While the popup shows, any key only dismisses it and the key is not passed on.
    if (popupWindow.isShowing()) {
        popupWindow.dismiss();
        return false;
    } else {
        return super.onKeyDown(keyCode, event);
    }
	}catch(Exception e){
		// no popup (onCreate returned before making it): the key works as usual
		return super.onKeyDown(keyCode, event);
	}
}
int previousHeightDiffrence = 0 ;
/**
 * Watches every layout pass and estimates the keyboard height as root height minus visible bottom.
 * For example, 1920 - 1100 = 820 > 100 marks the keyboard visible and resizes the cover to 820.
 */
private void checkKeyboardHeight(final View parentLayout) {

	parentLayout.getViewTreeObserver()
		.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom);
				
				// A drop of more than 50 pixels from the last pass closes the popup.
				int diff = previousHeightDiffrence - heightDifference;

			    if (diff > 50) { // keyboard went down
			        popupWindow.dismiss();
			    }

			    previousHeightDiffrence = heightDifference;
				
				if (heightDifference > 100) { 

					isKeyBoardVisible = true;
					changeKeyboardHeight(heightDifference);

				} else {

					isKeyBoardVisible = false;

				}
			}
		});
}

/**
 * Heights of 100 or less are ignored, so a closed keyboard never shrinks the stored height.
 */
private void changeKeyboardHeight(int height) {

	if (height > 100) {
		keyboardHeight = height;	
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
		emoticonsCover.setLayoutParams(params);
	}
}

private void enablePopUpView(){

	ViewPager pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
	// Keeps up to three pages on each side of the current one alive while paging emoticons.
	pager.setOffscreenPageLimit(3);
	
	emoticons =  Utils.getSmiley();
	
	// For emoticons
	EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this,emoticons, this);
	pager.setAdapter(adapter);
	// Not focusable, so the EditText keeps focus and the keyboard while the popup is shown.
	popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);
	
	ImageView imgBack = (ImageView)popUpView.findViewById(R.id.back);
	imgBack.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The back icon sends a soft-keyboard DEL key down to the input, which removes one
			// character before the cursor.
			KeyEvent event = new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL,0,0,0,0,KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			mInputField.dispatchKeyEvent(event);
		}
	});
	
	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// Hiding the cover on every dismiss returns the space reserved under the input.
			emoticonsCover.setVisibility(LinearLayout.GONE);
		}
	});
}

/**
 * Inserts the emoticon's spannable at the selection start rather than appending it.
 */
@Override
public void keyClickedIndex(final String key) {

	Spannable wiredSpannable = Utils.getSmiledText(this,key,emoticons);
	int cursorPosition = mInputField.getSelectionStart();
	mInputField.getText().insert(cursorPosition, wiredSpannable);
}

/**
 * Opens the channel detail screen with this room's values; "p" is always sent as "0", not cost.
 */
public void showDetail(){
	try{
	Intent i = new Intent(this,ChannelDetail.class);
	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	System.out.println("chidshowdetail"+channelid);
	i.putExtra("channelid",String.valueOf(channelid));
	i.putExtra("tvname",tvname);
	i.putExtra("d",desc);
	i.putExtra("i", logo);
	i.putExtra("p", "0");
	i.putExtra("t", type);
	startActivity(i);	
	}catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Adds a single overflow item with id 14, which onOptionsItemSelected handles.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	menu.add(0, 14, 14, "Leave this Room").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	
	return super.onCreateOptionsMenu(menu);
    }
@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	Log.d("1home","1home"+String.valueOf(item.getItemId()));
	switch (item.getItemId()) {
		
		// Follows the same leave path as typing "exit", without sending any message.
		case 14:
			try{
				room.leave();
				}catch (Exception e) {
				}
			
			System.out.println("Before::"+mSharedPreferencesChannels.getString(tvname.replaceAll("\\s+",""), "BeforeSpace"));
			System.out.println("Before"+mSharedPreferencesChannels.getString(tvname, "Before"));
			SharedPreferences.Editor edit = mSharedPreferencesChannels.edit();
			edit.putString(tvname.replaceAll("\\s+",""), "0");		
			edit.putString(tvname, "0");
			edit.commit();
			System.out.println("After"+mSharedPreferencesChannels.getString(tvname, "AfterSpace"));
			System.out.println("After"+mSharedPreferencesChannels.getString(tvname.replaceAll("\\s+",""), "After"));
			localstoragehandler.deleteRoom(channelid);
			Intent i = new Intent(getApplicationContext(),Chat.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
			
		default:
		    return super.onOptionsItemSelected(item);
		}

	}

private AlertDialog dialog=null;
/**
 * Builds the media chooser once and reuses it on every click. Item 0 opens the camera, which
 * writes to a timestamped ".jpg" under "MediaChat Images"; item 1 picks an image and item 2 picks
 * a video.
 */
private void setupMedia(){
	String[] items = { "Take from camera", "Select Picture", "Select Video" };
    
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, items);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Select Media");
    builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
        public void onClick( DialogInterface dialog, int item ) {
          if ( item == 0 ) {
        	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    	            cacheDir = new File(Environment.getExternalStorageDirectory(),"MediaChat Images");
				}
				
				if(!cacheDir.exists()){
			        	cacheDir.mkdirs();
			        }
				 
			     String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
				imgPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"MediaChat Images" + File.separator+timeStamp+".jpg";
                
        		mImageCaptureUri = Uri.fromFile(new File(imgPath));
				System.out.println("path"+mImageCaptureUri.getPath());
				
                // The camera writes the photo to imgPath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
               
                      
                try {
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, PICK_FROM_CAMERA);
                }catch ( ActivityNotFoundException e ) {
                	 e.printStackTrace();
                }
             } else if ( item == 1 ) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
            } else{
            	Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_VIDEO);
            }
          }
        } );
        dialog = builder.create();
        
        btnMedia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					dialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	
}

/**
 * Offline it returns before any dialog, leaving imgPath on disk. ".mp4" files are previewed by a
 * video thumbnail and others by their URI. Cancel deletes the file.
 */
public void popVerify(){
	
	if(!cd.isConnectingToInternet()){
		Utils.toastMsg(getApplicationContext(), "Please connect Internet");
		return;
	}
	
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	System.out.println("imgpath verify "+imgPath);
	ImageView imageView = new ImageView(this);
	imageView.setImageURI(Uri.parse(imgPath));
	
	if(imgPath.contains(".mp4")){
		imageView.setImageBitmap
		(ThumbnailUtils.createVideoThumbnail(imgPath, MediaStore.Video.Thumbnails.MINI_KIND));
	}else{
		imageView.setImageURI(Uri.parse(imgPath));
	}
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getDP(this,100),Utils.getDP(this,100));
	imageView.setLayoutParams(layoutParams);
	imageView.setPadding(30, 10, 0, 0);
	builder.setView(imageView);
	
	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        File file = new File(imgPath);
        boolean deleted = file.delete();
           System.out.println("deleted "+deleted);
        	dialog.cancel();
        }
    });
    builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	    // Send adds and stores the row with lowercase "ok", labels the summary by
            	    // extension (".mp4" gives Video, ".aac" Audio, otherwise Image), and uploads
            	    // using the 1-based position of the new row.
            	    mListMessages.add(new MessageText(from, Utils.gettalkNameSlash(username), imgPath, true,originalFormat.format(new Date()),"ok",true));
             		localstoragehandler.insert(String.valueOf(uid),String.valueOf(channelid),imgPath,from,"ok",originalFormat.format(new Date()));
             		mMessagesListAdapter.notifyDataSetChanged();
             		mMessagesListView.setSelection(mMessagesListAdapter.getCount()-1);
             		String type = "Image";
             		if(imgPath.contains(".mp4")){
             			type = "Video";
             		}
             		else if(imgPath.contains(".aac")){
             			type = "Audio";
             		}
             		localstoragehandler.addRoom(new Room(channelid,tvname,desc,logo.toString(),type,originalFormat.format(new Date()),MessagingPublic.this.type,Integer.parseInt(cost),uid,1,0),1);
             		startUpload(mListMessages.size(),imgPath);
               }   
    });
    builder.show();
}

/*Uploading*/

public void startUpload(final int position,final String path){
	
	
	 // The worker thread only posts to the activity's handler, so the row lookup and the progress
	 // UI run on that handler's looper. The row is found at position minus the first visible
	 // position, because the header takes adapter slot 0.
	 Runnable runnable = new Runnable() {
         @Override
         public void run() {
        	 handler.post(new Runnable() {
                 @Override
                 public void run() {
  
                	 System.out.println("upload pos"+position); 
                	 View v = mMessagesListView.getChildAt(position  - mMessagesListView.getFirstVisiblePosition());
                	 TextView txtMsg = (TextView)v.findViewById(R.id.chatmessagetext);
                	 txtMsg.setText("uploading");
                	 ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
                	 progressBar.setVisibility(View.VISIBLE);
                   	 new UploadFileAsync().execute(String.valueOf(position),path);
                 }
             });
         }
     };
     new Thread(runnable).start();
}

private HttpClient client;

private Handler handler = new Handler();

/**
 * Posts the file at params[1] to url and reports a small JSON status string that onPostExecute
 * hands to statusWhenFinish with the row position from params[0].
 */
public class UploadFileAsync extends AsyncTask<String, Void, String>{
	String path;
	int position;
	String resServer;
	
	@Override
	protected void onPreExecute() {
			super.onPreExecute();
		}
	
	@Override
	protected String doInBackground(String... params) {
		position = Integer.parseInt(params[0]);
		try{
			 path = params[1];
			
			System.out.println("imgpath upload starting "+path);
					 
		    HttpParams httpParams = new BasicHttpParams();
		    // 10,000,000 ms, about 2.8 hours, for both the connect and socket timeouts.
		    int timeoutConnection = 10000000;
		    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		    int timeoutSocket = 10000000;
		    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		    client = new DefaultHttpClient(httpParams);
		    
			HttpPost post = new HttpPost(url);
			MultipartEntity entity = new MyMultipartEntity(new MyMultipartEntity.ProgressListener(){
				
				@Override
				public void transferred(long num) {
					Log.d("DEBUG", num + " - "+totalSize);
		
				}
			});
			
			String filename = path.substring(path.lastIndexOf("/")+1, path.length());
			
	        File file = new File(path.replace(filename, ""), filename);
			// The main file is always sent as "file1" and labelled image/jpeg, whatever its real
			// type.
			FileBody sendfile = new FileBody(file, "image/jpeg");
			entity.addPart("file1", sendfile);
			
			// Videos also get a JPEG thumbnail at full quality, written to the cache dir with
			// ".mp4" replaced by ".jpg" and sent as "file2".
			if(filename.contains(".mp4")){
				
				String thumbName = filename.replace(".mp4",".jpg");
				System.out.println("i m attaching thumb "+thumbName);
				Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Images.Thumbnails.MINI_KIND);
				File myFile  = new File(context.getCacheDir(),thumbName);
	            myFile.createNewFile();
	            
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	            byte[] bitmapdata = bos.toByteArray();
	            FileOutputStream fos = new FileOutputStream(myFile);
	            fos.write(bitmapdata);
	            bos.close();
	            fos.close();
				
				
				FileBody sendfilesec = new FileBody(myFile, "image/jpeg");
				entity.addPart("file2", sendfilesec);
			}
		    totalSize = entity.getContentLength();
		    post.setEntity(entity);

		    HttpResponse response = client.execute(post);

		    int statusCode = response.getStatusLine().getStatusCode();
		    
		    // Only an HTTP 200 counts as success; the server's body is just logged, and a fixed
		    // JSON string with StatusID "1" or "0" is returned.
		    if (statusCode == HttpStatus.SC_OK) {
		        // Server response
		        Log.d("DEBUG", EntityUtils.toString(response.getEntity()));
		        return "{\"StatusID\":\"1\",\"Error\":\"\"}";
		    } else {
		        Log.d("DEBUG", "HTTP Fail, Response Code: " + statusCode);
		        return "{\"StatusID\":\"0\",\"Error\":\"Fail\"}";
		    }

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return "{\"StatusID\":\"0\",\"Error\":\"Fail\"}";
			    } 
				catch (IOException e) {
				e.printStackTrace();
				return "{\"StatusID\":\"0\",\"Error\":\"Fail\"}";
			    }
	}
	

	@Override
	protected void onPostExecute(String result) {
			// defpath is "" here, so statusWhenFinish treats this as a new upload and posts the
			// link once StatusID is not "0".
			MessagingPublic.statusWhenFinish(position,result,path,"",from,username);
	}
}

/**
 * Copies the whole file through NIO channels; a missing src returns quietly and leaves dst as it
 * was.
 */
private void copyFile(File src, File dst) throws IOException{
	
	if(!src.exists()){
		return;
	}
	FileChannel inChannel = new FileInputStream(src).getChannel();
    FileChannel outChannel = new FileOutputStream(dst).getChannel();
    
    if(outChannel!=null && inChannel!=null){
    	outChannel.transferFrom(inChannel, 0, inChannel.size());
    }
    if (inChannel != null)
        inChannel.close();
    if (outChannel != null)
        outChannel.close();
}
/**
 * Ignores results when the user is blocked or the result is not OK. A camera photo goes on to
 * Utils.doCrop, and the crop result opens popVerify on imgPath.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	System.out.println("-1-"+requestCode);
		if(mSharedPreferences.getString("block","0").equals("1")){
			return;
		}
	    if ( resultCode != RESULT_OK ){
			return;
	    }
	                
	    switch(requestCode){
		    case PICK_FROM_CAMERA:
		        Utils.doCrop(getApplicationContext(),mImageCaptureUri, this);
		        break;
		
		    case CROP_FROM_CAMERA:
			        Bundle extras = data.getExtras();
			        extras.getParcelable("data");
			        
			        Log.d("file",mImageCaptureUri.getPath());
			        
			        popVerify();
			
			        break;
			        
		    case PICK_VIDEO:
		    	
		    case PICK_FROM_FILE:
		        
			mImageCaptureUri = data.getData();
			Log.d("file3",mImageCaptureUri.getPath());
			
			String format = ".jpg";
			
			// Videos are saved as ".mp4" under "MediaChat Videos", images as ".jpg" under
			// "MediaChat Images".
			if(requestCode == PICK_VIDEO){
				format = ".mp4";
			}
				
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	            cacheDir = new File(Environment.getExternalStorageDirectory(),"MediaChat "+(requestCode==PICK_VIDEO?"Videos":"Images"));
			}
			
			if(!cacheDir.exists()){
		        	cacheDir.mkdirs();
		        }
			    String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
				imgPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"MediaChat "+(requestCode==PICK_VIDEO?"Videos":"Images") + File.separator+timeStamp+format;
				
				System.out.println(imgPath);
				File output = new File(imgPath);
			        // If a file with this name already exists, for example two picks in the same
			        // second, nothing is copied and no dialog opens.
			        if (!output.exists()) {
			            try {
			                output.createNewFile();
			                if(data.getData()!=null){
			                	
			                	// RealPathUtil also reads a document provider's URI, which has no data-column path.
			                	copyFile(new File(RealPathUtil.getRealPath(MessagingPublic.this, data.getData())), output);
			                	 
			                System.out.println("File size"+output.length());
			                
			                // Copies over 9,500,000 bytes are deleted with a toast; a
			                // 10,000,000-byte video is refused.
			                if(output.length()>9500000){
			                	Utils.toastMsg(context, "Maximum allowed file size 9.5MB");
			                	output.delete();
			                	return;
			                	
			                }
			                }
			                
			                popVerify();
			                
			            } catch (IOException e) {
			                e.printStackTrace();
			            }
			        }
		        
		        break;
	    }
	}

/**
 * Returns the DATA column of the first row the content URI yields.
 */
private String getRealPathFromURI(Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
}

/**
 * Unregistering here means messages for this room raise no list updates while the screen is
 * paused.
 */
@Override
protected void onPause() {
	newinstance = false;
	if(receiverRegistered){
		receiverRegistered = false;
		unregisterReceiver(mHandleMessageReceiver);
	}
	super.onPause();
	
}

/**
 * Refreshes the list, reloads from storage when resuming an existing instance, clears notification
 * 0, and registers the receiver again if onPause removed it.
 */
@Override
protected void onResume() {	
	System.out.println("onresum chat"+newinstance);
	super.onResume();	
	
	mMessagesListAdapter.notifyDataSetChanged();
	
	if(!newinstance){
		System.out.println("onresum chat not new isntace"+newinstance);
		bindData();
		localstoragehandler.addRoom(new Room(channelid,1,0),0);
	}
	
	NotificationManager notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
	notifiManager.cancel(0);
	
	
	if(!receiverRegistered){
		if(mHandleMessageReceiver!=null)ContextCompat.registerReceiver(this, mHandleMessageReceiver, new IntentFilter("gettingChatMessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
		receiverRegistered = true;
	}
	
}

@Override
protected void onStop() {
	
	super.onStop();
}

}
