/*
 * Base activity for the app's screens. On creation it loads the "MyPref" preferences, forces the
 * action-bar overflow menu and installs a custom action-bar view. It may then refresh the local
 * channel list from the server, and it starts XMPPService for a logged-in user. Static fields hold
 * the preferences, context and storage handler so that the static updateRooms and the static
 * updateBalance task can reach them, which means onCreate must run first. The options menu is kept
 * in a static field so that updateBalance can replace the credit item once the balance arrives.
 */
package com.Smart.dream;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.ActionBar;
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

abstract public class AbstractActivityCustom extends AppCompatActivity {

	public String crnt = "";
	static Context context;
	private static LocalStorageHandler localstoragehandler;

	AlertDialogManager alert = new AlertDialogManager();
	static ConnectionDetector cd;
	static SharedPreferences mSharedPreferences;

	/**
	 * Second-precision pattern used both to write the "lastupdate" stamp and to parse it back for
	 * comparison.
	 */
	static DateFormat originalFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	/**
	 * Refreshes the channel list when the stamp is at least 30 (by Utils.minutesDiff) old, or at
	 * least 2 when a user is logged in but "newuserc" still holds 0. It needs mSharedPreferences
	 * to be set by onCreate. The "lastupdate" stamp is written right after the worker thread
	 * starts, not after the fetch ends, so a failed fetch still waits out the next interval.
	 */
	static public void updateRooms(final Context context) {

		cd = new ConnectionDetector(context);
		if (cd.isConnectingToInternet()) {
			Date dateobj = new Date();
			// Hour -1 rolls back to 23:00 of the previous day, so when no "lastupdate" is stored
			// the default stamp is more than an hour in the past.
			dateobj.setHours(-1);

			String lastupdatestr = mSharedPreferences.getString("lastupdate",
					originalFormat.format(dateobj).toString());
			try {
				int dtcompare = Utils.minutesDiff(
						originalFormat.parse(lastupdatestr),
						originalFormat.parse(originalFormat.format(new Date())));
				int newuserc = mSharedPreferences.getInt("newuserc", 0);
				int uid = mSharedPreferences.getInt("uid", 0);

				System.out.println("dtcompare custom " + dtcompare
						+ ";;  newuserc:" + String.valueOf(newuserc));
				// Example: uid 42, newuserc 0 and a stamp 3 old takes the second branch; once
				// newuserc holds 42, the same user waits for the 30 threshold.
				if ((dtcompare >= 30) || (uid > 0 && newuserc == 0 && dtcompare >= 2)) {
					System.out.println("Abstract Custom insider if1");
					Thread t1 = new Thread() {
						@Override
						public void run() {
							System.out.println("Abstract Custom insider if2");
							int uid = mSharedPreferences.getInt("uid", 0);
							int olduserc = mSharedPreferences.getInt("newuserc",
									0);
							// The request is delayed by 15 seconds when a previous user id was
							// recorded, and is sent at once when "newuserc" was still 0.
							int sleepit = (olduserc == 0 ? 0 : 15000);
							// "newuserc" is set to the current uid before the request, so the
							// short retry condition no longer holds on later calls for a logged-in
							// user.
							if (uid > 0) {
								System.out.println("Abstract Custom insider if3"
										+ String.valueOf(uid));
								Editor editor = mSharedPreferences.edit();
								editor.putInt("newuserc", uid);
								editor.commit();
							} else {
								Editor editor = mSharedPreferences.edit();
								editor.putInt("newuserc", 0);
								editor.commit();
							}
							int newuserc = mSharedPreferences
									.getInt("newuserc", 0);
							System.out.println("Abstract Custom insider if4"
									+ String.valueOf(newuserc));
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("profile_id", ""));
							params.add(new BasicNameValuePair("start", "0"));
							params.add(new BasicNameValuePair("s", ""));

							params.add(new BasicNameValuePair("c", ""));
							// The server receives the current uid, the previously recorded id (u2)
							// and the newly recorded one (u3); for a logged-in user, u3 equals u.
							params.add(new BasicNameValuePair("u",
									String.valueOf(uid)));
							params.add(new BasicNameValuePair("u2", String
									.valueOf(olduserc)));
							params.add(new BasicNameValuePair("u3", String
									.valueOf(newuserc)));
							try {
								Thread.sleep(sleepit);
								JSONParser jParser = new JSONParser();

								// getting JSON string from URL
								String json = jParser
										.makeHttpRequest(
												"https://service.example/tele/getallchannelscost.aspx?u="
														+ uid, "POST", params);
								if (json != null) {

									try {
										JSONArray jsonArray = new JSONArray(
												json);
										System.out.println("new balance "
												+ jsonArray.length());
										// Each array element becomes a Room, with the image name
										// appended to the channels image path. A JSONException
										// ends the loop, and rooms already added stay stored.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject JSONobj = jsonArray
													.getJSONObject(i);
											System.out.println("new balance "
													+ JSONobj
															.getString("image"));
											localstoragehandler
													.addRoom(
															new Room(
																	Integer.parseInt(JSONobj
																			.getString("id")),
																	JSONobj.getString("channel"),
																	JSONobj.getString("description"),
																	"https://service.example/images/channels/"
																			+ JSONobj
																					.getString("image"),
																	"",
																	"",
																	JSONobj.getString("typeId"),
																	Integer.parseInt(JSONobj
																			.getString("cost")),
																	0, 1, 0),
															4);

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
					t1.start();
					Editor editor = mSharedPreferences.edit();
					editor.putString("lastupdate",
							originalFormat.format(new Date()));
					editor.commit();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Preferences and the storage handler are assigned before updateRooms runs, because it and its
	 * worker thread read both from static fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);

		context = getApplicationContext();
		getOverflowMenu();
		localstoragehandler = new LocalStorageHandler(getApplicationContext());

		if (getSupportActionBar() != null) {
			// Setup your ActionBar here.
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			getSupportActionBar().setCustomView(
					R.layout.actionbar);

		}

		updateRooms(getApplicationContext());
		Log.d("uidUser",
				String.valueOf(mSharedPreferences.getInt(
						"uid", 0)));
		// XMPPService is started only for a logged-in user (uid other than 0), and only when the
		// running-services scan does not already list it.
		if (!isMyServiceRunning() && mSharedPreferences.getInt("uid", 0) != 0) {

			startService(new Intent(AbstractActivityCustom.this,
					XMPPService.class));
		}

	}

	/**
	 * Returns true as soon as any service reported by ActivityManager.getRunningServices has
	 * XMPPService's class name.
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

	/**
	 * Uses reflection to clear the ViewConfiguration flag that records a hardware menu key, so the
	 * action bar shows the overflow button. Any reflection failure is printed and ignored.
	 */
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(AbstractActivityCustom.this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Last menu built by onCreateOptionsMenu; updateBalance edits it, so it must be assigned
	 * before that task finishes.
	 */
	private static Menu menu;

	/**
	 * Item ids drive onOptionsItemSelected: 1 is add funds, 3 the credit text, 4 services, 5 wall,
	 * 6 favorite, 7 credits and 2 settings. The order values (1, 2, 4 to 7, 9) fix their
	 * positions. The credit shown is the cached "credit" string, or "0" if none is stored.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		String credit=mSharedPreferences.getString("credit", "0");
		System.out.println("credits : "+credit);
		menu.add(0, 1, 1, getString(R.string.addfunds)).setIcon(R.drawable.points).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 3, 2, credit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 4, 4, getString(R.string.Services)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 5, 5, getString(R.string.Wall)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 6, 6, getString(R.string.Favorite)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 7, 7, getString(R.string.Credits)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 2, 9, getString(R.string.Settings)).setIcon(R.drawable.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		AbstractActivityCustom.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Ids 1 and 7 both open AddFunds, 8 opens Messaging with fixed support-channel extras, and the
	 * home button acts as back. Other ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		Log.d("1home", "1home" + String.valueOf(item.getItemId()));
		switch (item.getItemId()) {
		case 1: // for more credits, same intent as 7
			intent = new Intent(getApplicationContext(), AddFunds.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case 4: // Services
			intent = new Intent(getApplicationContext(), Channels.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case 5: // Wall
			intent = new Intent(getApplicationContext(), Wall.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case 6: // Favorite/Chat
			intent = new Intent(getApplicationContext(), Chat.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case 7: // Credits, same intent as 1
			intent = new Intent(getApplicationContext(), AddFunds.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case 8: // Support
			intent = new Intent(getApplicationContext(), Messaging.class);
			intent.putExtra("channelid", "152");
			intent.putExtra("tvname", "Dreams Support");
			intent.putExtra("d", " ");
			intent.putExtra("i",
					"https://service.example/images/Channels/Picture9070.png");
			intent.putExtra("p", "0");
			intent.putExtra("type", "6");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case 2: // Settings
			intent = new Intent(getApplicationContext(), Settings.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each image click handler opens one screen with the same NEW_TASK and CLEAR_TOP flags that
	 * the menu entries use.
	 */
	public void onImgTVClick(View v) {
		Log.d("1home", "1home tv clicked");

		Intent intent = new Intent(getApplicationContext(), Channels.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onImgWallClick(View v) {
		Log.d("1home", "1home tv clicked");
		Intent intent = new Intent(getApplicationContext(), Wall.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onImgChatClick(View v) {
		Log.d("1home", "1home tv clicked");
		Intent intent = new Intent(getApplicationContext(), Chat.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onImgBalanceClick(View v) {
		Log.d("1home", "1home tv clicked");
		Intent intent = new Intent(getApplicationContext(), AddFunds.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Fetches the balance for the stored uid and shows it as menu item 3.
	 */
	static class updateBalance extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("u", String
					.valueOf(mSharedPreferences
							.getInt("uid", 0))));

			// getting JSON string from URL
			String json = new JSONParser().makeHttpRequest(
					"https://service.example/tele/getbalance.aspx", "POST",
					params);
			// The raw response body is returned as the balance text, with no JSON parsing.
			if (json != null) {
				Log.d("json", json);
				System.out.println("new balance " + json);
				return json;
			} else
				return null;

		}

		@Override
		public void onPostExecute(String result) {
			System.out.println("new balance 2 " + result);
			Editor editor = mSharedPreferences.edit();
			// A null result from a failed request is stored as null, which SharedPreferences
			// treats as removing the key, so the read below falls back to "0".
			editor.putString("credit", result);
			editor.commit();
			String credit=mSharedPreferences.getString("credit", "0");
			System.out.println("credits : "+credit);
			// The item is removed and re-added with id 3 and order 2 so that the new balance keeps
			// its place beside add funds.
			menu.removeItem(3);
			menu.add(0, 3, 2,credit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

}
