/*
 * Fills the profile layout once in onCreate from the shared preferences held by the base activity.
 * Missing name, id or mobile show as empty after their label, and missing credit shows as 0.
 * Values are not read again on resume, so a credit change made elsewhere shows only when this
 * screen is created anew.
 */
package com.Smart.dream;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.Smart.dream.utility.ImageLoaderProfile;

/**
 * Shows the profile stored in "MyPref" at registration: name, profile id, mobile, credit and the
 * profile picture, whose file name is kept under "pic" without ".jpg".
 */
public class Profile extends AbstractActivity {

	ImageLoaderProfile imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setLogo(R.drawable.profile);
			getSupportActionBar().setTitle(R.string.Profile);
		}

		((TextView) findViewById(R.id.txtName)).setText(getString(R.string.profile_name) + " : "
				+ mSharedPreferences.getString("name", ""));
		((TextView) findViewById(R.id.txtProfileId)).setText(getString(R.string.profile_id) + " : "
				+ mSharedPreferences.getString("profileid", ""));
		((TextView) findViewById(R.id.txtMobile)).setText(getString(R.string.profile_mobile) + " : "
				+ mSharedPreferences.getString("mobile", ""));
		((TextView) findViewById(R.id.txtCredit)).setText(getString(R.string.Credits) + " : "
				+ mSharedPreferences.getString("credit", "0"));

		imageLoader = new ImageLoaderProfile(getApplicationContext());
		// The picture URL is the fixed profiles folder plus the stored pic value plus ".jpg", so a
		// stored pic of 123 loads .../profiles/123.jpg. The loader is built on the application
		// context.
		imageLoader.DisplayImage("https://chatmedia.example/images/profiles/"
				+ mSharedPreferences.getString("pic", "") + ".jpg",
				(ImageView) findViewById(R.id.imgProfile));
	}
}
