package com.Smart.dream.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list Wall shows its channels in; the section headers come from SectionListAdapter.
 */
public class SectionListView extends ListView {

	public SectionListView(Context context) {
		super(context);
	}

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
