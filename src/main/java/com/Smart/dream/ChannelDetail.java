/*
 * Fills the channel detail layout once in onCreate from six string extras of the starting intent.
 * Each value is written into its own text view, most behind a localized label and " : ". The logo
 * URL goes to ImageLoader for the logo view.
 */
package com.Smart.dream;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.Smart.dream.utility.ImageLoader;

/**
 * Shows the channel the chat screens pass in the extras channelid, tvname, d (description),
 * i (logo URL), p (cost) and t (type).
 */
public class ChannelDetail extends AbstractActivity {

	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channeldetail);

		// A missing extra comes back null, and string concatenation turns it into the text "null"
		// in the labelled lines below.
		String channelid = getIntent().getStringExtra("channelid");
		String tvname = getIntent().getStringExtra("tvname");
		String desc = getIntent().getStringExtra("d");
		String logo = getIntent().getStringExtra("i");
		String cost = getIntent().getStringExtra("p");
		String type = getIntent().getStringExtra("t");

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(tvname);
		}

		((TextView) findViewById(R.id.txtChannel)).setText(tvname);
		((TextView) findViewById(R.id.txtDesc)).setText(desc);
		((TextView) findViewById(R.id.txtChannelId)).setText(getString(R.string.detail_channelid) + " : " + channelid);
		((TextView) findViewById(R.id.txtPoints)).setText(getString(R.string.detail_cost) + " : " + cost);
		((TextView) findViewById(R.id.txtType)).setText(getString(R.string.detail_type) + " : " + type);

		// Built on the application context, not on this activity.
		imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(logo, (ImageView) findViewById(R.id.imgLogo));
	}
}
