package com.Smart.dream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Sends the "smsrecived" broadcast when the incoming SMS batch contains the welcome text.
 */
public class SmsReceiver extends BroadcastReceiver {
	SharedPreferences mSharedPreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Get the data (SMS data) bound to intent
		mSharedPreferences = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		Bundle bundle = intent.getExtras();

		SmsMessage[] msgs = null;

		// Every PDU's sender and body are appended here, so the check runs once over the whole
		// batch.
		String smsText = "";
		if (bundle != null) {
			// Retrieve the SMS Messages received
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			// For every SMS message received
			for (int i = 0; i < msgs.length; i++) {
				// Convert Object array
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

				smsText += "SMS from " + msgs[i].getOriginatingAddress();
				smsText += " :";
				smsText += msgs[i].getMessageBody().toString();
				smsText += "\n";
			}
			// Notify listeners that the welcome SMS has arrived
			if (smsText.contains("Welcome to SampleChat")) {
				Log.d("received code", "received code");
				Intent extintent = new Intent("smsrecived");
				// The broadcast carries no extras, so receivers only learn that a match happened.
				context.sendBroadcast(extintent);

			}
		}
	}
}
