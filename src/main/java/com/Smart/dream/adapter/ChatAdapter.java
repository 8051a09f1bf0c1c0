/*
 * Shows a list of Room objects as rows, inflating the room layout only when the list has no view
 * to reuse and filling it from the room at that position. Each row gets the room name shortened by
 * Utils.subString, type id, cost, id, logo image and description. It also gets an unread counter
 * that appears only above zero and a preview of the last message, with emoticons drawn from the
 * shared emoticon map. The preview's text style marks unread rooms, and backgrounds alternate by
 * position.
 */
package com.Smart.dream.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Smart.dream.R;
import com.Smart.dream.types.Room;
import com.Smart.dream.utility.ImageLoader;
import com.Smart.dream.utility.Utils;

import java.util.LinkedHashMap;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<Room> {
	private Activity activity;
	/**
	 * Emoticon map passed to Utils.getSmiledText when the last-message preview is drawn.
	 */
	LinkedHashMap<String, Integer> emotions;
	/**
	 * The same list is handed to ArrayAdapter, so the row count and the row contents come from one
	 * source.
	 */
	private final List<Room> list;

	private static LayoutInflater inflater = null;

	public ImageLoader imageLoader;

	private Context mContext;

	public ChatAdapter(Activity a, List<Room> objects,
			LinkedHashMap<String, Integer> emoticons) {
		// R.layout.settings is only ArrayAdapter's default resource; getView overrides it and
		// inflates R.layout.rooms instead.
		super(a, R.layout.settings, objects);

		activity = a;
		emotions = emoticons;

		mContext = a.getApplicationContext();
		list = objects;
		imageLoader = new ImageLoader(a);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.rooms, null);
		}

		ImageView mImageView = new ImageView(mContext);

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				Utils.getDP(mContext, 85), Utils.getDP(mContext, 85));

		mLayoutParams.leftMargin = 0;

		mImageView.setLayoutParams(mLayoutParams);

		TextView txtServerChannel = (TextView) rowView
				.findViewById(R.id.txtChannel); // heading
		TextView txtDesc = (TextView) rowView.findViewById(R.id.txtDesc);
		TextView pts = (TextView) rowView.findViewById(R.id.txtPoints);
		TextView txtlogo = (TextView) rowView.findViewById(R.id.txtLogo);
		TextView txtbid = (TextView) rowView.findViewById(R.id.bid);
		TextView txtTypeID = (TextView) rowView.findViewById(R.id.txtTypeID);
		TextView txtLastMsg = (TextView) rowView.findViewById(R.id.txtLastMsg);
		TextView txtUnreadMsg = (TextView) rowView
				.findViewById(R.id.txtUnreadMsg);

		ImageView imgFlag = (ImageView) rowView.findViewById(R.id.imgFlag);

		// Any exception leaves the fields set after that point as the recycled row or layout had
		// them. A room without a last message shows an empty one.
		try {

			System.out.println("unread " + list.get(position).totalunread);
			txtServerChannel.setText(Utils.subString(list.get(position).name,
					20));

			System.out.println(list.get(position).logo);
			txtTypeID.setText(list.get(position).typeid);

			// A zero or negative count hides the badge with GONE, so a recycled row does not keep
			// the previous room's number.
			if (list.get(position).totalunread > 0) {
				txtUnreadMsg.setText(String
						.valueOf(list.get(position).totalunread));
				txtUnreadMsg.setVisibility(View.VISIBLE);
			} else {
				txtUnreadMsg.setVisibility(View.GONE);
			}

			String img = list.get(position).logo;
			imageLoader.DisplayImage(img, imgFlag);

			txtlogo.setText(img);
			pts.setText(String.valueOf(list.get(position).cost));
			System.out.println(list.get(position).typeid);

			String editedString = list.get(position).lasgmsg == null ? "" : list.get(position).lasgmsg;
			// Previews longer than 36 characters keep the first 35 and gain " .. ". A 40-character
			// message shows 35 characters and the marker, while a 36-character one stays whole.
			editedString= editedString.length()>36? editedString.substring(0,35)+" .. ":editedString;
			txtLastMsg.setText(Utils.getSmiledText(mContext, editedString,
					emotions));
			txtDesc.setText(list.get(position).desc);

			txtbid.setText(String.valueOf(list.get(position).cid));
			if (position % 2 == 0) {
				rowView.setBackgroundResource(R.color.white);
			} else

				rowView.setBackgroundResource(R.color.alternatecolor);

			// A read value of 0 gives the bold green style; any other value gives the small gray
			// style.
			if (list.get(position).read == 0) {
				txtLastMsg.setTextAppearance(activity,
						R.style.CustomFontStyle_medium_green_bold);
			} else {
				txtLastMsg.setTextAppearance(activity,
						R.style.CustomFontStyle_small_gray);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowView;
	}

}
