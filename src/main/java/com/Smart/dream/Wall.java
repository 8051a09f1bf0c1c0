/*
 * Shows a sectioned list of wall channels fetched from the server and opens a messaging screen for
 * the channel the user taps. onCreate checks connectivity and then starts loadWall. loadWall POSTs
 * the request in the background and stores the parsed JSON array in the shared channels field. Its
 * onPostExecute turns each array entry into a SectionListItem, wraps them in StandardArrayAdapter
 * and SectionListAdapter, and sets them on the list. Each row keeps the channel's id, type, cost,
 * logo name and attach flag in its own TextViews, and the click listener reads them back from the
 * tapped row to fill the launched intent. A failed request or an unparsable reply closes this
 * screen and opens errorActivity.
 */
package com.Smart.dream;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Smart.dream.adapter.ChannelsAdapter;
import com.Smart.dream.adapter.SectionListAdapter;
import com.Smart.dream.chat.IMControl;
import com.Smart.dream.chat.data.AccountInfo;
import com.Smart.dream.helper.JSONParser;
import com.Smart.dream.push.AlertDialogManager;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.types.SectionListItem;
import com.Smart.dream.utility.ImageLoader;
import com.Smart.dream.utility.SectionListView;
import com.Smart.dream.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wall extends AbstractActivity
{
	/**
	 * Used by loadWall's background step to send the POST request.
	 */
	JSONParser jsonParser = new JSONParser();
	private StandardArrayAdapter arrayAdapter;
	private SectionListView listView;
	private SectionListAdapter sectionAdapter;
	private ProgressDialog pDialog;
	private IMControl control;
	private AccountInfo account;
	ChannelsAdapter adapter;
	/**
	 * Written by loadWall.doInBackground and read by its onPostExecute; it stays null until the
	 * first successful parse.
	 */
	JSONArray channels = null;
	AlertDialogManager alert;
	ConnectionDetector cd;
	/**
	 * Paging offset sent as the start parameter; the progress dialog is shown only while it is 0.
	 */
	int count = 0;
	private static final String URL_WALL = "https://service.example/tele/getwallcost.aspx";
	boolean loadMore = false;
	String profile_id,uid="",mobile="";
	int sstate;
	SharedPreferences mSharedPreferences;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Preferences are read here for the uid and mobile below, and again in loadWall for the u
		// parameter.
		mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		if(null != getSupportActionBar()){
            getSupportActionBar().setLogo(R.drawable.wall);
			getSupportActionBar().setTitle(getString(R.string.Wall));
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walllistview);
		ImageView imgFocus = (ImageView)findViewById(R.id.imgWall);
		imgFocus.setImageResource(R.drawable.ic_support_hover);
		cd = new ConnectionDetector(getApplicationContext());

		// Check for Internet Connection
		if (!cd.isConnectingToInternet()) {
			 Utils.toastMsg(getApplicationContext(), "Please connect to working Internet connection");
		}else{			
			// The uid is stored as an int and sent as text; with no stored uid this gives "0".
			uid = String.valueOf(mSharedPreferences.getInt("uid",0));
			mobile  = mSharedPreferences.getString("mobile", "");
			System.out.println("mobile-"+mobile);
			System.out.println("uid-"+uid);
			// The request starts before the click listener is attached, but the list gets its
			// adapter only in onPostExecute, so no row can be tapped until the reply has been
			// shown.
			new loadWall().execute();            
            // The list view is looked up by resource name within this class's package rather than
            // by a generated id; loadWall.onPostExecute finds the same view the same way.
            final SectionListView sectionView = (SectionListView)findViewById(this.getResources().getIdentifier("section_list_view", "id", this.getClass().getPackage().getName()));
            sectionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    // The channel data come from the TextViews that StandardArrayAdapter.getView
                    // filled for this row, so any field added to the intent must also be written
                    // to the row there.
                    TextView channel = (TextView) v.findViewById(R.id.txtChannel);
                    TextView desc = (TextView) v.findViewById(R.id.txtDesc);
                    TextView points = (TextView) v.findViewById(R.id.txtPoints);
                    TextView logo = (TextView) v.findViewById(R.id.txtLogo);
                    TextView item = (TextView) v.findViewById(R.id.bid);
                    TextView type = (TextView) v.findViewById(R.id.typeid);
                    TextView allowattach = (TextView) v.findViewById(R.id.txtallowattach);
                    Intent myIntent;
                    // A row whose view has no typeid TextView starts nothing.
                    if(type != null){
                        System.out.println("type id"+type.getText().toString());
                        // Type id "4" opens MessagingPublic; any other value, including empty
                        // text, opens Messaging.
                        if(type.getText().toString().equals("4")){
                            myIntent = new Intent(Wall.this, MessagingPublic.class);
                        }else {
                            myIntent = new Intent(Wall.this, Messaging.class);
                        }
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myIntent.putExtra("channelid",item.getText());
                        myIntent.putExtra( "tvname",channel.getText());
                        myIntent.putExtra( "d",desc.getText());
                        // The row holds only the logo file name, so the full image URL is built
                        // here by adding the channels image path in front of it.
                        myIntent.putExtra( "i","https://service.example/images/channels/"+logo.getText());
                        myIntent.putExtra( "p", points.getText());
                        myIntent.putExtra( "type", type.getText());
                        myIntent.putExtra( "allowattach", allowattach.getText());
                        System.out.println("attach-"+allowattach.getText());
                        startActivity(myIntent);
                    }
                }
            });
		}
	}

	/**
	 * POSTs the paging offset in count, the uid and the intent's pid, s and c extras, then parses
	 * the reply into channels as a JSON array.
	 */
	class loadWall extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking dialog is created and shown only for the first page, when count is 0.
			if(count == 0){
				pDialog = new ProgressDialog(Wall.this);
				pDialog.setMessage(getResources().getString(R.string.pleasewait));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... args) 
		{
			// Reads the extras of the intent that started this activity; pid, s and c go straight
			// into the request, and a missing extra gives null for that value.
			Intent intent = getIntent();       
			if(intent.hasExtra("s"))
				Log.d("params s", intent.getStringExtra("s"));
			if(intent.hasExtra("d"))
				Log.d("params d", intent.getStringExtra("d"));
			Log.d("Profiles count: ", "count:"+String.valueOf(count));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("profile_id", intent.getStringExtra("pid")));
			// start carries the paging offset from count, so a first load sends "0".
			params.add(new BasicNameValuePair("start", String.valueOf(count)));
			params.add(new BasicNameValuePair("s", intent.getStringExtra("s")));
			params.add(new BasicNameValuePair("c", intent.getStringExtra("c")));
            // u repeats the stored uid read in onCreate and falls back to 0.
            params.add(new BasicNameValuePair("u", String.valueOf(mSharedPreferences.getInt("uid", 0))));
			// h and app are fixed values from string resources, sent with each request.
			params.add(new BasicNameValuePair("h",getApplicationContext().getResources().getString(R.string.h)));
			params.add(new BasicNameValuePair("app",getApplicationContext().getResources().getString(R.string.app)));
			// getting JSON string from URL
			String json;
			try {
				json = jsonParser.makeHttpRequest(URL_WALL, "POST", params);
				// A null reply skips parsing and falls through to return null; only a reply that
				// parses as a JSON array returns "", which onPostExecute treats as success.
				if(json != null){
					Log.d("json", json);
					channels = new JSONArray(json); 
					return "";
				}
			} catch (JSONException e) {
				// A reply that is not a JSON array, such as an object or plain text, lands here
				// and also returns null.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			// null means the request or the parse failed, so this screen is finished and
			// errorActivity opens instead; "" means channels holds the new array.
			if(result != null){	
				runOnUiThread(new Runnable() {
					public void run() {
						if(channels != null){
							Log.d("Profiles: ", "Post Execute");
							loadMore = false;
							// One slot per array entry; an entry missing any of the nine keys
							// leaves its slot null, which getView skips, so the list keeps the
							// array's length.
							SectionListItem[] items = new SectionListItem[channels.length()];
							for(int i=0; i < channels.length(); i++)
							{
								JSONObject o;
								try {
									o = channels.getJSONObject(i);
									// Every key is read with getString, so a numeric JSON value
									// such as cost 5 arrives as the text "5".
									items[i] = new SectionListItem(o.getString("id").toString(),o.getString("channel").toString(),o.getString("description").toString(),o.getString("image").toString(), o.getString("cost").toString(),o.getString("service_type").toString(),o.getString("logoh").toString(),o.getString("typeId").toString(),o.getString("allowattach").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}	 
							// A new adapter pair replaces the list's adapter on each load, so rows
							// from an earlier load are not kept.
							arrayAdapter = new StandardArrayAdapter(Wall.this,R.id.txtChannel,items);
							sectionAdapter  = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
							listView = (SectionListView) findViewById(Wall.this.getResources().getIdentifier("section_list_view", "id", getClass().getPackage().getName()));
							// The list is given the section adapter, which is built over
							// arrayAdapter.
							listView.setAdapter(sectionAdapter);
						}
						else
						{
							Utils.toastMsg(Wall.this, "Oops Something went wrong! Please try again later!");
						}
					}
				});
			}else{
				// The wall screen is finished first, so going back from errorActivity does not
				// return to it.
				finish();
				Intent myIntent = new Intent(Wall.this, errorActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		}
	}

	/*
	 * Adapter for wall channel items
	 */
	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> 
	{
		/**
		 * The same array is passed to super; getView indexes it directly, so positions follow the
		 * JSON array order.
		 */
		private final SectionListItem[] items;
		public ImageLoader imageLoader;
		public StandardArrayAdapter(Context context, int textViewResourceId,SectionListItem[] items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
			imageLoader=new ImageLoader(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			// convertView is reused when the list recycles a row; a fresh row is inflated from
			// R.layout.wall only when none is offered.
			if(view == null)
			{
				LayoutInflater vi = (LayoutInflater)Wall.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.wall, null);
			}

			SectionListItem item = items[position];
			// A null slot comes from an entry that failed to parse in onPostExecute; its view is
			// returned without being filled.
			if (item != null) 
			{
                System.out.println("asdf"+item.points);
				TextView txtChannel = (TextView) view.findViewById(R.id.txtChannel);
				TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
				TextView txtPoints = (TextView) view.findViewById(R.id.txtPoints);
				TextView txtLogo = (TextView) view.findViewById(R.id.txtLogo);
				ImageView image = (ImageView) view.findViewById(R.id.imgLogo);
				TextView bid = (TextView) view.findViewById(R.id.bid); 
				TextView type = (TextView) view.findViewById(R.id.typeid);
				TextView allowattach = (TextView) view.findViewById(R.id.txtallowattach);
                // points must be integer text or Integer.valueOf throws; "5" shows the paid icon,
                // while "0" or a negative value shows the free icon.
                if (Integer.valueOf(item.points) > 0) {
                    image.setImageResource(R.drawable.paid);
                }else{
                    image.setImageResource(R.drawable.free);
                }
                txtChannel.setText(item.channel.toString());
				txtDesc.setText(item.desc.toString());
				txtPoints.setText(item.points.toString());
				// bid, typeid and txtallowattach hold the values that the click listener in
				// onCreate reads back when this row is tapped.
				bid.setText(item.item.toString());
				txtLogo.setText(item.logo.toString());
				type.setText(item.typeid);
				allowattach.setText(item.allowattach);
			}

			return view;
		}	 
	}

}
