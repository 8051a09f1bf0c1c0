/*
 * Backs one grid page of the emoticon picker. Each cell shows the drawable mapped to its
 * shortcode. The shortcode is also the image's content description. A tap on the image reports the
 * shortcode to the shared listener.
 */
package com.Smart.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Smart.dream.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One page of the emoticon picker: a cell per shortcode; a tap hands the shortcode text to the
 * listener.
 */
public class EmoticonsGridAdapter extends BaseAdapter {

	/** Told which emoticon was tapped; key is its shortcode text, for example ":)". */
	public interface KeyClickListener {
		void keyClickedIndex(String key);
	}

	private final Context mContext;
	/**
	 * Only this page's slice of shortcodes; the map holds all of them and is used just to look up
	 * drawables.
	 */
	private final List<String> keys;
	private final LinkedHashMap<String, Integer> emoticons;
	private final KeyClickListener mListener;

	public EmoticonsGridAdapter(Context context, List<String> keys,
			LinkedHashMap<String, Integer> emoticons, KeyClickListener listener) {
		this.mContext = context;
		this.keys = keys;
		this.emoticons = emoticons;
		this.mListener = listener;
	}

	public int getCount() {
		// One cell per shortcode in the slice, so a page of 20 keys has 20 cells.
		return keys.size();
	}

	public Object getItem(int position) {
		return keys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled cell is reused as is; image, description and click listener are all reset
		// below, so nothing from its earlier key stays.
		if (v == null)
			v = LayoutInflater.from(mContext).inflate(R.layout.emoticons_item, parent, false);

		final String key = keys.get(position);
		ImageView image = (ImageView) v.findViewById(R.id.emoticon_item_image);
		// Every key must be in the map, or the null Integer fails when unboxed to the resource id.
		image.setImageResource(emoticons.get(key));
		image.setContentDescription(key);
		// A new listener on each bind captures this position's key, so a recycled image reports
		// its current shortcode, not an old one.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mListener must be non-null, since it is called without a check.
				mListener.keyClickedIndex(key);
			}
		});
		return v;
	}
}
