/*
 * Shows the terms text with tappable links. When the user presses the accept button, it records
 * acceptance in the MyPref preferences and moves on to Channels. On creation it asks for
 * phone-state and storage permissions when they are missing, and it shows the layout without
 * waiting for the answer. hasPermissions holds the check used to decide whether to ask.
 */
package com.Smart.dream;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.Smart.dream.push.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

public class terms extends Activity {

    Button btnSendSMS;
    EditText txtCode, txtMessage, txtPhoneNo;
    LinearLayout layStep1,layStep2;
    ArrayAdapter adapter;
    private final int REQUEST_READ_PHONE_STATE=1;
    public boolean receiversRegistered = false;
    String regResponse = "0";
    private int trial = 1;
    private static String country = "";
    SharedPreferences mSharedPreferences;
    private ProgressDialog pDialog;
    static String regId = "android";
    private final static String reguser = "https://service.example/tele/regmultinew.aspx";
    private static int uid;
    private static List<BroadcastReceiver> receivers = new ArrayList<>();
    Spinner spinner;
    TextView txtMobile,txtTrying;
    String[] array_spinner;
    private static int progressStatus;
    CountDownTimer mCountDownTimer;
    ConnectionDetector cd;
    ProgressBar pbTimeLeft;

    public static boolean changemobile = false;
    /**
     * Returns true below Android 6.0, or when context or permissions is null, because no runtime
     * check is made then; otherwise it returns false at the first permission not granted, so an
     * empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();

                String[] PERMISSIONS = {
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // requestPermissions only starts the system prompt; the layout below is set up
                // whether the user grants or denies.
                if (!hasPermissions(this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_READ_PHONE_STATE );
                }

        mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        setContentView(R.layout.terms);
        TextView txtTerms = (TextView)findViewById(R.id.txtTerms);
        // LinkMovementMethod makes the links inside the terms text clickable.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
        btnSendSMS = (Button) findViewById(R.id.btnTerms);
        btnSendSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // terms = 1 is the stored acceptance flag; commit writes it synchronously, so it
                // is saved before Channels starts.
                editor.putInt("terms", 1);
                editor.commit();
                // The activity is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK; this screen is not finished here.
                Intent myIntent = new Intent(getApplicationContext(), Channels.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getApplicationContext().startActivity(myIntent);
            }
        });
    }
}
