/*
 * Splits the emoticon map into pages of 20 shortcodes, in the map's insertion order. Each page is
 * an inflated GridView backed by an EmoticonsGridAdapter over that page's slice of keys. All pages
 * share one map and one click listener.
 */
package com.Smart.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.Smart.dream.R;
import com.Smart.dream.adapter.EmoticonsGridAdapter.KeyClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pages of the emoticon picker, NO_OF_EMOTICONS_PER_PAGE emoticons per page in map order.
 */
public class EmoticonsPagerAdapter extends PagerAdapter {

	private static final int NO_OF_EMOTICONS_PER_PAGE = 20;

	private final Context mContext;
	private final List<String> keys;
	private final LinkedHashMap<String, Integer> emoticons;
	private final KeyClickListener mListener;

	public EmoticonsPagerAdapter(Context context, LinkedHashMap<String, Integer> emoticons,
			KeyClickListener listener) {
		this.mContext = context;
		this.emoticons = emoticons;
		// Key list taken once, in LinkedHashMap insertion order; shortcodes added to the map later
		// get no page.
		this.keys = new ArrayList<String>(emoticons.keySet());
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		// Ceiling division: 45 keys give (45 + 19) / 20 = 3 pages, 40 keys give 2, and an empty
		// map gives 0.
		return (keys.size() + NO_OF_EMOTICONS_PER_PAGE - 1) / NO_OF_EMOTICONS_PER_PAGE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.emoticons_grid, container,
				false);
		int start = position * NO_OF_EMOTICONS_PER_PAGE;
		// Clamps the last page: with 45 keys, page 2 has start 40 and end min(60, 45) = 45, so it
		// holds 5 cells.
		int end = Math.min(start + NO_OF_EMOTICONS_PER_PAGE, keys.size());

		GridView grid = (GridView) layout.findViewById(R.id.emoticons_grid);
		// subList is a view on keys, so keys must not change structurally while a page exists.
		grid.setAdapter(new EmoticonsGridAdapter(mContext, keys.subList(start, end), emoticons,
				mListener));
		// The page view is added here and also returned as its key, which is why isViewFromObject
		// can compare by identity and destroyItem can remove the key itself.
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
