package com.Smart.dream.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public AspectRatioImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	/**
	 * Height follows the drawable's aspect ratio at the given width. For example, width 1080 with
	 * a 400x300 drawable gives 1080*300/400 = 810. Without a drawable of known size it measures as
	 * a plain ImageView.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0 || getDrawable().getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int originalWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		// get the available width of device

		int width = originalWidth;

		// height will be depending on widht as we are going to maintain aspect
		// ratio

		int height = (originalWidth * getDrawable().getIntrinsicHeight()) / getDrawable().getIntrinsicWidth();

		// Setting width and height of the view

		setMeasuredDimension(width, height);

	}
}
