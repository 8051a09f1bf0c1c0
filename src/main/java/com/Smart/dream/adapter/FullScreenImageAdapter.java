/*
 * Pages through a list of image files, one full-screen page per path. Each page inflates an
 * ImageView and decodes its file when the pager creates the page, on the calling thread. The
 * decode first reads only the bounds, then decodes again with a power-of-two sample size matched
 * to the screen's larger side.
 */
package com.Smart.dream.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.Smart.dream.R;

import java.util.ArrayList;

/**
 * One full-screen page per image file, decoded scaled down to about the screen's size.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private final Activity _activity;
	private final ArrayList<String> _imagePaths;

	public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View viewLayout = LayoutInflater.from(_activity).inflate(
				R.layout.layout_fullscreen_image, container, false);
		ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);

		// A path that does not decode gives a null bitmap, and the page then shows no image.
		imgDisplay.setImageBitmap(decodeScaled(_imagePaths.get(position)));

		container.addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Halves the size until it fits the larger side of the screen. Null when not an image. */
	private Bitmap decodeScaled(String path) {
		// The screen's larger side, so one limit covers both portrait and landscape.
		int max = Math.max(_activity.getResources().getDisplayMetrics().widthPixels,
				_activity.getResources().getDisplayMetrics().heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the width and height into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Doubles while either side is still at least max after the next halving. On a 1080x1920
		// screen a 4000x3000 image stops at scale 2 and decodes to 2000x1500. An unreadable file
		// reports -1 sides, so scale stays 1.
		while (options.outWidth / (scale * 2) >= max || options.outHeight / (scale * 2) >= max)
			scale *= 2;
		// Fresh options so inJustDecodeBounds is off and the second pass returns real pixels.
		options = new BitmapFactory.Options();
		// The decoder divides each side by this power of two.
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
