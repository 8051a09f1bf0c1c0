/*
 * Shows a settings menu of nine rows built by getSettingsType, each carrying a numeric ID that the
 * row adapter writes into the row's txtID view. The click listener reads that ID back as text and
 * picks what to open: another screen, a share chooser, or the language dialog in pop. Choosing a
 * language stores it under "lang" and restarts the app at Channels. The label of the mobile-number
 * row depends on the "active" preference.
 */
package com.Smart.dream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Smart.dream.push.AlertDialogManager;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.types.SettingsType;
import com.Smart.dream.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class Settings extends AbstractActivity {
	ArrayAdapter<SettingsType> adapter;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	/**
	 * Returns the same layout that onCreate sets directly, so the two should change together.
	 */
	protected int getContentLayoutId() {
		return R.layout.activity_profiles2;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profiles2);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setLogo(R.drawable.setting);
			getSupportActionBar().setTitle(getString(R.string.Settings));
		}
		cd = new ConnectionDetector(this.getApplicationContext());
		// getSettingsType reads mSharedPreferences, so that field must already be set when this
		// line runs.
		adapter = new InteractiveArrayAdapter(this, getSettingsType());
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = null;
				// Targets are chosen by the ID text in the row, not by position. For example,
				// position 6 holds ID 8, so clicking it opens FAQ.
				String name = ((TextView) view.findViewById(R.id.txtName))
						.getText().toString();
				String rowId = ((TextView) view.findViewById(R.id.txtID)).getText()
						.toString();
				System.out.println(name);
				System.out.println(id);

				System.out.println(rowId);
				Log.d("iid", rowId);
				// Each ID is tested in its own if. An ID that matches none of them, such as an
				// empty text, does nothing.
				if (rowId.equals("3")) {
					intent = new Intent(Settings.this.getApplicationContext(),
							Profile.class);
					startActivity(intent);
				}
				if (rowId.equals("4")) {
					intent = new Intent(Settings.this.getApplicationContext(),
							Reg.class);
					// The extra "changemobile" carries the row ID, which is always "4" here.
					intent.putExtra("changemobile", rowId);
					startActivity(intent);
				}
				if (rowId.equals("8")) {
					intent = new Intent(Settings.this.getApplicationContext(),
							FAQ.class);
					startActivity(intent);
				}
				if (rowId.equals("9")) {
					pop();
				}

				if (rowId.equals("1")) {
					intent = new Intent(Settings.this.getApplicationContext(),
							Aboutus.class);
					startActivity(intent);
				}

				if (rowId.equals("5")) {
					intent = new Intent(Settings.this.getApplicationContext(),
							ChatSettings.class);
					startActivity(intent);
				}
				if (rowId.equals("6")) {
					intent = new Intent(Settings.this.getApplicationContext(),
							Notification_Settings.class);
					startActivity(intent);
				}

				if (rowId.equals("2")) {
					// Sends the ShareMe text as plain text through a system chooser rather than
					// opening a screen of this app.
					String sharebody = getString(R.string.ShareMe);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, sharebody);
					startActivity(Intent.createChooser(sharingIntent, "Share Me"));
				}
				if (rowId.equals("10")) {

					intent = new Intent(Settings.this.getApplicationContext(),
							termsuse.class);
					startActivity(intent);
				}

			}

		});

	}

	public class InteractiveArrayAdapter extends
			ArrayAdapter<SettingsType> {
		private final List<SettingsType> list;

		public InteractiveArrayAdapter(Activity context, List<SettingsType> list) {
			super(context, R.layout.settings, list);
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			// A recycled row keeps its old texts, image and margins, so every view below is set
			// again for the current position.
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflator.inflate(R.layout.settings, null);
			}
			TextView name = (TextView) rowView.findViewById(R.id.txtName);
			TextView iid = (TextView) rowView.findViewById(R.id.txtID);
			ImageView img = (ImageView) rowView.findViewById(R.id.imgIcon);
			LinearLayout lay = (LinearLayout) rowView.findViewById(R.id.laySpace);

			name.setText(list.get(position).getName());
			iid.setText(String.valueOf(list.get(position).getID()));
			img.setImageResource(list.get(position).getImg());
			
			// Items 3 and 8 start a new group and get a top gap
			LinearLayout.LayoutParams par=(LinearLayout.LayoutParams)lay.getLayoutParams();
			// Rows with ID 3 (Profile) and ID 8 (FAQ) get a 20-pixel top margin. setMargins takes
			// pixels, so the gap's visible size varies with screen density.
			if(list.get(position).getID()==3 || list.get(position).getID()==8)
			{
				
				par.setMargins(0, 20, 0, 0);
			}
			else
			{
				// Resetting to zero is needed because a recycled row may still hold the 20-pixel
				// margin.
				par.setMargins(0, 0, 0, 0);
			
			}
			lay.setLayoutParams(par);

			return rowView;
		}
	}

	public void pop() {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setCancelable(true);
		alertBuilder.setTitle(getString(R.string.ChooseLanguage));

		String[] items = { getString(R.string.English),
				getString(R.string.Arabic) };
		Log.d("crnt", Settings.this.crnt);
		alertBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("menu sel", String.valueOf(which));

				SharedPreferences.Editor editor = mSharedPreferences.edit();

				// which is the index into items: 0 is English and 1 is Arabic. The locale is
				// applied and "lang" is committed before Channels starts.
				switch (which) {
				case 1:
					Utils.setLocale(Settings.this.getApplicationContext(), "ar");
					editor.putString("lang", "ar");
					editor.commit();

					break;

				case 0:
					Utils.setLocale(Settings.this.getApplicationContext(), "en");
					editor.putString("lang", "en");
					editor.commit();
					break;
				}

				// CLEAR_TASK with NEW_TASK closes every activity in the current task, this one
				// included, so the app restarts from Channels after the locale change.
				Intent i = new Intent(getApplicationContext(), Channels.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				dialog.dismiss();
			}
		});

		alertBuilder.show();
	}

	private List<SettingsType> getSettingsType() {
		List<SettingsType> list = new ArrayList<SettingsType>();
		list.clear();
		list.add(0, new SettingsType(getString(R.string.About), 1,
				R.drawable.about));
		list.add(1, new SettingsType(getString(R.string.tellafrnd), 2,
				R.drawable.tellfriend));
		list.add(2, new SettingsType(getString(R.string.Profile), 3,
				R.drawable.profile));
		// A value of 0, which is also the default when the key is missing, gives the fixed English
		// label "ACTIVATE MOBILE NUMBER". Any other value gives the changemobile string. Both keep
		// ID 4, so a click on this row always opens Reg.
		int active = mSharedPreferences.getInt("active", 0);
		if (active == 0) {
			list.add(
					3,
					new SettingsType("ACTIVATE MOBILE NUMBER", 4, R.drawable.changenumber));
		} else {
			list.add(3,
					new SettingsType(getString(R.string.changemobile), 4,
							R.drawable.changenumber));
		}

		list.add(4, new SettingsType(getString(R.string.chatsetting), 5,
				R.drawable.chatsetting));
		list.add(5, new SettingsType(getString(R.string.Notification), 6,
				R.drawable.notification));
		// Positions 0 to 8 hold IDs 1, 2, 3, 4, 5, 6, 8, 9 and 10. No row uses ID 7, so from
		// position 6 on the ID is two more than the position. For example, position 7 holds ID 9,
		// which opens the language dialog.
		list.add(6, new SettingsType(getString(R.string.FAQ), 8, R.drawable.faq));
		list.add(7, new SettingsType(getString(R.string.ChooseLanguage), 9,
				R.drawable.faq));


		list.add(8, new SettingsType(getString(R.string.termsuse), 10,
				R.drawable.faq));
		return list;
	}

}
