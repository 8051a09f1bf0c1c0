/*
 * Runs phone-number registration and verification for the app, either for a first signup or, when
 * launched with a "changemobile" extra, to change an existing account's number. The flow starts in
 * onCreate, which checks the terms flag, fills in a default country and sets up receivers. The
 * send button validates the input and opens popVerify's confirmation dialog. Its OK button runs
 * reguser, which posts device and number details, and starts a countdown that retries or gives up.
 * A "smsrecived" broadcast, which reguser itself sends when the SIM line number matches the
 * entered number, reaches mHandleMessageReceiverSMS, which posts the activation, saves the profile
 * to "MyPref" and opens Channels.
 */
package com.Smart.dream;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.Smart.dream.helper.JSONParser;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.push.WakeLocker;
import com.Smart.dream.service.fIService;
import com.Smart.dream.utility.Utils;
import com.ybs.countrypicker.Country;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields uid, progressStatus, changemobile and country outlive any one instance, so
 * onCreate resets changemobile itself. The other static fields keep whatever the last task or
 * thread wrote.
 */
public class Reg extends AppCompatActivity {

    /**
     * The same endpoint receives reguser's registration post ("s" = "1") and the activation post
     * from mHandleMessageReceiverSMS ("s" = "2"); only the parameter sets differ.
     */
    private static final String reguser = "https://sms-register.example/tele/regmultinew.aspx";

    /**
     * Written from preferences in change mode or from the server's "uid" in reguser, then read by
     * the activation thread when it builds its "u" parameter.
     */
    private static int uid = 0;
    /**
     * Grows by 1000 on each countdown tick and is set back to 0 on edit, stop, activation and
     * retry.
     */
    private static int progressStatus = 0;
    /**
     * Set true only when the launching intent carries a "changemobile" extra. It switches the
     * menu, where uid comes from and how reguser's response is read.
     */
    public static boolean changemobile = false;
    /**
     * Country display name, taken from the intent, setDefaultCountry or the picker, and sent as
     * the "country" parameter in both posts.
     */
    private static String country = "";
    private static final String TAG = "Reg";

    EditText txtPhoneNo, txtCode, txtMessage;
    TextView spinner,txtMobile, txtTrying;
    private ProgressDialog pDialog;

    Button btnSendSMS;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 99;
    /**
     * Starts as "android" and is overwritten with the value from fIService in onCreate, in the SMS
     * receiver and in reguser before each post.
     */
    public static String regId = "android";
    ArrayAdapter adapter ;
    LinearLayout layStep1, layStep2;
    /**
     * One-element holder for the chosen country name; its only entry starts as the choose-country
     * prompt.
     */
    String[] array_spinner;
    CountryPicker picker;
    SharedPreferences mSharedPreferences;
    ProgressBar pbTimeLeft;
    // Internet connection checker
    ConnectionDetector cd;

    private static List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final Intent intentChikaCrush = getIntent();
        // Paired with WakeLocker.release in onDestroy and after a successful activation.
        WakeLocker.acquire(getApplicationContext());

