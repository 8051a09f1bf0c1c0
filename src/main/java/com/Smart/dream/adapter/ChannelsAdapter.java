/*
 * Binds a JSON array of channel objects to list rows. The count comes from the array length, and a
 * row is inflated only when the list offers no view to reuse. Each row is filled from the object
 * at its position: name, optional type id, cost, description and id as text, plus an image loaded
 * through ImageLoader from a URL built from the object's image name. Row backgrounds alternate by
 * position.
 */
package com.Smart.dream.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Smart.dream.R;
import com.Smart.dream.utility.ImageLoader;
import com.Smart.dream.utility.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * Held by reference; getCount and getView read it directly on each call.
	 */
	private JSONArray data;

	private static LayoutInflater inflater = null;

	public ImageLoader imageLoader;

	private Context mContext;

	public ChannelsAdapter(Activity a, JSONArray d) {

		this.activity = a;
		this.data = d;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(activity.getApplicationContext());
		mContext = activity.getApplicationContext();
	}

	public int getCount() {
		return data.length();

	}

	/**
	 * Returns the position itself, not the JSON object, so callers who want the channel read it
	 * from the array themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.channels, null);

		ImageView mImageView = new ImageView(mContext);

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				Utils.getDP(mContext, 85), Utils.getDP(mContext, 85));

		mLayoutParams.leftMargin = 0;

		mImageView.setLayoutParams(mLayoutParams);

		TextView txtChannel = (TextView) vi.findViewById(R.id.txtChannel); // heading
		TextView txtDesc = (TextView) vi.findViewById(R.id.txtDesc);
		TextView pts = (TextView) vi.findViewById(R.id.txtPoints);
		TextView txtlogo = (TextView) vi.findViewById(R.id.txtLogo);
		TextView txtbid = (TextView) vi.findViewById(R.id.bid);
		TextView txtTypeID = (TextView) vi.findViewById(R.id.txtTypeID);

		ImageView imgFlag = (ImageView) vi.findViewById(R.id.imgFlag);

		// A missing required key (channel, image, cost, description or id) throws here, and every
		// field after that point keeps whatever the recycled row or layout held; typeId is the
		// only optional key and falls back to an empty string.
		try {
			JSONObject channel = this.data.getJSONObject(position);
			txtChannel.setText(channel.getString("channel"));
			if (channel.has("typeId"))
				txtTypeID.setText(channel.getString("typeId"));
			else
				txtTypeID.setText("");

			String img = "https://chatmedia.example/images/channels/"
					+ channel.getString("image");

			imageLoader.DisplayImage(img, imgFlag);

			// The full image URL is also kept as row text, alongside the channel id written to
			// txtbid below.
			txtlogo.setText(img);
			pts.setText(channel.getString("cost"));
			Locale current = Locale.getDefault();
			System.out.println(current.getDisplayLanguage());
			txtDesc.setText(channel.getString("description"));

			txtbid.setText(channel.getString("id"));
			// Even positions are white and odd ones use the alternate colour, so rows 0, 2 and 4
			// are white while rows 1 and 3 are alternate.
			if (position % 2 == 0) {
				vi.setBackgroundResource(R.color.white);
			} else

				vi.setBackgroundResource(R.color.alternatecolor);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return vi;
	}

}
