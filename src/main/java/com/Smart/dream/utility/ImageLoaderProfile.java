package com.Smart.dream.utility;

import android.content.Context;

import com.Smart.dream.R;

/**
 * ImageLoader for profile pictures: the placeholder is the profile icon.
 */
public class ImageLoaderProfile extends ImageLoader {

	public ImageLoaderProfile(Context context) {
		super(context, R.drawable.profile);
	}
}