        System.out.println("changemobile "+intentChikaCrush.hasExtra("changemobile"));
        // Reset here because the static value would otherwise carry over from an earlier
        // change-number launch.
        changemobile = false;
        if (intentChikaCrush.hasExtra("changemobile")) {
            System.out.println("changemobile " +intentChikaCrush.hasExtra("changemobile"));
            changemobile = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayUseLogoEnabled(true);
            }
            // Only in change mode, where the action bar menu items exist, is the overflow button
            // forced on.
            getOverflowMenu();

        }

        mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Until "terms" holds a nonzero value, the terms screen opens and onCreate returns before
        // setContentView. No views, receivers or listeners are set up on that path.
        if (mSharedPreferences.getInt("terms", 0) == 0) {
            Intent terms = new Intent(getApplicationContext(), terms.class);
            terms.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(terms);
            return;
        }
        setContentView(R.layout.reg);

        // The current number is shown only when changing the number of an account already marked
        // active; every other case gets the welcome text and title.
        if(changemobile && mSharedPreferences.getInt("active",0) ==1 ) {
            TextView txtCurrent  = (TextView) findViewById(R.id.txtCurrent);
            txtCurrent.setVisibility(View.VISIBLE);
            txtCurrent.setText(getString(R.string.Current_MobileNo) + mSharedPreferences.getString("mobile",""));
        }else{

            TextView txtwelcometeletxt = (TextView) findViewById(R.id.txtwelcometeletxt);
            txtwelcometeletxt.setText(R.string.welcometeletxt);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.verifymobiletitle));
            }
        }
        // Registered for the push display action here; onResume adds "smsrecived" registrations,
        // and onPause and onStop unregister the receiver.
        ContextCompat.registerReceiver(this, mHandleMessageReceiverSMS, new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
        txtPhoneNo = (EditText) findViewById(R.id.txtPhoneNo);
        txtMobile = (TextView) findViewById(R.id.txtMobile);
        txtTrying = (TextView) findViewById(R.id.txtTring);
        txtCode = (EditText) findViewById(R.id.txtCode);
        layStep1 = (LinearLayout) findViewById(R.id.layStep1);
        layStep2 = (LinearLayout) findViewById(R.id.layStep2);
        pbTimeLeft = (ProgressBar) findViewById(R.id.time);

        spinner = (TextView) findViewById(R.id.ddlType2);
        array_spinner = new String[1];
        array_spinner[0] = getString(R.string.choosecountry);

        // Intent extras prefill the code and country. setDefaultCountry runs later, and when the
        // device's code matches a picker entry it overwrites txtCode and country with that entry.
        if (getIntent().hasExtra("name")) {

            txtCode.setText(getIntent().getStringExtra("code"));
            array_spinner[0] = getIntent().getStringExtra("name");
            country = getIntent().getStringExtra("name");
            txtPhoneNo.setFocusableInTouchMode(true);
            txtPhoneNo.requestFocus();
        }
        adapter = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item, array_spinner);
        // Disabled so the dial code changes only through the picker, the intent or
        // setDefaultCountry.
        txtCode.setEnabled(false);


        btnSendSMS.setOnClickListener(new View.OnClickListener() {


                                          @Override
                                          public void onClick(View v) {

                                              // Drop a leading zero from the number
                                              if(txtPhoneNo.getText().toString().trim().length() > 0)
                                                  if("0".equalsIgnoreCase(txtPhoneNo.getText().toString().substring(0, 1)))
                                                      txtPhoneNo.setText(txtPhoneNo.getText().toString().substring(1, txtPhoneNo.getText().length()));

                                              // Checks run in order: a country chosen, a nonempty
                                              // code, then more than six characters in the trimmed
                                              // number. For example, "123456" is rejected and
                                              // "1234567" passes. Success opens the confirmation
                                              // dialog rather than registering at once.
                                              String error_msg = "";
                                              // The label holds the prompt until setDefaultCountry
                                              // or the picker writes a country name into it.
                                              if (!spinner.getText().toString().equalsIgnoreCase(getString(R.string.choosecountry)))
                                              {
                                                  if (txtCode.getText().toString().trim().length() > 0)
                                                  {
                                                      if(txtPhoneNo.getText().toString().trim().length() > 6)
                                                      {

                                                          new popVerify("").onClick(v);
                                                      } else {

                                                          error_msg = "Invalid Mobile Number!";
                                                      }


                                                  } else {

                                                      error_msg = getString(R.string.choosecountrynentermobile);
                                                  }
                                              } else {

                                                  error_msg = "Invalid Country Code!";
                                              }

                                              if (error_msg.trim().length() > 0) {

                                                  Utils.toastMsg(getApplicationContext(), error_msg);
                                              }
                                          }
                                      }
        );
        // The listener strips "+" from the dial code, so "+44" is stored as "44" and later joined
        // straight onto the number.
        picker = CountryPicker.newInstance(getResources().getString(R.string.choosecountry));
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {

                txtCode.setText(dialCode.replace("+",""));
                country = name;
                spinner.setText(country);
                picker.dismiss();
            }
        });
        // Runs after the intent prefill and the picker setup, so a device country match wins over
        // intent values.
        setDefaultCountry();


        // Second receiver, whose onReceive is empty; registered for the same action as the SMS
        // receiver.
        ContextCompat.registerReceiver(this, mHandleMessageReceiver,
                new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Get push registration id
        regId = fIService.getRegIdInPref(getApplication());
        // Set so that onPause knows there are receivers to unregister.
        receiversRegistered = true;

        // Touching the country label opens the picker dialog.
        spinner.setOnTouchListener(Spinner_OnTouch);


        cd = new ConnectionDetector(getApplicationContext());

        // Check if Internet present
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            Utils.toastMsg(getApplicationContext(), "Please connect to working Internet connection");
            // stop executing code by return
            return;
        }
        checkPermissions();
    }

    /**
     * Matches the numeric country code from Utils against each picker entry's dial code with "+"
     * removed. For example, 44 matches "+44" as "44" == "44". The first match fills the label,
     * country and code and stops the loop; with no match nothing changes.
     */
    public void setDefaultCountry()
    {
        int countryCode = Utils.GetCountryZipCode(Reg.this);
        if(picker == null)
            return;
        Country[] listCountries = Country.COUNTRIES;
        for (Country ct : listCountries)
        {
            if(ct.getDialCode().replace("+","").equals(String.valueOf(countryCode))) {

                array_spinner[0] =ct.getName();
                country = ct.getName();
                spinner.setText(country);
                txtCode.setText(ct.getDialCode().replace("+",""));
                txtCode.setEnabled(false);
                break;
            }
        }
    }

    private final int REQUEST_READ_PHONE_STATE = 1;


    /**
     * Cancels the countdown, clears progress and switches the layout back from the waiting step to
     * the input step.
     */
    public void onEditClick(View view) {

        mCountDownTimer.cancel();
        progressStatus = 0;
        layStep1.setVisibility(View.VISIBLE);
        layStep2.setVisibility(View.GONE);

    }

    public boolean receiversRegistered = false;
    CountDownTimer mCountDownTimer;

    /**
     * Empty handler registered alongside mHandleMessageReceiverSMS, and unregistered with it.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Holds the raw body of the last reguser post; sendSMS compares it with "0".
     */
    String regResponse = "0";

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the "smsrecived" action sent by reguser on a line-number match; the flag
        // below lets onPause unregister.
        ContextCompat.registerReceiver(this, mHandleMessageReceiverSMS, new IntentFilter("smsrecived"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mHandleMessageReceiver, new IntentFilter("smsrecived"), ContextCompat.RECEIVER_NOT_EXPORTED);

        receiversRegistered = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag makes onStop skip unregistering after onPause has already done it.
        if(receiversRegistered) {
            unregisterReceiver(mHandleMessageReceiver);
            unregisterReceiver(mHandleMessageReceiverSMS);
            receiversRegistered = false;
        }
    }

    @Override
    protected void onStop() {

        // Leaving the screen resets progress so a later countdown starts from zero.
        progressStatus = 0;
        if(receiversRegistered) {
            unregisterReceiver(mHandleMessageReceiver);
            unregisterReceiver(mHandleMessageReceiverSMS);
            receiversRegistered = false;
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Items with ids 1 and 2 exist only in change mode and match the cases in
        // onOptionsItemSelected.
        if(changemobile) {
            menu.add(0, 1, 1, "Add Funds")
                    .setIcon(R.drawable.points)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 2, 2, "Settings")
                    .setIcon(R.drawable.about)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("1home", "1home" + item.getItemId());
        switch (item.getItemId()) {
            case 1:
                Intent m = new Intent(getApplicationContext(), AddFunds.class);

                m.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(m);
                return true;
            case 2:
                Intent setting = new Intent(getApplicationContext(), Settings.class);
                setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setting);
                return true;

            // The up arrow is enabled only in change mode, and it behaves like back.
            case android.R.id.home:

                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Handles the activation signal. It saves the number and an active flag locally, cancels the
     * countdown, then posts activation on a separate thread. That thread saves the returned
     * profile and opens Channels.
     */
    private final BroadcastReceiver mHandleMessageReceiverSMS = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            // Re-registers the empty receiver for the push display action each time a signal
            // arrives.
            ContextCompat.registerReceiver(Reg.this, mHandleMessageReceiver,
                    new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            // Get push registration id
            regId = fIService.getRegIdInPref(getApplication());
            Log.d("New message reg activity", "New message reg activity");
            // Only in change mode is uid re-read from preferences; otherwise the value reguser
            // stored is used.
            if(changemobile) {
                uid = mSharedPreferences.getInt("uid", 0);
            }

            System.out.println("update uid"+uid +"regid"+ regId);
            // Written before the network call, so the account is marked active even if the
            // activation post later fails.
            final SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("active", 1);
            editor.putString("mobile", txtCode.getText().toString().replace("+","") + txtPhoneNo.getText().toString());
            if(!changemobile)
                editor.putString("uname", "Guest");
            editor.commit();

            // Run on a plain thread because the HTTP request cannot run on the main thread.
            Runnable connectingToActivate = new Runnable() {
                @Override
                public void run() {

                    String mobileNumber = txtCode.getText().toString() + txtPhoneNo.getText().toString();

                    JSONParser jParser = new JSONParser();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // "s" is "2" here, while reguser sends "1"; both posts go to the same
                    // endpoint.
                    params.add(new BasicNameValuePair("s", "2"));
                    params.add(new BasicNameValuePair("u", String.valueOf(uid)));
                    params.add(new BasicNameValuePair("active", "1"));
                    params.add(new BasicNameValuePair("m", mobileNumber));
                    params.add(new BasicNameValuePair("c", txtCode.getText().toString()));
                    params.add(new BasicNameValuePair("a",  regId));
                    params.add(new BasicNameValuePair("country", country));
                    params.add(new BasicNameValuePair("app", getResources().getString(R.string.app)));
                    String json = jParser.makeHttpRequest(reguser, "POST",
                            params);
                    Log.d("update active", String.valueOf(json));
                    try {

                        // A null body becomes "", which JSONArray rejects with a JSONException
                        // caught below. In that case nothing more is saved and the screen stays
                        // open. Only the array's first object is read.
                        JSONObject json_data = new JSONArray(json == null ? "" : json.trim()).getJSONObject(0);
                        System.out.println("has uid" + json_data.has("uid"));

                        String uname = json_data.getString("name");
                        String pic = json_data.getString("pic");
                        final String credit = json_data.getString("bal");
                        String profileid = json_data.getString("username");

                        // Strips ".jpg", so "abc.jpg" is stored as "abc".
                        pic = pic.replace(".jpg", "");
                        if (uname.toString().trim().length() <= 0) {
                            uname = "Guest";
                        }
                        System.out.println("new balance " + credit);


                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("credit", credit);
                        editor.putString("mobile",mobileNumber);
                        editor.putString("name", uname);
                        editor.putString("profileid", profileid);
                        editor.putString("pic", pic);
                        editor.commit();
                        // Releases the wake lock, closes this screen and opens Channels, only
                        // after a parsed response.
                        WakeLocker.release();
                        finish();
                        Intent m = new Intent(getApplicationContext(), Channels.class);
                        m.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(m);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            };
            // Cancelling stops the timer's retry and give-up branch from firing after activation
            // has begun.
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            progressStatus = 0;

            Thread t = new Thread(connectingToActivate);
            t.start();
        }
    };


    /**
     * Confirmation dialog for the entered number. The pid value is only logged. OK checks
     * permissions, then starts registration and the countdown; Edit just closes the dialog.
     */
    public class popVerify implements View.OnClickListener {
        private final String pid;

        public popVerify(String pid) {
            Log.d("pidonclick", pid);
            this.pid = pid;
        }

        @Override
        public void onClick(View v) {
            Log.d("imgurl2", pid);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Reg.this);

            final TextView message = new TextView(Reg.this);

            // The HTML text carries a placeholder that is swapped for the full number below.
            String info = "<br/><b>" + getString(R.string.correctnumber) + "<br/><br/>##phonenumber##<br/><br/> " + getString(R.string.smscodewillsentto);

            // For example, code "44" and number "7700900123" show as "   +447700900123".
            info = info.replace("##phonenumber##", "   +" + txtCode.getText().toString() + txtPhoneNo.getText().toString());
            message.setText(Html.fromHtml(info));
            // Preference "lang" defaults to "ar", which gives left gravity; any other value gives
            // right.
            if(mSharedPreferences.getString("lang","ar").equalsIgnoreCase("ar"))
                message.setGravity(Gravity.LEFT);
            else
                message.setGravity(Gravity.RIGHT);
            message.setPadding(30, 10, 0, 0);
            builder1.setView(message);

            builder1.setNegativeButton(
                    getString(R.string.Edit),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder1.setPositiveButton(
                    getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Mirrors checkPermissions. If a needed permission is missing, it asks
                            // and returns without registering, so the user must press OK again
                            // after granting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Android 13 and later never grant storage write, so only older ones wait for it.
                                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                                    checkPermissions();
                                    return;

                                }
                            }
                            // Registration runs in the background while the countdown below starts
                            // at once.
                            new reguser().execute();
                            // 200000 ms with a tick every 2000 ms gives about 100 ticks, taking
                            // progressStatus to about 100000.
                            mCountDownTimer = new CountDownTimer(200000, 2000) {

                                public void onTick(long millisUntilFinished) {
                                    progressStatus += 1000;
                                    pbTimeLeft.setProgress(progressStatus);
                                }

                                @Override
                                public void onFinish() {
                                    System.out.println("Timer finished");

                                    // trial starts at 1, so the first finish drops it to 0 and
                                    // skips the retry branch. The give-up branch then closes this
                                    // screen and opens Channels. A higher starting value would
                                    // restart the timer and post sendSMS once per finish.
                                    trial = trial -1;
                                    txtTrying.setText("Trying Again... Please Wait..");
                                    if (trial > 0) {

                                        progressStatus = 0;
                                        // Restarts this same timer object for the next wait.
                                        this.start();
                                        WakeLocker.acquire(getApplicationContext());
                                        new sendSMS().execute();

                                    }
                                    if(trial <=0)
                                    {
                                        txtTrying.setText("Please Contact Us at support@sms-register.example");
                                        finish();
                                        Intent m = new Intent(getApplicationContext(), Channels.class);
                                        m.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(m);
                                    }

                                }

                            }.start();

                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }

    private int trial = 1;
    /**
     * Posts only the full number as "m" and returns the body; it has no onPostExecute, so the
     * result is not read.
     */
    class sendSMS extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("m", txtCode.getText().toString() + txtPhoneNo.getText().toString()));
            JSONParser jParser = new JSONParser();

            String json;
            // In change mode, when the last registration body was exactly "0", the request is
            // skipped and "OK" is returned.
            if(changemobile && "0".equals(regResponse)){
                json = "OK";

            }
            else
            {
                json = jParser.makeHttpRequest("https://sms-register.example/tele/sendsms.aspx", "POST", params);
            }

            return json;
        }
    }

    /**
     * Posts the registration, saves what the server returns, and leads to Channels or a toast in
     * onPostExecute.
     */
    class reguser extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancellable progress dialog, dismissed inside doInBackground once the post
            // returns.
            pDialog = new ProgressDialog(Reg.this);
            pDialog.setMessage(getResources().getString(R.string.pleasewait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            regId = fIService.getRegIdInPref(getApplication());
            if (changemobile) {
                uid = mSharedPreferences.getInt("uid", 0);
            }
            // Sent as "u": the stored uid in change mode, or 0 for a new registration.
            int uidt = mSharedPreferences.getInt("uid", 0);
            if (!changemobile)
                uidt = 0;

            final String mobileNumber = txtCode.getText().toString() + txtPhoneNo.getText().toString();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);


            System.out.println("add/update mobile " + mobileNumber +" "+String.valueOf(uidt));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String model = Build.MODEL;
            String release = Build.VERSION.RELEASE;
            params.add(new BasicNameValuePair("app", "4"));
            params.add(new BasicNameValuePair("s", "1"));
            params.add(new BasicNameValuePair("u", String.valueOf(uidt)));
            params.add(new BasicNameValuePair("m", mobileNumber));
            params.add(new BasicNameValuePair("v", model + "," + release));
            params.add(new BasicNameValuePair("c", txtCode.getText().toString()));
            params.add(new BasicNameValuePair("a",  regId));
            params.add(new BasicNameValuePair("country", country));
            params.add(new BasicNameValuePair("nc", telephonyManager.getNetworkCountryIso()));
            params.add(new BasicNameValuePair("no", telephonyManager.getNetworkOperatorName()));

            params.add(new BasicNameValuePair("sc", telephonyManager.getSimCountryIso()));
            params.add(new BasicNameValuePair("so", telephonyManager.getSimOperator()));
            // Android 10 and later refuse the SIM serial and device id to apps like this one, and
            // Android 11 and later the line number too: what is refused is sent empty.
            String line = null, sim = null, im = null;
            // One try covers all three getters. If the first throws SecurityException, sim and im
            // stay null as well.
            try {
                line = telephonyManager.getLine1Number();
                sim = telephonyManager.getSimSerialNumber();
                im = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            params.add(new BasicNameValuePair("ph", line));
            params.add(new BasicNameValuePair("sim", sim));
            params.add(new BasicNameValuePair("im", im));
            JSONParser jParser = new JSONParser();

            System.out.println("Samreg");
            System.out.println("uidtoreg"+uid);
            System.out.println("changemobile"+changemobile);
            Log.d(TAG, "doInBackground:params " + params);
            String json = jParser.makeHttpRequest(reguser, "POST",
                    params);
            // Saved before parsing, so sendSMS sees even an unparsable body.
            regResponse = json;
            Log.d(TAG, "doInBackground:res " + json);
            try {
                pDialog.dismiss();
                // A null or non-array body throws JSONException, and the method returns null,
                // which onPostExecute shows as an error toast.
                JSONObject json_data = new JSONArray(json == null ? "" : json.trim()).getJSONObject(0);

                System.out.println("Sam1" + json_data.optString("uid"));
                System.out.println("has uid" + json_data.has("uid"));
                // In change mode the server's "status" string is returned unchanged. onPostExecute
                // treats "0" as an existing number and any other value as success.
                if (changemobile) {
                    return json_data.getString("status");

                }
                // A new registration whose reply lacks "uid" returns "0", which onPostExecute
                // reports as an existing number.
                if (!json_data.has("uid") && !changemobile) {
                    return "0"; // Mobile Number added before
                } else {

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Profile fields are stored only when the reply has "active"; otherwise the
                    // account is saved as inactive.
                    if (json_data.has("active")) {
                        editor.putInt("active", Integer.parseInt(json_data.getString("active")));
                        editor.putString("credit", json_data.getString("bal"));
                        editor.putString("name", (json_data.getString("name").length() > 0) ? json_data.getString("name") : "Guest");
                        editor.putString("pic", json_data.getString("pic").replace(".jpg", ""));
                    } else {
                        editor.putInt("active", 0);
                    }
                    uid = Integer.parseInt(json_data.getString("uid"));
                    editor.putInt("uid", uid);
                    editor.putString("profileid", json_data.getString("username"));
                    editor.putString("mobile", mobileNumber);
                    editor.putInt("nuser", 0);

                    editor.commit();
                    // An already active account opens Channels here, and onPostExecute starts
                    // Channels again for any result other than "0".
                    if(json_data.has("active") && json_data.getString("active").equals("1"))
                    {
                        Intent m = new Intent(getApplicationContext(), Channels.class);
                        m.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(m);
                    }

                }
                // Reached only for new registrations, since change mode returned earlier. For
                // example, line "+447700900123" becomes "447700900123". It equals mobileNumber
                // "447700900123", so a "smsrecived" broadcast limited to this package triggers
                // activation.
                String number = line;
                if (number != null) {
                    number = number.replace("+", "");
                    if (number.length() > 6 && !changemobile) {
                        // The SIM's line verifies only the number that was entered.
                        if (number.matches("^[0-9]+$") && number.equals(mobileNumber)) {
                            if(!changemobile) {
                                Intent intent = new Intent("smsrecived");
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
                // Returns the saved uid as text. A server uid of 0 gives "0", which onPostExecute
                // reports as an existing number.
                return String.valueOf(uid);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // null means a failed or unparsable post, "0" means the number is taken, and any other
            // value opens Channels and closes this screen.
            if (result == null)
                Utils.toastMsg(getApplicationContext(), "Oops Something went wrong! Please try again later!");
            else if (result.equals("0"))
            {


                Utils.toastMsg(getApplicationContext(), "Mobile Number already exist!");
            } else {
                Intent m = new Intent(getApplicationContext(), Channels.class);
                m.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(m);
            finish();

            }
        }
    }

    /**
     * Consumes every touch on the label and opens the picker only on ACTION_UP, so a single tap
     * shows it once.
     */
    private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (picker != null)

                    picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the wake lock taken in onCreate and stops any countdown so it cannot finish
        // after the screen is gone.
        super.onDestroy();
        WakeLocker.release();
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

        System.out.println("I m destroying");

    }


    /**
     * Uses reflection to set ViewConfiguration's private "sHasPermanentMenuKey" to false so the
     * action bar shows an overflow button. If the field is absent, the exception is printed and
     * ignored.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: index 0, phone state, is the only result onRequestPermissionsResult examines.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * On Android 6 and later, requests both permissions under code 99 when phone state is missing,
     * or when storage write is missing before Android 13. Otherwise it does nothing.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(permissions, REQUEST_ID_MULTIPLE_PERMISSIONS);
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Only grantResults[0], the phone-state result, is checked. A grant does nothing
                // further, a denial with a rationale asks again, and a permanent denial is left as
                // is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(permissions[0])) {
                    // Denied, but not for good: ask again
                    checkPermissions();
                }

                return;
            }
        }


    }
}
