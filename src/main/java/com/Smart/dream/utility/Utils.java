package com.Smart.dream.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.Smart.dream.Messaging;
import com.Smart.dream.MessagingPublic;
import com.Smart.dream.R;
import com.Smart.dream.types.Constants;
import com.ybs.countrypicker.Country;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers shared by the screens, adapters and services.
 */
public class Utils {

	/** Request code MessagingPublic.onActivityResult handles for a finished crop. */
	private static final int CROP_FROM_CAMERA = 2;

	/** Channel ids for notifications with and without vibration (Android O and later). */
	private static final String CHANNEL_VIBRATE = "chatline";
	private static final String CHANNEL_SILENT = "chatline_silent";

	public static void toastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Converts dp to pixels for the screen density, for example 100 dp at density 1.5 gives 150.
	 */
	public static int getDP(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * The first n characters, or the whole text when it is not longer than n.
	 */
	public static String subString(String s, int n) {
		if (s == null || s.length() <= n)
			return s;
		return s.substring(0, n);
	}

	/**
	 * The part after the first '/', for example the nick of a room occupant
	 * "room@conference.media.example/12-5-QWxp-77" is "12-5-QWxp-77". Text without a slash is
	 * returned whole. The first slash is used because the nick may itself hold '/' (the name part is
	 * Base64).
	 */
	public static String gettalkNameSlash(String s) {
		if (s == null)
			return s;
		return s.substring(s.indexOf('/') + 1);
	}

	/**
	 * Whole minutes from the earlier date to the later one.
	 */
	public static int minutesDiff(Date earlierDate, Date laterDate) {
		return (int) ((laterDate.getTime() - earlierDate.getTime()) / (60 * 1000));
	}

	/**
	 * Switches the app's resources (and the default locale) to the language code, e.g. "ar".
	 */
	public static void setLocale(Context context, String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Base64 (no line breaks) of the text's UTF-8 bytes.
	 */
	public static String getBase64(String s) {
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static boolean isUsingWiFi(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isUsingMobileData(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnectedType(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == type;
	}

	/**
	 * Shows notification id 0 (the chat screens cancel id 0 when they open). Tapping it opens the
	 * chat of channel: MessagingPublic for type "4", else Messaging. uid is the sender and is not
	 * shown; tvname is the channel name passed to the chat, title the notification's title.
	 * Vibrates only while Constants.IS_VIBRATE is true.
	 */
	public static void generateNotification(Context context, String message, String uid,
			String channel, String type, String tvname, String title) {
		Intent notificationIntent = new Intent(context,
				"4".equals(type) ? MessagingPublic.class : Messaging.class);
		notificationIntent.putExtra("channelid", channel);
		notificationIntent.putExtra("tvname", tvname);
		notificationIntent.putExtra("d", "");
		notificationIntent.putExtra("i", "");
		notificationIntent.putExtra("p", "0");
		notificationIntent.putExtra("type", type);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		boolean vibrate = Constants.IS_VIBRATE;
		String channelId = vibrate ? CHANNEL_VIBRATE : CHANNEL_SILENT;
		long[] pattern = { 0, 300, 200, 300 };
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(channelId,
					context.getString(R.string.utils_notification_channel),
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableVibration(vibrate);
			if (vibrate)
				notificationChannel.setVibrationPattern(pattern);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.notification)
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(intent)
				.setAutoCancel(true);
		if (vibrate)
			builder.setVibrate(pattern);
		notificationManager.notify(0, builder.build());
	}

	/**
	 * Shortcode text to emoticon drawable, in the order the emoticon pages show them.
	 */
	public static LinkedHashMap<String, Integer> getSmiley() {
		LinkedHashMap<String, Integer> smiley = new LinkedHashMap<String, Integer>();
		smiley.put(":)", R.drawable.emo_smile);
		smiley.put(":(", R.drawable.emo_sad);
		smiley.put(":D", R.drawable.emo_laugh);
		smiley.put(";)", R.drawable.emo_wink);
		smiley.put(":P", R.drawable.emo_tongue);
		smiley.put(":O", R.drawable.emo_surprise);
		smiley.put(":*", R.drawable.emo_kiss);
		smiley.put("<3", R.drawable.emo_heart);
		smiley.put(":'(", R.drawable.emo_cry);
		smiley.put("B-)", R.drawable.emo_cool);
		smiley.put(":@", R.drawable.emo_angry);
		smiley.put("(y)", R.drawable.emo_like);
		return smiley;
	}

	/**
	 * The text with every shortcode found in emoticons drawn as its image (the text itself is kept
	 * under the image). Shortcodes are tried in map order; a place already covered is skipped.
	 */
	public static Spannable getSmiledText(Context context, String text,
			LinkedHashMap<String, Integer> emoticons) {
		Spannable spannable = new SpannableString(text == null ? "" : text);
		String s = spannable.toString();
		int size = getDP(context, 20);
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			String key = entry.getKey();
			int index = s.indexOf(key);
			while (index >= 0) {
				int end = index + key.length();
				if (spannable.getSpans(index, end, ImageSpan.class).length == 0) {
					Drawable drawable = ContextCompat.getDrawable(context, entry.getValue());
					drawable.setBounds(0, 0, size, size);
					spannable.setSpan(new ImageSpan(drawable), index, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				index = s.indexOf(key, end);
			}
		}
		return spannable;
	}

	/**
	 * Decodes an image file scaled down by a power of two until both sides are near 200 px.
	 * Returns null when the file is missing or not an image.
	 */
	public static Bitmap decodeFile(File f) {
		try {
			if (f == null || !f.exists())
				return null;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), o);

			final int REQUIRED_SIZE = 200;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts a crop app on the image for result CROP_FROM_CAMERA; the result carries the cropped
	 * bitmap in its extras ("data"). With several crop apps the user picks one; with none a toast
	 * says so and nothing starts.
	 */
	public static void doCrop(Context context, Uri uri, final Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		if (list.size() == 0) {
			toastMsg(context, "Can not find image crop app");
			return;
		}

		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);

		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
		for (ResolveInfo res : list) {
			CropOption co = new CropOption();
			co.title = context.getPackageManager().getApplicationLabel(
					res.activityInfo.applicationInfo);
			co.icon = context.getPackageManager().getApplicationIcon(
					res.activityInfo.applicationInfo);
			co.appIntent = new Intent(intent);
			co.appIntent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
			cropOptions.add(co);
		}

		if (cropOptions.size() == 1) {
			activity.startActivityForResult(cropOptions.get(0).appIntent, CROP_FROM_CAMERA);
			return;
		}

		CharSequence[] titles = new CharSequence[cropOptions.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = cropOptions.get(i).title;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Choose Crop App");
		builder.setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				activity.startActivityForResult(cropOptions.get(item).appIntent,
						CROP_FROM_CAMERA);
			}
		});
		builder.create().show();
	}

	/**
	 * A byte count as text, for example 500 gives "500 B" and 1258291 gives "1.2 MB".
	 */
	public static String getFileSize(int size) {
		if (size <= 0)
			return "0 B";
		final String[] units = new String[] { "B", "KB", "MB", "GB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#", new DecimalFormatSymbols(Locale.ENGLISH))
				.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * At least two digits, for example 5 gives "05" and 12 gives "12".
	 */
	public static String minTwoDigits(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * The dial code (971 for the UAE) of the SIM's country, else of the network's country; 0 when
	 * neither is known.
	 */
	public static int GetCountryZipCode(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null)
			return 0;
		String iso = manager.getSimCountryIso();
		if (iso == null || iso.trim().length() == 0)
			iso = manager.getNetworkCountryIso();
		if (iso == null || iso.trim().length() == 0)
			return 0;
		for (Country country : Country.COUNTRIES) {
			if (country.getCode().equalsIgnoreCase(iso.trim())) {
				try {
					return Integer.parseInt(country.getDialCode().replace("+", "").trim());
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}
		return 0;
	}
}
