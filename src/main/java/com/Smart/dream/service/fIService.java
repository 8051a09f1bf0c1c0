/*
 * Keeps the device's Firebase messaging token in step with a server. When a new token arrives
 * through onNewToken or onTokenRefresh, an AsyncTask posts it to a server endpoint along with the
 * "uid" stored in the "MyPref" preferences. When the task finishes, the token is cached there
 * under "FCM_REG_ID". onTokenRefresh also broadcasts the token locally. getRegIdInPref reads the
 * cache and falls back to asking FirebaseInstanceId directly, storing what it gets.
 */
package com.Smart.dream.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Smart.dream.helper.JSONParser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class fIService extends FirebaseMessagingService {

    private static final String TAG = "fIService";
    private static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    /**
     * Same preference file that fService writes "uid" into; the upload task reads that value from
     * here.
     */
    private static final String PREF_NAME = "MyPref";


    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
            Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", refreshedToken);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    private void sendRegistrationToServer(String token) {
        new updateRegID(token).execute();
    }
    /**
     * commit() writes synchronously; it runs from onPostExecute on the main thread or from
     * getRegIdInPref on the caller's thread.
     */
    private static void storeRegIdInPref(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("FCM_REG_ID", token);
        editor.commit();
    }

    /**
     * A missing or empty cached value leads to a fetch from FirebaseInstanceId that is then
     * stored, so later calls are served from the preferences.
     */
    public static String getRegIdInPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String regId = pref.getString("FCM_REG_ID", "");
        if (regId == null || regId.isEmpty()) {
            regId = FirebaseInstanceId.getInstance().getToken();
            storeRegIdInPref(context, regId);
        }
        return regId;
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Non-static inner class, so doInBackground and onPostExecute can call the service's
     * getApplicationContext().
     */
    class updateRegID extends AsyncTask<String, String, String> {

        String token;

        public updateRegID(String token) {
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();

            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            List params = new ArrayList();
            params.add(new BasicNameValuePair("aid",token));
            // "uid" defaults to 0 when it was never stored, so a token sent before activation goes
            // out with u=0.
            params.add(new BasicNameValuePair("u", String.valueOf(pref.getInt("uid", 0))));


            String url = "https://chatline.example/tele/updateaid.aspx";
            String response = jsonParser.makeHttpRequest(url, "POST", params);
            Log.d("json2", String.valueOf(response));

            // A null response makes the task's result null; any other response gives an empty
            // string.
            if (response != null) {
                Log.d("jsonif", response);
            }
            else {
                return null;
            }



            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The token is cached whenever it is non-empty, whatever the server answered, since
            // the result is not checked here.
            if(token.length()!=0)
            {
                storeRegIdInPref(getApplicationContext(),token);
            }
        }
    }


}
