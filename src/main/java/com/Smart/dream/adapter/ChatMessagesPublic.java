/*
 * Renders a public chat's messages as rows. Each row has a date separator when the day changes,
 * the sender's decoded nick and profile picture, a time, and a body that is either emoticon text
 * or a media preview. Remote media rows show a thumbnail or audio icon and call startDownload,
 * either at once on the allowed connections or when the download icon is tapped. startDownload
 * hops onto the shared handler and runs DownloadFileAsync, which saves the file under external
 * storage and reports the local path through MessagingPublic.statusWhenFinish. Local-file rows
 * open a viewer on tap, and getFileSize later fills in a video's byte size or an audio clip's
 * duration.
 */
package com.Smart.dream.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Smart.dream.FullScreenViewActivity;
import com.Smart.dream.MessagingPublic;
import com.Smart.dream.R;
import com.Smart.dream.types.MessageText;
import com.Smart.dream.utility.ImageLoaderProfile;
import com.Smart.dream.utility.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Rows hold plain text, a remote media link under the media base URL, or a local file path
 * containing "/teletxt" (downloads) or "/mediachat" (the sender's own media).
 */
public class ChatMessagesPublic extends BaseAdapter {
	private Activity activity;

	private static LayoutInflater inflater = null;

	public ImageLoaderProfile imageLoader;

	private final List<MessageText> list;

	/**
	 * Static, so the chat name from the most recently constructed adapter is the one every
	 * instance's startDownload passes on and the full-screen viewer receives.
	 */
	private static String tvname;

	private static final String url = "https://chatmedia.example/tele/savefile.aspx";

	/**
	 * startDownload posts onto this handler, so DownloadFileAsync is created and executed on the
	 * handler's thread rather than on the worker thread.
	 */
	private static Handler handler = new Handler();

	private HttpClient client;

	private long totalSize;

	LinkedHashMap<String, Integer> emotions;

	SharedPreferences mSharedPreferences;
	/**
	 * Timestamps arrive as yyyy-MM-dd HH:mm:ss; targetFormat2 gives the row time and targetFormat
	 * the separator day, so 14:05:00 shows as 02:05 PM. The fixed English locale keeps parsing and
	 * AM/PM text independent of the device language.
	 */
	DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",

	Locale.ENGLISH);
	DateFormat targetFormat2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
	DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

	static Date lastMsgDate;

	private Context mContext;

	public String type;

	@SuppressLint("NewApi")
	public ChatMessagesPublic(Activity a, List<MessageText> objects,
			String tvname, LinkedHashMap<String, Integer> emoticons) {
		activity = a;
		mContext = a.getApplicationContext();
		list = objects;
		emotions = emoticons;
		ChatMessagesPublic.tvname = tvname;
		imageLoader = new ImageLoaderProfile(activity);
		mSharedPreferences = a.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // permitAll drops StrictMode checks for the calling thread, which covers getView decoding
        // local files and building video thumbnails on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
	        StrictMode.setThreadPolicy(policy);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// initialize list items
		View view = convertView;
		if (convertView == null) {

			view = activity.getLayoutInflater().inflate(
					R.layout.chat_msg_row_public, null);
		}

		TextView chatMessageView = (TextView) view
				.findViewById(R.id.chatmessagetext);
		final TextView txtSize = (TextView) view.findViewById(R.id.txtSize);

		TextView nick = (TextView) view.findViewById(R.id.chatmessagename);

		ImageView chatmessageprofile = (ImageView) view
				.findViewById(R.id.iv_photo);
		final ImageView imgDowload = (ImageView) view.findViewById(R.id.imgDowload);
		ImageView imgVid = (ImageView) view.findViewById(R.id.imgVid);
		ImageView imgError = (ImageView) view.findViewById(R.id.imgError);
		RelativeLayout layChat = (RelativeLayout) view
				.findViewById(R.id.layChat);
		LinearLayout layChatMain = (LinearLayout)view.findViewById(R.id.layChatMain); 
				
		TextView datesep = (TextView) view.findViewById(R.id.datesep);

		// The medium style is applied first so that a recycled row is reset; fontsize 0 picks
		// small, 2 picks large, and any other value, including the default 1, keeps medium.
		chatMessageView.setTextAppearance(mContext, R.style.CustomFontStyle_medium);
		if (mSharedPreferences.getInt("fontsize", 1) == 0)
			chatMessageView.setTextAppearance(mContext, R.style.CustomFontStyle_small);
		else if (mSharedPreferences.getInt("fontsize", 1) == 2)
			chatMessageView.setTextAppearance(mContext, R.style.CustomFontStyle_larg);

		// getting chat data for the row
		final MessageText msg = list.get(position);
		// getFileSize writes only onto a row still showing its message
		view.setTag(msg.getMessage());
		System.out.println(msg.getMessage() + "Running status " + position
				+ "  status" + msg.isRunning());
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar);

		// isRunning swaps the error icon for the progress bar, so exactly one of the two is
		// visible.
		if (msg.isRunning()) {
			
			imgError.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			
			imgError.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		// show the date separator only when the day changes
		if (position == 0) {
			// The first row always shows its day; if parsing fails the text is not set, but the
			// separator is still made visible.
			try {
				datesep.setText(targetFormat.format(originalFormat.parse(msg
						.getTimestamp())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			datesep.setVisibility(View.VISIBLE);
		} else {
			// Later rows compare day strings with the previous message, so a message at 23:59
			// followed by one at 00:01 gets a separator. A parse failure leaves the separator's
			// visibility as the recycled row had it.
			MessageText prevMsg = list.get(position - 1);
			try {
				if (!targetFormat.format(
						originalFormat.parse(msg.getTimestamp())).equals(
						targetFormat.format(originalFormat.parse(prevMsg
								.getTimestamp())))) {
					datesep.setText(targetFormat.format(originalFormat
							.parse(msg.getTimestamp())));
					datesep.setVisibility(View.VISIBLE);
				} else {
					datesep.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		imgVid.setVisibility(View.GONE);

		// sender id, nick name and profile picture id are dash-separated
		String[] nickParts = Utils.gettalkNameSlash(msg.getBareJid()).split("-");
		// A jid such as "12-x-QWxpY2U=-77" gives profileId "12", name "Alice" (the nick carries it
		// in Base64) and profile image "77".
		// The check covers a split that returns no elements.
		String profileId = nickParts.length > 0 ? nickParts[0] : "";
		final String name;
		if (nickParts.length > 2) {
			name = new String(Base64.decode(nickParts[2], Base64.DEFAULT), StandardCharsets.UTF_8);
		} else {
			name = "";
		}

		// Reset to 60dp on every bind because audio rows shrink the icon to 30dp and the view may
		// be reused.
		imgDowload.getLayoutParams().width = Utils.getDP(mContext, 60);
		imgDowload.getLayoutParams().height = Utils.getDP(mContext, 60);
		nick.setText(name + " :");

		// uid defaults to 0 when unset; a sender whose profile id matches it gets the white
		// background, and anyone else gets the alternate colour.
		if (String.valueOf(mSharedPreferences.getInt("uid", 0)).equals(
				profileId)) {
			layChatMain.setBackgroundResource(R.color.white);
		} else {
			layChatMain.setBackgroundResource(R.color.alternatecolor);
		}

		// Without a fourth part, the sender id doubles as the profile image name, so a jid with
		// only three parts loads the image named after its sender id.
		String senderUid = nickParts[0];
		String profileImg = nickParts.length > 3 ? nickParts[3] : senderUid;
		imageLoader.DisplayImage("https://chatmedia.example/images/profiles/"
				+ profileImg + ".jpg", chatmessageprofile);

		ImageView imgPIC = (ImageView) view.findViewById(R.id.imgPIC);
		System.out.println("message " + msg.getMessage());
		TextView tvdate = (TextView) view.findViewById(R.id.chatmessagedate);

		// A null timestamp keeps whatever time the recycled row showed.
		if (msg.getTimestamp() != null) {
			try {
				tvdate.setText(targetFormat2.format(originalFormat.parse(msg
						.getTimestamp())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The image frame defaults to 200x170dp with a dotted background; audio messages override
		// it to a 64dp square with no background.
		imgPIC.setBackgroundResource(R.drawable.dotted);
		imgPIC.getLayoutParams().width = Utils.getDP(mContext, 200);
		imgPIC.getLayoutParams().height = Utils.getDP(mContext, 170);
		if (msg.getMessage().contains(".aac")) {
			imgPIC.getLayoutParams().width = Utils.getDP(mContext, 64);
			imgPIC.getLayoutParams().height = Utils.getDP(mContext, 64);
			imgPIC.setBackgroundResource(0);
		}

		// Colours are reset on each bind because getFileSize turns an audio row's text blue.
		txtSize.setTextColor(Color.YELLOW);
		chatMessageView.setTextColor(Color.BLACK);

		// mediaType follows the extension: .mp4 gives Videos, .aac gives Audios, and anything else
		// gives Images.
		if (msg.getMessage().startsWith("https://media.example/images/media/")) {
			String mediaType = msg.getMessage().endsWith(".mp4") ? "Videos"
					: msg.getMessage().endsWith(".aac") ? "Audios" : "Images";
			imgDowload.setVisibility(View.VISIBLE);
			// filename is the part after the last slash, so a URL ending in /abc.mp4 gives
			// abc.mp4.
			String filename = msg.getMessage().substring(
					msg.getMessage().lastIndexOf("/") + 1,
					msg.getMessage().length());
			chatMessageView.setVisibility(View.INVISIBLE);
			imgPIC.setVisibility(View.VISIBLE);
			// a recycled row must not open the file of the message it showed before
			imgPIC.setOnClickListener(null);

			// Video rows start with empty size text, which getFileSize fills in later only if the
			// row still shows this message.
			if (msg.getMessage().contains(".mp4")) {
				imgVid.setVisibility(View.VISIBLE);
				txtSize.setVisibility(View.VISIBLE);
				txtSize.setText("");
				new getFileSize(view).execute(msg.getMessage());
			} else {
				txtSize.setVisibility(View.GONE);
			}

			if (msg.getMessage().contains(".aac")) {
				imgDowload.getLayoutParams().width = Utils.getDP(mContext, 30);
				imgDowload.getLayoutParams().height = Utils.getDP(mContext, 30);
				imgPIC.getLayoutParams().width = Utils.getDP(mContext, 64);
				imgPIC.getLayoutParams().height = Utils.getDP(mContext, 64);
				imgPIC.setBackgroundResource(0);
				imgPIC.setImageResource(R.drawable.ic_audio);
			} else {
				// Thumbnails sit beside the media with a thumbs_ prefix and a .jpg extension, so
				// clip.mp4 is shown from thumbs_clip.jpg and photo.jpg from thumbs_photo.jpg.
				imageLoader.DisplayImage(
						msg.getMessage().replace(filename, "thumbs_" + filename)
								.replace(".mp4", ".jpg"), imgPIC);
			}

			// download automatically on Wi-Fi, and images also on mobile data
			if (Utils.isUsingWiFi(mContext)
					|| Utils.isUsingMobileData(mContext)
					&& msg.getMessage().contains(".jpg")) {
				// && binds tighter than ||, so the .jpg test applies only to the mobile-data case;
				// an automatic start hides the icon and size text before the download begins.
				imgDowload.setVisibility(View.GONE);
				txtSize.setVisibility(View.GONE);
				startDownload(position, msg.getMessage(), view,
						msg.getBareJid(), name, mediaType);
			}

			final View rowView = view;
			// The listener captures this bind's row, position and message, and works out the media
			// type again when tapped.
			imgDowload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					txtSize.setVisibility(View.GONE);
					imgDowload.setVisibility(View.GONE);
					String clickType = msg.getMessage().endsWith(".mp4") ? "Videos"
							: msg.getMessage().endsWith(".aac") ? "Audios"
									: "Images";
					startDownload(position, msg.getMessage(), rowView,
							msg.getBareJid(), name, clickType);
				}
			});
			// Remote media rows return here, so the local-file and text branches below apply only
			// to other messages.
			return view;
		}

		imgDowload.setVisibility(View.GONE);

		// A case-insensitive match on either folder marker treats the message as a local file
		// path.
		if (msg.getMessage().toLowerCase().contains("/teletxt") || msg.getMessage().toLowerCase().contains("/mediachat")) {
			Bitmap bitmap = Utils.decodeFile(new File(msg.getMessage()
					.toString()));
			txtSize.setVisibility(View.GONE);
			imgVid.setVisibility(View.GONE);
			// For videos, the decoded bitmap is replaced by a mini thumbnail taken from the video
			// itself, and the play overlay is shown.
			if (msg.getMessage().endsWith(".mp4")) {
				bitmap = ThumbnailUtils.createVideoThumbnail(msg.getMessage(),
						MediaStore.Images.Thumbnails.MINI_KIND);
				imgVid.setVisibility(View.VISIBLE);
			}
			if (msg.getMessage().endsWith(".jpg")
					|| msg.getMessage().endsWith(".mp4")) {
				imgPIC.setImageBitmap(bitmap);
			}
			chatMessageView.setVisibility(View.INVISIBLE);
			// Audio gets the icon and a getFileSize run, which reads the local clip's duration and
			// writes it into the text view.
			if (msg.getMessage().endsWith(".aac")) {
				imgPIC.setImageResource(R.drawable.ic_audio);
				new getFileSize(view).execute(msg.getMessage());
			}

			imgPIC.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (msg.getMessage().endsWith(".mp4")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.fromFile(new File(msg.getMessage())),
								"video/*");
						activity.startActivity(intent);
					} else if (msg.getMessage().endsWith(".aac")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.fromFile(new File(msg.getMessage())),
								"audio/*");
						activity.startActivity(intent);
					} else {
						// Images open in FullScreenViewActivity, with the chat name stripped of
						// whitespace passed as dirname and 0 as the starting position.
						Intent intent = new Intent(activity,
								FullScreenViewActivity.class);
						intent.putExtra("filename", list.get(position)
								.getMessage());
						intent.putExtra("dirname",
								tvname.replaceAll("\\s+", ""));
						intent.putExtra("position", 0);
						activity.startActivity(intent);
					}
				}
			});
			imgPIC.setVisibility(View.VISIBLE);
		} else {
			// Plain text: emoticon codes are drawn through Utils.getSmiledText and the media views
			// are hidden.
			System.out.println("I m here wriging message " + msg.getMessage());
			imgPIC.setVisibility(View.GONE);
			chatMessageView.setText(Utils.getSmiledText(mContext, msg.getMessage()
					.toString(), emotions));
			txtSize.setVisibility(View.GONE);
			chatMessageView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Starts a worker thread whose only job is to post to the shared handler. The posted runnable
	 * shows the row's progress bar and launches DownloadFileAsync with these string arguments, in
	 * order: position, URL, lower-cased chat name without spaces, sender jid, nick and media type.
	 */
	public static void startDownload(final int position, final String path,
			final View v, final String from, final String nick,
			final String mediaType) {
		Runnable downloadRunnable = new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() { // This thread runs in the UI
												// code.

							@Override
							public void run() {

								System.out.println("upload pos" + position);
								TextView chatMessageView = (TextView) v
										.findViewById(R.id.chatmessagetext);

								final ProgressBar progressBar = (ProgressBar) v
										.findViewById(R.id.progressBar);
								progressBar.setVisibility(View.VISIBLE);

								new DownloadFileAsync()
										.execute(
												String.valueOf(position),
												path,
												tvname.toLowerCase().replaceAll(
														"\\s+", ""), from,
												nick, mediaType);
							}
						});
			}
		};

		new Thread(downloadRunnable).start();
	}

	/**
	 * Works out a label for one row off the main thread. For a URL it opens a connection only to
	 * read the Content-Length, which is -1 when the header is absent; for an .aac path it asks
	 * MediaPlayer for the duration. Returns "0" when either lookup fails.
	 */
	class getFileSize extends AsyncTask<String, Void, String> {
		private View v;

		public getFileSize(View v) {
			this.v = v;

		}

		private String url;

		@Override
		protected String doInBackground(String... args) {

			try {

				url = args[0];
				if (!url.endsWith(".aac")) {
					URL mUrl = new URL(args[0]);
					URLConnection conexion = mUrl.openConnection();
					int lenghtOfFile = conexion.getContentLength();
					((HttpURLConnection) conexion).disconnect();
					System.out.println(String.valueOf(lenghtOfFile));
					return String.valueOf(lenghtOfFile);
				} else {
					try {
						MediaPlayer mp = MediaPlayer.create(mContext,
								Uri.parse(url));
						int duration = mp.getDuration();
						mp.release();

						// Formats whole minutes and leftover seconds: 125000 ms gives minutes 2
						// and seconds 125 − 120 = 5, each passed through Utils.minTwoDigits.
						return String
								.format("  %s : %s ",
										Utils.minTwoDigits(TimeUnit.MILLISECONDS
												.toMinutes(duration)),
										Utils.minTwoDigits(TimeUnit.MILLISECONDS
												.toSeconds(duration)
												- TimeUnit.MINUTES
														.toSeconds(TimeUnit.MILLISECONDS
																.toMinutes(duration))));

					} catch (Exception e) {
					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("on post " + result);

			// url is assigned in doInBackground, which always runs before this callback. An .aac
			// duration is shown in bold blue in the message text view. A row recycled for another
			// message in the meantime is left alone.
			if (!url.equals(v.getTag())) {
				return;
			}
			// Non-audio results are byte counts, converted for display by Utils.getFileSize.
			if (!url.endsWith(".aac")) {
				TextView txtSize = (TextView) v.findViewById(R.id.txtSize);
				txtSize.setText(Utils.getFileSize(Integer.parseInt(result)));
				txtSize.setVisibility(View.VISIBLE);
			} else {
				TextView chatMessageView = (TextView) v
						.findViewById(R.id.chatmessagetext);
				chatMessageView.setVisibility(View.VISIBLE);
				chatMessageView.setText(Html.fromHtml("&nbsp;<b>" + result + "</b>"));
				chatMessageView.setTextColor(Color.BLUE);
			}
		}
	}

	/**
	 * Static, so it holds no adapter reference. It downloads one media URL into a per-type folder
	 * under external storage and, on success, hands the new local path to MessagingPublic.
	 */
	public static class DownloadFileAsync extends AsyncTask<String, Void, Void> {

		int position;
		String from;
		String resServer;
		String nick;
		String path;
		/**
		 * Stays null if the download throws; onPostExecute checks this before reporting.
		 */
		String newpath;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... aurl) {

			position = Integer.parseInt(aurl[0]);
			String filename = null;

			try {

				path = aurl[1];

				from = aurl[3];

				nick = aurl[4];
				String type = "Images";
				// The folder type comes from the extension here, so clip.aac goes to the Audios
				// folder and any other extension counts as Images.
				if (path.endsWith(".mp4")) {
					type = "Videos";
				} else if (path.endsWith(".aac")) {
					type = "Audios";
				}

				File mediaStorageDir = Environment
						.getExternalStorageDirectory();
				File mediaStorageDir1 = new File(
						mediaStorageDir.getAbsolutePath() + "/TeleTXT " + type);

				// If the folder still cannot be made, opening the output stream below throws
				// FileNotFoundException, an IOException, which the catch handles.
				if (!mediaStorageDir1.exists()) {
					mediaStorageDir1.mkdirs();
				}

				filename = path.substring(path.lastIndexOf("/") + 1,
						path.length());

				newpath = mediaStorageDir.getAbsolutePath() + "/TeleTXT " + type
						+ "/" + filename;
				URL url = new URL(path);

				File file = new File(mediaStorageDir1, filename);

				long startTime = System.currentTimeMillis();
				Log.d("DownloadManager", "download begining");
				Log.d("DownloadManager", "download url:" + url);
				Log.d("DownloadManager", "downloaded file name:" + filename);

				/* Open a connection to that URL. */
				URLConnection ucon = url.openConnection();

				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				/*
				 * Read bytes to the Buffer until there is nothing more to read
				 * (-1).
				 */
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				int current = 0;
				// Bytes are read one at a time through the buffered stream into a buffer that
				// grows from 5000 bytes, so the whole file is held in memory before any of it is
				// written.
				try {
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					bis.close();
				}

				// The output file is opened only after the full read, so a failed read leaves no
				// partial file on disk; an existing file with the same name is overwritten.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
				Log.d("DownloadManager",
						"download ready in"
								+ ((System.currentTimeMillis() - startTime) / 1000)
								+ " sec");

			} catch (IOException e) {

				Log.d("DownloadManager", "Error: " + e);
				// nothing is reported for a failed download
				newpath = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// After a completed download, passes position + 1 together with a fixed status JSON
			// whose StatusID is "1" and whose Error is empty.
			if (newpath != null) {
				MessagingPublic.statusWhenFinish(position + 1,
						"{\"StatusID\":\"1\",\"Error\":\"\"}", newpath, path, from,
						nick);
			}
		}

	}

}
