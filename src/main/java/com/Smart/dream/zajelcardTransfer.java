/*
 * Sends a balance transfer to another mobile number after a confirmation step. The button listener
 * checks that a password and an amount of at least 10 are entered, and then popVerify shows a
 * dialog with the target number, the amount and the user's own stored mobile. Pressing OK runs
 * startTransfer, which POSTs the form fields with the stored uid and mobile and maps the server's
 * reply code to a message. After each reply updateBalance is started and the message is shown as a
 * toast. The shared err field carries the message from validation or from the reply to that toast.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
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

public class zajelcardTransfer extends AbstractActivity {

    Button btnSendSMS;
    EditText txtMessage, txtPhoneNo,txtPassword,txtAmount;
    LinearLayout layStep1,layStep2;
    ArrayAdapter adapter;
    SharedPreferences mSharedPreferences;
    private ProgressDialog pDialog;
    String regId = "android";
    /**
     * Reset to "" at each button press; a non-empty value is the message to show as a toast.
     */
    private String err = "";
    private final static String tranferURL = "https://service.example/tele/zajelcardtransfer.aspx";
    private static int uid;
    ConnectionDetector cd;
    String[] array_spinner;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zajelcardtransfer);
        if(null!= getSupportActionBar()){
            getSupportActionBar().setTitle(R.string.zajelcardtransfer);
            getSupportActionBar().setLogo(R.drawable.addfund);
        }
        mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        cd = new ConnectionDetector(getApplicationContext());
        // Check for Internet Connection
        if (!cd.isConnectingToInternet()) {
            Utils.toastMsg(getApplicationContext(),"Please connect to working Internet connection");
        }else{
            btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
            txtPhoneNo = (EditText) findViewById(R.id.txtmobileno);
            txtPassword = (EditText) findViewById(R.id.txtpassword);
            txtAmount = (EditText) findViewById(R.id.txtAmount);
            // With no stored lang the default is "ar", which right-aligns the password field; any
            // other language left-aligns it.
            if ("ar".equals(mSharedPreferences.getString("lang", "ar"))) {
                txtPassword.setGravity(Gravity.RIGHT);
            } else {
                txtPassword.setGravity(Gravity.LEFT);
            }

            btnSendSMS.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    err = "";
                    // The phone number is not required: an empty one passes validation, and a
                    // non-empty one is only written back as it is.
                    if(txtPhoneNo.getText().toString().trim().length() > 0){
                        txtPhoneNo.setText(txtPhoneNo.getText().toString());
                    }
                    // The checks run password first, then amount, so with both empty only the
                    // password message is shown.
                    if(txtPassword.getText().toString().trim().length() > 0){
                        if(txtAmount.getText().toString().trim().length() > 0){
                                // parseInt throws on text that is not a whole number or does not
                                // fit an int, such as "12a": that is asked for again. The minimum
                                // is 10 inclusive: 10 passes, 9 is rejected.
                                try {
                                if(Integer.parseInt(txtAmount.getText().toString().trim()) >= 10){
                                    // popVerify is called directly with an empty pid; its dialog,
                                    // not this button, starts the transfer.
                                    new popVerify("").onClick(v);
                                }else{
                                    err = getApplicationContext().getResources().getString(R.string.atleastamountzajel);
                                }
                                } catch (NumberFormatException e) {
                                    err = getApplicationContext().getResources().getString(R.string.enteramount);
                                }
                        }else{
                            err = getApplicationContext().getResources().getString(R.string.enteramount);
                        }
                    }else{
                        err = getApplicationContext().getResources().getString(R.string.enterpassword);
                    }         
                    // Only a validation failure shows a toast here; a valid form leaves err empty
                    // and the dialog takes over.
                    if(err.trim().length() > 0)
                        Utils.toastMsg(getApplicationContext(),err);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence text, int start, int before,
                        int count) {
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

    // Sends the transfer request
    class startTransfer extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(zajelcardTransfer.this);
            pDialog.setMessage(getResources().getString(R.string.pleasewait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }      
        @Override
        protected String doInBackground(final String... args) 
        {
            List<NameValuePair> urlParams;
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            urlParams = new ArrayList<NameValuePair>();
            // uname is the target number and a is the amount, both sent as typed; d is the stored
            // mobile, or "0" if none is stored.
            urlParams.add(new BasicNameValuePair("uname", txtPhoneNo.getText().toString()));
            urlParams.add(new BasicNameValuePair("pass", txtPassword.getText().toString()));
            urlParams.add(new BasicNameValuePair("u", String.valueOf(mSharedPreferences.getInt("uid", 0))));
            urlParams.add(new BasicNameValuePair("d", String.valueOf(mSharedPreferences.getString("mobile", "0"))));
            urlParams.add(new BasicNameValuePair("a", txtAmount.getText().toString()));
            String json = jParser.makeHttpRequest(tranferURL, "POST", urlParams);
            System.out.println("JSOn"+json);
            // The reply is trimmed so that a code with trailing whitespace, such as "1\n", still
            // matches below. A failed request gives null, shown as an empty reply.
            return json == null ? "" : json.trim();
        }
        @Override
        protected void onPostExecute(String ret) 
        {
            pDialog.dismiss();
            // "1" means success and clears the form, while "0" and "2" map to the not-found and
            // no-balance messages; any other reply, such as "3", leaves err empty, so the raw
            // reply text is shown, including the empty text of a failed request.
            if(ret.equals("1")){
                err = getApplicationContext().getResources().getString(R.string.successtransfered);
                //Reset
                txtPhoneNo.setText("");
                txtAmount.setText("");
                txtPassword.setText("");
            }else if(ret.equals("0")){
                err = getApplicationContext().getResources().getString(R.string.mobilenotexist);
            }else if(ret.equals("2")){
                err = getApplicationContext().getResources().getString(R.string.nobalance);
            }
            // The balance refresh runs after every reply, whether the transfer succeeded or not.
            new updateBalance().execute();
            Utils.toastMsg(getApplicationContext(), err.trim().length() > 0 ? err : ret);
        }
    }

    public class popVerify implements View.OnClickListener {
        /**
         * Stored and logged only; the dialog does not use it.
         */
        private final String pid;
        public popVerify(String pid) {
            Log.d("pidonclick", pid);
            this.pid = pid;
        }
        @Override
        public void onClick(View arg0) {
            Log.d("imgurl2", pid);
            AlertDialog.Builder builder = new AlertDialog.Builder(zajelcardTransfer.this);
            TextView message = new TextView(zajelcardTransfer.this);
            // Fills the three placeholders in the message resource with the typed number, the
            // typed amount and the stored mobile, then renders the result as HTML; for example,
            // amount 25 replaces ##amount## with 25.
            String msg = getApplicationContext().getResources().getString(R.string.zajeltransfer).replace("##zajelnumber##", txtPhoneNo.getText().toString()).replace("##amount##", txtAmount.getText().toString()).replace("##teletxtnumber##", String.valueOf(mSharedPreferences.getString("mobile", "0")));
            message.setText(Html.fromHtml(msg));
            message.setPadding(30, 10, 0, 0);
            builder.setView(message);
            // Edit only closes the dialog and leaves the typed fields for correction.
            builder.setNegativeButton(R.string.Edit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK sends the request; the amount was already checked before the
                            // dialog opened.
                            new startTransfer().execute();
                        }
                    });
            builder.show();
        }
    }

    //spinner handler
    private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts on the finger-up event only, closing this screen and opening CountryTransfer;
            // returning true consumes every touch event, so the view's own handling never runs.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                zajelcardTransfer.this.finish();
                Intent myIntent = new Intent(getApplicationContext(), CountryTransfer.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                zajelcardTransfer.this.startActivity(myIntent);
            }
            return true;
        }
    };
}
