package com.Smart.dream.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.Smart.dream.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from the network in ImageViews. The placeholder is shown at once; the image is
 * fetched on a background thread, kept in a memory cache and in files under the app's cache dir,
 * and set on the UI thread if the view still asks for the same url.
 */
public class ImageLoader {

	/** Shared by every loader, keyed by url; sized in kilobytes to an eighth of the heap. */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	private static final ExecutorService executorService = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	private final int stub_id;

	public ImageLoader(Context context) {
		this(context, R.drawable.ic_launcher);
	}

	protected ImageLoader(Context context, int stubId) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
		stub_id = stubId;
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		if (url != null && url.length() > 0)
			executorService.submit(new PhotoLoader(url, imageView));
	}

	/** From the file cache, else downloaded into it. Null when it cannot be fetched or decoded. */
	private Bitmap getBitmap(String url) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap b = Utils.decodeFile(f);
		if (b != null)
			return b;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn instanceof HttpURLConnection)
				((HttpURLConnection) conn).setInstanceFollowRedirects(true);
			// Written to a temporary file first, so a half-written file is never decoded.
			File tmp = new File(cacheDir, f.getName() + "." + Thread.currentThread().getId());
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1)
				os.write(buffer, 0, read);
			os.close();
			is.close();
			tmp.renameTo(f);
			b = Utils.decodeFile(f);
			if (b == null)
				f.delete();
			return b;
		} catch (Exception e) {
			f.delete();
			System.out.println("ImageLoader failed " + url + ": " + e);
			return null;
		}
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		return !url.equals(imageViews.get(imageView));
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			if (imageViewReused(url, imageView))
				return;
			final Bitmap bmp = getBitmap(url);
			if (bmp == null)
				return;
			memoryCache.put(url, bmp);
			handler.post(new Runnable() {
				public void run() {
					if (!imageViewReused(url, imageView))
						imageView.setImageBitmap(bmp);
				}
			});
		}
	}
}
