/*
 * Shows the FAQ page, asks for any of its listed permissions that are missing, and shows a toast
 * when there is no working Internet connection; the page is shown in either case.
 */
package com.Smart.dream;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.utility.Utils;

public class termsuse extends AbstractActivity {

    ConnectionDetector cd;
    ProgressBar progressBar;
    private final int REQUEST_READ_PHONE_STATE=1;

    /**
     * Same check as terms.hasPermissions: true below Android 6.0 or on null input, otherwise false
     * at the first permission not granted.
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
        setContentView(R.layout.termsuse);
        if(null!= getSupportActionBar())
        getSupportActionBar().setTitle(getString(R.string.FAQ));

        String[] PERMISSIONS = {
                Manifest.permission.INTERNET,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_TASKS};

        // The permission request is not awaited; the connectivity check below runs right after it.
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_READ_PHONE_STATE );
        }

        // Being offline only produces a toast; nothing else on this screen depends on the
        // connection.
        cd = new ConnectionDetector(getApplicationContext());
        // Check for Internet Connection
        if (!cd.isConnectingToInternet()) {
            Utils.toastMsg(getApplicationContext(), "Please connect to working Internet connection");
        }
    }
}
