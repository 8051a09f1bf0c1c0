/*
 * Plays an HLS stream from a fixed address in a VideoView with standard media controls.
 */
package com.Smart.dream;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.net.URL;

public class Video extends AbstractActivity {

	private VideoView myVideoView;
	private URL url;
	private String urlStream;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		setTitle("Video");
		myVideoView = (VideoView) findViewById(R.id.myVideoView);
		MediaController vidControl = new MediaController(this);
		myVideoView.setMediaController(vidControl);

		urlStream = "https://livestreaming.itworkscdn.net/alfatehlive/fatehtv/playlist.m3u8";

		// onCreate already runs on the UI thread, so this Runnable runs immediately and only sets
		// the video URI.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myVideoView.setVideoURI(Uri.parse(urlStream));

			}
		});
	}

	public void onClick(View v) {

	}
}
