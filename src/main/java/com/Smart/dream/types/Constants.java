/*
 * Shared mutable static settings: IS_VIBRATE starts true, and font_size is 0 until something
 * assigns it.
 */
package com.Smart.dream.types;

public class Constants {
	public static boolean IS_VIBRATE = true;
	public static int font_size;
	public Constants() {
    }

}
