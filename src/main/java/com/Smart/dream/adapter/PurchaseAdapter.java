/*
 * Adapts a JSON array of history entries to grid cells. Each cell shows the entry's date, details
 * and amount as text. Entries are read by position straight from the array, with no copy.
 */
package com.Smart.dream.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Smart.dream.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One grid cell per element of a purchase or transaction history: its "date", "details" and
 * "amount". A missing key shows as empty.
 */
public class PurchaseAdapter extends BaseAdapter {

	private JSONArray data;

	private LayoutInflater inflater;

	public PurchaseAdapter(Activity a, JSONArray d) {
		this.data = d;
		// Inflater taken from the activity once and reused for every cell.
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// The array must be non-null, since its length is read without a check.
		return data.length();
	}

	public Object getItem(int position) {
		// Null when the element at that position is not a JSON object.
		return data.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled cell is reused and every field is overwritten below.
		if (convertView == null)
			vi = inflater.inflate(R.layout.purchase_item, parent, false);

		TextView txtDate = (TextView) vi.findViewById(R.id.purchase_date);
		TextView txtDetails = (TextView) vi.findViewById(R.id.purchase_details);
		TextView txtAmount = (TextView) vi.findViewById(R.id.purchase_amount);

		JSONObject o = data.optJSONObject(position);
		// optString gives an empty string for a missing key, and a non-object element blanks all
		// three fields.
		txtDate.setText(o == null ? "" : o.optString("date"));
		txtDetails.setText(o == null ? "" : o.optString("details"));
		txtAmount.setText(o == null ? "" : o.optString("amount"));
		return vi;
	}
}
