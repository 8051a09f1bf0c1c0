package com.Smart.dream.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked media Uri into a file path the app can open with File.
 */
public class RealPathUtil {

	/**
	 * A file:// Uri gives its path. A content:// Uri gives the MediaStore DATA column when the
	 * provider has one; otherwise the stream is copied into the cache directory and that copy's
	 * path is returned. Returns null when neither works.
	 */
	public static String getRealPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		String path = null;
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (column >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(column);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (path != null) {
			return path;
		}

		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			String name = uri.getLastPathSegment();
			File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis()
					+ "_" + (name == null ? "file" : new File(name).getName()));
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
