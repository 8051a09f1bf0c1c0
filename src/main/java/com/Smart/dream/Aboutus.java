/*
 * Builds the about screen once in onCreate: sets the action bar logo and title, then fills two
 * text views with the app name and the installed package's version name.
 */
package com.Smart.dream;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and the version name from the package.
 */
public class Aboutus extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setLogo(R.drawable.about);
			getSupportActionBar().setTitle(R.string.About);
		}

		// Stays empty when the package lookup fails, so the version line then ends in " : " with
		// nothing after it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.txtAppName)).setText(R.string.app_name);
		((TextView) findViewById(R.id.txtVersion)).setText(getString(R.string.about_version) + " : " + version);
	}
}
