/*
 * Base activity for the app's screens. It sets up shared preferences, locale, local storage and an
 * overflow menu on creation, starts a background XMPPService for signed-in users, and refreshes
 * the stored channel list from a web service at most on a time threshold. It builds a common
 * options menu whose credit label can later be replaced by updateBalance through the static menu
 * reference. It also routes menu and image clicks to other screens, and runs a compose dialog
 * whose shortcode lookup in composeMessage opens a messaging screen for the matched channel.
 */
package com.Smart.dream;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.Smart.dream.push.AlertDialogManager;
import com.Smart.dream.helper.JSONParser;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.service.XMPPService;
import com.Smart.dream.tools.LocalStorageHandler;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.Utils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Application context assigned in onCreate; composeMessage and the compose dialog use it for
     * toasts and intents.
     */
    Context context;
    public String crnt = "";
    AlertDialogManager alert = new AlertDialogManager();
    static ConnectionDetector cd;
    JSONArray channels = null;
    String message ="";
    String data="";
    /**
     * Static and shared by every subclass instance; each onCreate reassigns it, so updateRooms and
     * updateBalance only work after some activity has been created.
     */
    static SharedPreferences mSharedPreferences;
    /**
     * Menu last built by onCreateOptionsMenu; updateBalance edits it in place, so it must be set
     * before that task finishes.
     */
    static Menu menu;
    private ProgressDialog pDialog;
    /**
     * Shared format for the "lastupdate" preference, used both to write the stamp and to parse it
     * back, so both sides agree to the second.
     */
    static DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * Recreated on each onCreate; the download thread in updateRooms writes rooms through
	 * whichever instance is current when it runs.
	 */
	private static LocalStorageHandler localstoragehandler;

    /**
     * Checks connectivity, then decides from stored counters and the last update stamp whether to
     * download the channel list. If so, it does the download on a new thread that saves each
     * channel as a Room. Parse errors on the stamp are printed and skip the refresh.
     */
    public static void updateRooms(Context context)
	{
		cd = new ConnectionDetector(context);
		
		if(cd.isConnectingToInternet())
		{
			//compare currentime with the time last updated.
			Date dt = new Date();
			// Date is lenient, so hour -1 rolls back to 23:00 of the previous day; this default
			// makes a first run look long overdue.
			dt.setHours(-1);
			 // With no saved stamp, the default from the previous evening is used instead.
			 String lastupdate = mSharedPreferences.getString("lastupdate", originalFormat.format(dt).toString());
			 int uid = 0;
			 try 
								{
									Date date1 = originalFormat.parse(lastupdate);
								    // Formatting and parsing now again drops the milliseconds, so
								    // both dates have the same precision before Utils.minutesDiff
								    // compares them.
								    Date date2 = originalFormat.parse(originalFormat.format(new Date()));
								    int dtcompare = Utils.minutesDiff(date1,date2);
								    int newuserc = mSharedPreferences.getInt("newuserc", 0);
								     uid = mSharedPreferences.getInt("uid", 0);
								    int nuser = mSharedPreferences.getInt("nuser", 0);
								    System.out.println("dtcompare Abstract "+dtcompare+";;  newuserc:"+String.valueOf(newuserc)+"-nser-"+String.valueOf(nuser));
								    // Example: nuser=1, uid=57, newuserc=0, dtcompare=5 takes the
								    // third clause and refreshes; after the thread stores
								    // newuserc=57, the same user waits until dtcompare reaches 20.
								    if(  nuser==0 ||  (dtcompare>=20  )||  ( uid>0 &&  newuserc == 0  && dtcompare>=2   )) // for registered but first time use
								    {
								    	System.out.println("Abstract insider if1");
								    	Thread thread = new Thread()
								    	  { 
								    	      @Override 
								    	      public void run() 
								    	      {
								    	    	  System.out.println("Abstract  insider if2");
								    	    	  
								    	    	  
										    //first ensure user registration then upddate
											int uid = mSharedPreferences.getInt("uid", 0);
											int newuserc1 = mSharedPreferences.getInt("newuserc", 0);
											// The thread records that a refresh happened (nuser=1)
											// and copies uid into newuserc, or 0 when not
											// registered, so the third clause above fires only
											// once per registration.
											SharedPreferences.Editor editor = mSharedPreferences.edit();

											editor.putInt("nuser", 1);
											// this means that user has registered and it is the first time to use the app.
											if(uid>0)
										    {
												System.out.println("Abstract  insider if3"+String.valueOf(uid));
										    	editor.putInt("newuserc", uid);
												editor.commit();
										    }
											else
											{
												editor.putInt("newuserc", 0);
												editor.commit();
											}
											int newuserc2 = mSharedPreferences.getInt("newuserc", 0);
											System.out.println("Abstract  inside if4"+String.valueOf(newuserc2));
											
											 // u2 carries newuserc read before this thread wrote
											 // it, u3 the value after; on a first registered run
											 // with uid 57 that is u2=0, u3=57.
											 List<NameValuePair> params = new ArrayList<NameValuePair>();
									            // url , POST and parameters
									            params.add(new BasicNameValuePair("profile_id", ""));
									            params.add(new BasicNameValuePair("start", "0"));
									            params.add(new BasicNameValuePair("s", ""));
									            params.add(new BasicNameValuePair("u", String.valueOf(uid)));
									            params.add(new BasicNameValuePair("u2", String.valueOf(newuserc1)));
									            params.add(new BasicNameValuePair("u3", String.valueOf(newuserc2)));
									            // The app id here comes from resources, while the
									            // URL below also carries its own u3 and app values.
									            params.add(new BasicNameValuePair("app", context.getResources().getString(R.string.app)));

									            try {
									                Thread.sleep(0);
									                JSONParser jParser = new JSONParser();
									                String json = jParser.makeHttpRequest("https://service.example/api/getallchannelscost.aspx?u3=" + String.valueOf(uid) + "&app=4","POST", params);
									                if (json != null) {
									                    try {
									                        JSONArray jsonArray = new JSONArray(json);
									                        System.out.println("new balance " + jsonArray.length());
									                        // Each array element must carry id, channel,
									                        // description, image, typeId and cost. A missing key
									                        // throws JSONException, which stops the loop with
									                        // earlier rooms kept. A non-numeric id or cost
									                        // throws NumberFormatException, which is not caught
									                        // here.
									                        for (int j = 0; j < jsonArray.length(); j++) {
									                            JSONObject data = jsonArray.getJSONObject(j);
									                            System.out.println("new balance " + data.getString("channel")+data.getString("image"));
									        					Room rm = new Room(Integer.parseInt(data.getString("id")),
									        							data.getString("channel"), data.getString("description"),
									        							"https://service.example/images/channels/"+ data.getString("image"), "", 
									        							"", data.getString("typeId"),Integer.parseInt(data.getString("cost")),0,1,0);
									        					// Each parsed channel is handed to local storage
									        					// with the constant 4 as the second argument.
									        					localstoragehandler.addRoom(rm,4);
									        					
									                        }
									                    } catch (JSONException e) {
									                        e.printStackTrace();
									                    }
									                }
									            } catch (InterruptedException e) {
									                e.printStackTrace();
									            }
											
								    	      } 
								    	      
								    	  }; 
								    	 // The stamp below is written on the calling thread right
								    	 // after start, not after the download, so a failed
								    	 // download still resets the threshold.
								    	 thread.start(); 
								    	//add last update
											SharedPreferences.Editor editor = mSharedPreferences.edit();
											editor.putString("lastupdate", originalFormat.format(new Date()));
											editor.commit();
								    }
								} catch (ParseException e) {
									e.printStackTrace();
								}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Preferences must be assigned before updateRooms and the service check read them.
        mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		context = getApplicationContext();

		getOverflowMenu();
		// Created before updateRooms so the download thread has a handler to write to.
		localstoragehandler = new LocalStorageHandler(getApplicationContext());

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
		}
		
      // The "lang" preference, defaulting to "ar", becomes the process default locale and updates
      // the application resources' configuration.
      Locale locale = new Locale(String.valueOf(mSharedPreferences.getString("lang","ar")));
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      context.getApplicationContext().getResources().updateConfiguration(config, null);


		// Runs on every activity creation; the thresholds inside updateRooms decide whether a
		// download actually happens.
		updateRooms(getApplicationContext());
		//start service
		if(!isMyServiceRunning() && mSharedPreferences.getInt("uid", 0)!=0)
		{
			// Only started for a stored non-zero uid and when no running service has XMPPService's
			// class name.
			startService(new Intent(this, XMPPService.class));
		}
	}


	/**
	 * Scans running services reported by ActivityManager for one whose class name equals
	 * XMPPService's.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (XMPPService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clearing the private sHasPermanentMenuKey flag by reflection makes the action bar
			// show the overflow button even on devices with a hardware menu key; any failure is
			// printed and ignored.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Initiate the options menu common to all activities
	 * 
	 * @param menu - the menu to add items too
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		//get credits
        String creditstr =mSharedPreferences.getString("credit","0");
        System.out.println("credits : " +creditstr);

            MenuItem mi;
		// Item ids 1 to 7 and 9 match the cases in onOptionsItemSelected. Id 3 is the credit label. It
		// has no case, and updateBalance replaces it.
		mi = menu.add(0, 1, 2, getString(R.string.addfunds));
		mi.setIcon(R.drawable.points);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Title is the raw "credit" preference text, "0" if never stored.
		mi = menu.add(0, 3, 3, creditstr);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 2, 9, getString(R.string.Settings)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 4, 4, getString(R.string.Services)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 5, 5, getString(R.string.Wall)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 6, 6, getString(R.string.Favorite)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 7, 7, getString(R.string.Credits)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 9, 8, getString(R.string.ComposeMessage)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		// Kept in a static field so the static updateBalance task can swap the credit label later.
		AbstractActivity.menu = menu;
		
		return super.onCreateOptionsMenu(menu);
		
	}
	
	/**
	 * Options Menu Select handler. 
	 * 
	 * @param item - used to determine which option was selected. 
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		Intent launcher;
		//if the selected item was the app icon then go back
		Log.d("1home", "1home" + String.valueOf(item.getItemId()));
		// Each case launches its screen with CLEAR_TOP and SINGLE_TOP, reusing an existing
		// instance in the task instead of stacking a new one.
		switch(item.getItemId())
		{
			//go back
		case android.R.id.home:
					// The action bar up arrow enabled in onCreate arrives as android.R.id.home and
					// behaves as back.
					onBackPressed();
				return true;

		case 2:
			launcher = new Intent(getApplicationContext(),Settings.class);
			launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launcher);
			return true;
		// Ids 1 and 7 both open AddFunds.
		case 1:
			launcher = new Intent(getApplicationContext(),AddFunds.class);
			launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launcher);
			return true;
		case 4:
			launcher = new Intent(getApplicationContext(),Channels.class);
			launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launcher);
			return true;
		case 5:
			launcher = new Intent(getApplicationContext(),Wall.class);
			launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launcher);
			return true;
		case 6:
			launcher = new Intent(getApplicationContext(),Chat.class);
			launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launcher);
			return true;
		case 7:
			launcher = new Intent(getApplicationContext(),AddFunds.class);
			launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launcher);
			return true;
		// Opens Messaging on a fixed channel 152 with preset name, image, price "0" and type "6",
		// with no lookup.
		case 8:
			launcher = new Intent(getApplicationContext(),Messaging.class);

			launcher.putExtra("channelid","152");
			launcher.putExtra("tvname", "Dreams Support" );
			launcher.putExtra("d", "");
			launcher.putExtra("i", "https://service.example/images/Channels/Picture9070.png");
			launcher.putExtra("p", "0");
			launcher.putExtra("type", "6");

			launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launcher);

			return true;
		case 9:
			// Inflated once per selection; the click handler below reads its fields from this same
			// view.
			final View compose = View.inflate(this, R.layout.compose, null);
			if (!isFinishing()) {
				// The builder's positive listener is empty; the real handler is attached after
				// show(), when getButton no longer returns null. Setting it on the button keeps
				// the dialog open on invalid input instead of dismissing it automatically.
				final AlertDialog dlg = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.ComposeMessage))
						.setIcon(android.R.drawable.ic_dialog_email)
						.setView(compose)
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dlg.show();
//Compose function
				Button b = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
				// Both fields must be non-blank after trimming; otherwise a toast asks for all
				// fields and the dialog stays open.
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						TextView txtShortCode = (TextView)compose.findViewById(R.id.txtShortcode);
						TextView txtMessage = (TextView)compose.findViewById(R.id.txtMessage);


						 // Stored in the instance field so composeMessage can pass it on as the
						 // "message" extra.
						 message= txtMessage.getText().toString();

						if (message.trim().length()>0 && txtShortCode.getText().toString().trim().length()>0){
							 new composeMessage().execute(txtShortCode.getText().toString());
								dlg.dismiss();
						}
						else
						{
							Utils.toastMsg(context,getResources().getString(R.string.allreq));
						}
					}
				});
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	
	}
	
	
	
	/**
	 * Call default onResume
	 */
	protected void onResume(){
		super.onResume();
	}
	
	
	
	public void onImgTVClick(View v){
		Log.d("1home", "1home licked");
		Intent intent = new Intent(getApplicationContext(),Channels.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);


	}
	public void onImgWallClick(View v){
		Log.d("1home", "1home tv clicked");
		Intent intent = new Intent(getApplicationContext(),Wall.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

	}
	public void onImgChatClick(View v){
		Log.d("1home", "1home tv clicked");
		Intent intent = new Intent(getApplicationContext(),Chat.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);


	}
	public void onImgBalanceClick(View v){
		Log.d("1home", "1home tv clicked");
		Intent intent = new Intent(getApplicationContext(),AddFunds.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);


	}
	/**
	 * Fetches the balance for the stored uid and, on the UI thread, saves the raw response as the
	 * "credit" preference and rebuilds the credit menu item. It needs mSharedPreferences and menu
	 * to be set first.
	 */
	static class updateBalance extends AsyncTask<String, String, String>{

		@Override
		public String doInBackground(String... sc){

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONParser jParser = new JSONParser();
			params.add(new BasicNameValuePair("u", String.valueOf(mSharedPreferences.getInt("uid", 0))));


			// The response body is returned unparsed, so whatever text the service sends becomes
			// the credit label.
			String json = jParser.makeHttpRequest("https://service.example/api/getbalance.aspx",
					"POST", params);


			if (json != null) {


				Log.d("json", json);
				System.out.println("new balance "+json);
				return json;
			}


			return null;


		}

		@Override
		public void onPostExecute(final String json) {
			System.out.println("new balance 2 "+json);
			//change down balance sharepref
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// The raw response is stored even when it is null; no parsing or validation is done.
			editor.putString("credit", json);

			editor.commit();

			String creditstr =mSharedPreferences.getString("credit","0");
			System.out.println("credits : " +creditstr);

			// The menu item is removed and re-added because only its title changes; id 3 keeps it
			// out of onOptionsItemSelected's cases.
			menu.removeItem(3);
			MenuItem mi;
			// Re-added with order 2, not the original 3, so its position among the always-shown
			// items can differ from a fresh menu.
			mi = menu.add(0, 3, 2, creditstr);
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);



		}


	}
	/**
	 * Invalidating makes the system call onCreateOptionsMenu again, which rebuilds every item
	 * including the credit label from preferences.
	 */
	static class VersionHelper {
		static void refreshActionBarMenu(Activity activity) {
			activity.invalidateOptionsMenu();
		}
	}

	/**
	 * Resolves a shortcode to a channel on a background thread, then opens the matching messaging
	 * screen with the typed message. It uses the activity's channels, message and pDialog fields.
	 */
	class composeMessage extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread show the progress dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
			pDialog = new ProgressDialog(AbstractActivity.this);
			pDialog.setMessage(getResources().getString(R.string.pleasewait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Looks up the channel for the given shortcode; returns null if none was found
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// url , POST and parameters
			params.add(new BasicNameValuePair("c", args[0]));
			// App id is sent as the literal "4" here, not from resources.
			params.add(new BasicNameValuePair("app", "4"));
			params.add(new BasicNameValuePair("u", String.valueOf(mSharedPreferences.getInt("uid", 0))));

			// getting JSON string from URL
			JSONParser jParser = new JSONParser();

			String json = jParser.makeHttpRequest("https://service.example/api/getchannelfromsc.aspx", "POST", params);

			try {
				if (json != null ) {
					Log.d("json", json);
					System.out.println(json.toString().trim().matches("NO"));
					// A trimmed body of exactly "NO" means no channel; anything else must parse as
					// a JSON array or the catch falls through to null.
					if (!json.toString().trim().equals("NO")) {
						// The parsed array is kept in the outer field for onPostExecute; ""
						// signals success.
						channels = new JSONArray(json);
						return "";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the dialog goes away on both the success and failure paths.
			pDialog.dismiss();
			if (result != null) {
				runOnUiThread(new Runnable() {
					public void run() {

						if (channels!=null)
						{
							try {
								// Only the first matching channel is used; an empty array throws
								// JSONException, which is printed and nothing opens.
								JSONObject c = channels.getJSONObject(0);
								Intent  launcher;
								// Service type "4" opens MessagingPublic; every other value opens
								// Messaging.
								if (c.getString("servicetype").toString().equals("4") ) {
									launcher = new Intent(context, MessagingPublic.class);
								} else {
									launcher = new Intent(context, Messaging.class);
								}
								launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								launcher.putExtra("channelid", c.getString("Id").toString());
								launcher.putExtra("tvname", c.getString("channel").toString());
								launcher.putExtra("d", c.getString("description").toString());
								launcher.putExtra("i", "https://service.example/images/channels/" + c.getString("image").toString());
								launcher.putExtra("p", c.getString("cost").toString());
								launcher.putExtra("type", c.getString("servicetype").toString());
								// The text typed in the compose dialog travels with the channel
								// details.
								launcher.putExtra("message",message);
								startActivity(launcher);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else
						{
							Utils.toastMsg(context,"Oops Something went wrong! Please try again later!");
						}

					}});}   else
			{
				// Shown for a null result, which covers a null response, a "NO" reply and a body
				// that fails to parse alike.
				Utils.toastMsg(context,"Shortcode does not Exist!");
			}

		}

	}

}
