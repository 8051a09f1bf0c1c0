/*
 * Loads the channel list from the server on a background task and shows it through
 * ChannelsAdapter. While loading, a progress dialog that cannot be cancelled blocks the screen. A
 * failed or unparsable reply closes the screen and opens the error screen. Tapping a row reads
 * that row's values back from its views and starts MessagingPublic or Messaging with them as
 * extras.
 */
package com.Smart.dream;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Smart.dream.adapter.ChannelsAdapter;
import com.Smart.dream.helper.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home screen ("Services"): the channel list from the server in ChannelsAdapter. Tapping a row
 * opens the matching messaging screen with that row's details, as Chat does.
 */
public class Channels extends AbstractActivity {

	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Written by doInBackground and read by onPostExecute, which AsyncTask runs after it, so the
	 * adapter always sees the finished array.
	 */
	JSONArray channels = null;
	ChannelsAdapter adapter;

	private static final String URL_CHANNELS = "https://service.example/api/getallchannelscost.aspx";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profiles2);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.Services));
		}
		ImageView imgTV = (ImageView) findViewById(R.id.imgTV);
		imgTV.setImageResource(R.drawable.ic_tv_hover);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Row values come from the row's own views, so the row layout ChannelsAdapter
				// inflates must contain txtTypeID, txtChannel, txtDesc, txtPoints, txtLogo and
				// bid.
				TextView txtTypeID = (TextView) v.findViewById(R.id.txtTypeID);
				Intent i;
				// Type "4" is a public room; every other type is a private channel.
				if (txtTypeID.getText().toString().equals("4")) {
					i = new Intent(Channels.this, MessagingPublic.class);
				} else {
					i = new Intent(Channels.this, Messaging.class);
				}
				// NEW_TASK with CLEAR_TOP means that if a chat screen is already in the task, it
				// and everything above it are cleared before the new one opens.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TextView txtfull = (TextView) v.findViewById(R.id.txtChannel);
				TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
				TextView txtPoints = (TextView) v.findViewById(R.id.txtPoints);
				TextView txtLogo = (TextView) v.findViewById(R.id.txtLogo);
				TextView bid = (TextView) v.findViewById(R.id.bid);
				// The chat screens read these with getString, so they go as Strings.
				i.putExtra("channelid", bid.getText().toString());
				i.putExtra("tvname", txtfull.getText().toString());
				i.putExtra("d", txtDesc.getText().toString());
				i.putExtra("i", txtLogo.getText().toString());
				i.putExtra("p", txtPoints.getText().toString());
				i.putExtra("type", txtTypeID.getText().toString());
				// Attachments are always switched off for chats opened from this list.
				i.putExtra("allowattach", "0");
				startActivity(i);
			}
		});

		// The list stays empty until the task finishes, because the adapter is only set in
		// onPostExecute.
		new LoadChannels().execute();
	}

	/**
	 * Posts the uid and app id and parses the reply as a JSON array. A null reply or one that is
	 * not an array closes this screen and opens errorActivity.
	 */
	class LoadChannels extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Channels.this);
			pDialog.setMessage(getResources().getString(R.string.pleasewait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A user with no stored uid is sent as "0".
			params.add(new BasicNameValuePair("u", String.valueOf(mSharedPreferences.getInt("uid", 0))));
			params.add(new BasicNameValuePair("app", getString(R.string.app)));
			try {
				// Returns null when the request fails, and the method then falls through to return
				// null.
				String json = jsonParser.makeHttpRequest(URL_CHANNELS, "POST", params);
				if (json != null) {
					Log.d("json", json);
					// Throws JSONException when the body is not a JSON array. That is caught below
					// and also ends in null.
					channels = new JSONArray(json);
					return "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// "" means the array was parsed and null means failure; the string itself carries no
			// data.
			if (result != null) {
				ListView listView = (ListView) findViewById(R.id.list);
				adapter = new ChannelsAdapter(Channels.this, channels);
				listView.setAdapter(adapter);
			} else {
				// finish removes this screen before the error screen starts, so going back from
				// the error screen does not return here.
				finish();
				Intent intent = new Intent(Channels.this, errorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}
}
