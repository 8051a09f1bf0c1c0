/*
 * Holds a title, an icon and an Intent as three public fields, with no behavior.
 */
package com.Smart.dream.utility;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable     icon;
	public Intent       appIntent;
	
}
