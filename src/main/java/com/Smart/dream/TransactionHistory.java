package com.Smart.dream;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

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

/**
 * Same request flow as PurchaseHistory against the transaction history URL, without the balance
 * and transfer fields.
 */
public class TransactionHistory extends AbstractActivity {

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

	private static final String URL_HISTORY = "https://app-backend.example/api/transactionhistory.aspx";
	String profile_id;
	int sstate;
	boolean loadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = this.getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);
		setContentView(R.layout.transactionhistory);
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
	 * Background Async Task to load the transaction history by making HTTP Request
	 * */
	class LoadHistory extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only when count is 0. onPostExecute dismisses pDialog without a
			// null check.
			if (count == 0) {
				pDialog = new ProgressDialog(TransactionHistory.this);
				pDialog.setMessage(getResources().getString(
						R.string.pleasewait));
				pDialog.setIndeterminate(false);
				// Not cancelable, so the user waits until onPostExecute dismisses it.
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		/**
		 * getting the transaction history from url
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
					// The response must be a top-level JSON array. Anything else throws
					// JSONException and ends in return null.
					history = new JSONArray(json);
					// An empty string marks success, because onPostExecute only tests for null.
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
							// Uses PurchaseAdapter, so each entry is bound the same way as on the
							// purchase history screen.
							gridView.setAdapter(new PurchaseAdapter(
									TransactionHistory.this, history));
						} else
							Utils.toastMsg(TransactionHistory.this,
									"Oops Something went wrong! Please try again later!");
					}
				});
			} else {
				// The screen is finished first so Back from errorActivity does not return here.
				finish();
				Intent intent = new Intent(TransactionHistory.this,
						errorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}

		}

	}
}
