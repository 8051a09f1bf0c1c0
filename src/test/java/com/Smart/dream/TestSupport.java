package com.Smart.dream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.Smart.dream.helper.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the app's preferences, waiting for background work, backend users. */
final class TestSupport {

    private static final Random RANDOM = new Random();

    private TestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** Starts the activity as the app does and brings it to the resumed state. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** The next activity the app started, through any of its contexts. */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A mobile number no earlier test has registered with the backend. */
    static String newMobile() {
        return "97155" + (1000000 + RANDOM.nextInt(8999999));
    }

    static String post(String url, String... keysAndValues) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        return new JSONParser().makeHttpRequest(url, "POST", params);
    }

    /**
     * Registers and activates a new user with the backend and stores it in the preferences as Reg
     * does, terms accepted. Returns the uid.
     */
    static int signedInUser() throws Exception {
        String mobile = newMobile();
        String reg = "https://sms-register.example/tele/regmultinew.aspx";
        JSONObject user = new JSONArray(post(reg, "s", "1", "u", "0", "m", mobile, "app", "4")).getJSONObject(0);
        int uid = Integer.parseInt(user.getString("uid"));
        JSONObject active = new JSONArray(post(reg, "s", "2", "u", String.valueOf(uid), "active", "1", "m", mobile))
                .getJSONObject(0);
        prefs().edit().putInt("terms", 1).putInt("uid", uid).putInt("active", 1).putInt("nuser", 1)
                .putInt("newuserc", uid).putString("mobile", mobile).putString("profileid", active.getString("username"))
                .putString("name", "Guest").putString("credit", active.getString("bal")).commit();
        return uid;
    }
}
