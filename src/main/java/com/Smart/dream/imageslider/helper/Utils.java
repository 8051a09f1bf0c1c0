package com.Smart.dream.imageslider.helper;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Finds the images that sit in the same folder as a given image file, for the full-screen pager.
 */
public class Utils {

	private static final String[] FILE_EXTN = { "jpg", "jpeg", "png", "gif" };

	public Utils(Context context) {
	}

	/**
	 * Paths of the image files (jpg, jpeg, png, gif) in the folder of filename, sorted by name.
	 * Empty when the folder cannot be read.
	 */
	public ArrayList<String> getFilePaths(String filename) {
		ArrayList<String> filePaths = new ArrayList<String>();
		File directory = new File(filename).getParentFile();
		File[] listFiles = directory == null ? null : directory.listFiles();
		if (listFiles == null)
			return filePaths;

		Arrays.sort(listFiles);
		for (File file : listFiles) {
			if (file.isFile() && IsSupportedFile(file.getName()))
				filePaths.add(file.getAbsolutePath());
		}
		return filePaths;
	}

	/**
	 * Index of filename among getFilePaths(filename); 0 when it is not there.
	 */
	public int getPos(String filename) {
		int pos = getFilePaths(filename).indexOf(new File(filename).getAbsolutePath());
		return pos < 0 ? 0 : pos;
	}

	private boolean IsSupportedFile(String name) {
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
		return Arrays.asList(FILE_EXTN).contains(ext);
	}
}
