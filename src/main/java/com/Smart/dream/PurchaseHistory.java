package com.Smart.dream;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;

import com.Smart.dream.adapter.PurchaseAdapter;
import com.Smart.dream.helper.JSONParser;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that posts the stored user id and shows the returned JSON array in a grid. Balance and
 * transfer points are read from the first element of that array.
 */
public class PurchaseHistory extends AbstractActivity {

	// Progress Dialog
	private ProgressDialog pDialog;
	PurchaseAdapter adapter;
	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();
	GridView gridView;
	JSONArray history = null;
	ConnectionDetector cd;
	SharedPreferences mSharedPreferences;
	int count = 0;

	private static final String URL_HISTORY = "https://app-backend.example/api/purchasehistory.aspx";
	String profile_id;
	int sstate;
	boolean loadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = this.getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);
		setContentView(R.layout.purchasehistory);
		new LoadHistory().execute();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the screen goes would leak its window.
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Background Async Task to load the purchase history by making HTTP Request
	 * */
	class LoadHistory extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created and shown only when count is 0. onPostExecute reads pDialog
			// without a null check, so it must exist before that runs.
			if (count == 0) {
				pDialog = new ProgressDialog(PurchaseHistory.this);
				pDialog.setMessage(getResources().getString(
						R.string.pleasewait));
				pDialog.setIndeterminate(false);
				// Not cancelable, so the user waits until onPostExecute dismisses it.
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		/**
		 * getting the purchase history from url
		 * */
		protected String doInBackground(String... args) {
			Log.d("Profiles count: ", "count" + String.valueOf(count));
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// If no "uid" preference is stored, the user id is sent as "0".
			params.add(new BasicNameValuePair("u", String
					.valueOf(mSharedPreferences.getInt("uid", 0))));

			Log.d("uid", String.valueOf(mSharedPreferences.getInt("uid", 0)));

			// getting JSON string from URL
			try {
				String json = jsonParser.makeHttpRequest(URL_HISTORY, "POST",
						params);
				if (json != null) {
					Log.d("json", json);
					// The response must be a top-level JSON array. An object or malformed text
					// throws JSONException and falls through to return null.
					history = new JSONArray(json);
					// An empty string, not null, marks success, because onPostExecute only tests
					// for null.
					return "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog after getting the history, unless onDestroy already did
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (result != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						/**
						 * Updating parsed JSON data into GridView
						 * */
						if (history != null) {

							Log.d("Profiles: ", "Post Execute");
							GridView gridView = (GridView) findViewById(R.id.gridview);
							gridView.setAdapter(new PurchaseAdapter(
									PurchaseHistory.this, history));
							TextView balance = (TextView) findViewById(R.id.txtbalance);
							TextView transfer = (TextView) findViewById(R.id.txttransfer);
							Log.d("Check", "Balance");
							try {
								// Balance and transpoints come only from element 0. An empty array
								// throws here after the grid is already set, and both texts keep
								// their layout values.
								JSONObject requestObj = history
										.getJSONObject(0);
								Log.d("Balance", requestObj.getString("balance"));
								balance.setText(requestObj
										.getString("balance"));
								transfer.setText(requestObj
										.getString("transpoints"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else
							Utils.toastMsg(PurchaseHistory.this,
									"Oops Something went wrong! Please try again later!");
					}
				});
			} else {
				// The screen is finished first so Back from errorActivity does not return to it.
				finish();
				Intent intent = new Intent(PurchaseHistory.this,
						errorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}

		}

	}
}
