package com.Smart.dream.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Smart.dream.R;
import com.Smart.dream.types.SectionListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter of SectionListItem and puts a header row (the section's name) before each run
 * of items whose section differs from the item before. Header rows cannot be clicked; item rows
 * are the wrapped adapter's own views. Null items are left out.
 */
public class SectionListAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	private final LayoutInflater inflater;
	private final ArrayAdapter<SectionListItem> linkedAdapter;

	/** One entry per row: a String for a header, an Integer (position in linkedAdapter) for an item. */
	private final List<Object> rows = new ArrayList<Object>();

	public SectionListAdapter(LayoutInflater inflater, ArrayAdapter<SectionListItem> linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		buildRows();
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				buildRows();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				buildRows();
				notifyDataSetInvalidated();
			}
		});
	}

	private void buildRows() {
		rows.clear();
		String section = null;
		boolean first = true;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			SectionListItem item = linkedAdapter.getItem(i);
			if (item == null)
				continue;
			if (first || !String.valueOf(item.section).equals(section)) {
				section = String.valueOf(item.section);
				rows.add(section);
				first = false;
			}
			rows.add(Integer.valueOf(i));
		}
	}

	public int getCount() {
		return rows.size();
	}

	/** The header's section name, or the wrapped adapter's SectionListItem. */
	public Object getItem(int position) {
		Object row = rows.get(position);
		if (row instanceof Integer)
			return linkedAdapter.getItem((Integer) row);
		return row;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof Integer ? TYPE_ITEM : TYPE_HEADER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Integer)
			return linkedAdapter.getView((Integer) row, convertView, parent);

		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.section_header, parent, false);
		TextView title = (TextView) view.findViewById(R.id.section_header_text);
		title.setText((String) row);
		return view;
	}
}
