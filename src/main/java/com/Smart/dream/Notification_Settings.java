package com.Smart.dream;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.Smart.dream.types.Constants;

/**
 * One checkbox for Constants.IS_VIBRATE, which Utils.generateNotification reads. The value lives
 * in that static field only, so it holds for the life of the process.
 */
public class Notification_Settings extends AbstractActivity {

	CheckBox chkVibrate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_settings);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setLogo(R.drawable.notification);
			getSupportActionBar().setTitle(R.string.Notification);
		}

		chkVibrate = (CheckBox) findViewById(R.id.chkVibrate);
		chkVibrate.setChecked(Constants.IS_VIBRATE);
		chkVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Constants.IS_VIBRATE = isChecked;
			}
		});
	}
}
