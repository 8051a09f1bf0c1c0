/*
 * Collects a recipient profile id and an amount, checks them, asks the user to confirm, then posts
 * the transfer to a web service and reports its coded reply. The send button's click handler
 * validates the input and, when every check passes, opens a popVerify dialog. The dialog's OK
 * button runs startTransfer, which reads the same text fields, sends the request on a background
 * thread and maps the reply to a message on the UI thread. The err field is shared by the click
 * handler and startTransfer and holds the message toasted at the end of each.
 */
package com.Smart.dream;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Smart.dream.helper.JSONParser;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Transfer extends AbstractActivity {
	LinearLayout layStep1, layStep2;
	EditText txtPhoneNo,txtMessage,txtAmount;
	TextView txtMobile;
	ConnectionDetector cd;
	Button btnSendSMS;
	private ProgressDialog pDialog;
	String regId = "android";
	/**
	 * Endpoint that startTransfer posts to with the fields m, u and a.
	 */
	private static final String tranferURL = "https://transfer-service.example/svc/transfer.aspx";
	private static int uid;

	SharedPreferences mSharedPreferences;

	private String err = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.transfercredit);

			getSupportActionBar().setLogo(R.drawable.fund);

		}
		// MyPref supplies the signed-in user's profileid, compared against the recipient, and the
		// uid sent with each request.
		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);
		// initialize connection detector
		cd = new ConnectionDetector(getApplicationContext());
		// check for Internet status
		if (!cd.isConnectingToInternet()) {

			Utils.toastMsg(getApplicationContext(),
					"Please connect to working Internet connection");

			// Without a connection the views are never bound and the send button gets no listener,
			// so the screen does nothing until it is recreated.
			return;
		} else {
			btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
			txtPhoneNo = (EditText) findViewById(R.id.txtPhoneNo);
			txtMobile = (TextView) findViewById(R.id.txtMobile);
			txtAmount = (EditText) findViewById(R.id.txtAmount);
			btnSendSMS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cleared at each click so a message from an earlier attempt is not toasted
					// again.
					err = "";
					
					if (txtPhoneNo.getText().toString().trim().length() > 0) {
// Blocks sending to yourself: the trimmed recipient is compared with the stored profileid, which
// defaults to "0", so typing "0" with no stored id is also refused.
if (!txtPhoneNo.getText().toString().trim().equals(mSharedPreferences.getString("profileid","0"))){						
						if (txtAmount.getText().toString().trim().length() > 0) {
							try {
							// parseInt accepts a sign, so "-5" parses and falls into the too-small
							// branch, while "abc" or "99999999999" (beyond int range) throw into
							// the catch below. "20" opens the dialog; "19" gives atleastamount.
							if(Integer.parseInt(txtAmount.getText().toString().trim())>=20){
						// Called directly, not registered as a listener, so the confirmation
						// dialog opens at once; the empty pid is only logged.
						new popVerify("").onClick(v);
							}else {
								err = getApplicationContext()
										.getResources().getString(
												R.string.atleastamount);
							}
							} catch (NumberFormatException e) {
								// more digits than an amount can have
								err = getApplicationContext().getResources().getString(R.string.enteramount);
							}
						} else {
							err = getApplicationContext()
									.getResources().getString(
											R.string.enteramount);
						}
						}else {
							err = getApplicationContext()
									.getResources().getString(
											R.string.selftransfer);
						}
					} else {
						err = getApplicationContext().getResources()
								.getString(R.string.enterprofile);
					}
					
					// Only a failed check leaves a message here; valid input shows just the
					// dialog.
					if (err.trim().length() > 0) {
						Utils.toastMsg(getApplicationContext(), err);
					}

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	class startTransfer extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Kept in the shared field so onPostExecute can dismiss it; it cannot be cancelled, so
			// the user waits for the reply.
			pDialog = new ProgressDialog(Transfer.this);
			pDialog.setMessage(getResources().getString(R.string.pleasewait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... arg) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONParser jParser = new JSONParser();
			// Fields are read when the task runs: m is the recipient text, u the stored uid (0 if
			// missing), a the amount text.
			params.add(new BasicNameValuePair("m", txtPhoneNo.getText()
					.toString()));
			params.add(new BasicNameValuePair("u", String.valueOf(mSharedPreferences.getInt("uid",0))));
			params.add(new BasicNameValuePair("a", txtAmount.getText()
					.toString()));
			
			// send the transfer request; the reply is a status code
			String json = jParser.makeHttpRequest(tranferURL, "POST",
					params);
			System.out.println("JSOn" + json);
			// a failed request gives null, shown like an unknown reply
			return json == null ? "" : json.trim();

		}

		protected void onPostExecute(String reply) {
			pDialog.dismiss();

			// "1" is success and clears both inputs; "0", "2" and "3" map to their messages. Any
			// other reply, including "" from a failed request, sets nothing, so err keeps what the
			// click handler left, which is empty after valid input.
			if (reply.equals("1")) {
				err = getApplicationContext().getResources().getString(
						R.string.successtransfered);
				txtPhoneNo.setText("");
				txtAmount.setText("");
				
			} else if (reply.equals("0")) {
				err = getApplicationContext().getResources().getString(
						R.string.mobilenotexist);
			} else if (reply.equals("2")) {
				err = getApplicationContext().getResources().getString(
						R.string.nobalance);
			}
			else if (reply.equals("3")) {
				err = getApplicationContext().getResources().getString(
						R.string.mobilenotactive);				
			}
			// Started after every reply, successful or not, before the message is toasted.
			new updateBalance().execute();
			Utils.toastMsg(getApplicationContext(), err);
		}

	}


	public class popVerify implements View.OnClickListener {
		private final String pid;

		public popVerify(String pid) {
			Log.d("pidonclick", pid);
			this.pid = pid;

		}

		@Override
		public void onClick(View v) {

			Log.d("imgurl2", pid);
			// The wetransfering text has ##phonenumber## and ##amount## replaced with the field
			// contents and is rendered as HTML. Edit only closes the dialog, leaving the fields
			// for correction; OK starts the transfer.
			AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
					Transfer.this);

			TextView msg = new TextView(Transfer.this);

			msg.setText(Html.fromHtml(getApplicationContext().getResources()
					.getString(R.string.wetransfering)
					.replace("##phonenumber##", txtPhoneNo.getText().toString()).replace("##amount##", txtAmount.getText().toString())));
			msg.setPadding(30, 10, 0, 0);
			alertDialogBuilderUserInput.setView(msg);

			alertDialogBuilderUserInput.setNegativeButton(
					getString(R.string.Edit),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogBox,
								int id) {
							dialogBox.cancel();
						}
					});

			alertDialogBuilderUserInput.setPositiveButton(
					getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogBox,
								int id) {
							new startTransfer().execute();

						}
					});

			alertDialogBuilderUserInput.show();

		}
	}
// opens the country picker in place of this screen
private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
             // Acts only on ACTION_UP but returns true for every event, so the touched view never
             // handles touches itself. This screen finishes before the picker starts with NEW_TASK
             // and CLEAR_TOP.
             if (event.getAction() == MotionEvent.ACTION_UP) {

                 finish();
                 
                 Intent intChooseCountry = new Intent(getApplicationContext(), CountryTransfer.class);
            		intChooseCountry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intChooseCountry);
             }
             return true;            
            }
};
	
}
