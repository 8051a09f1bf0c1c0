/*
 * Drives the onboarding flow through Robolectric against a live registration backend: the terms
 * gate, Reg's country picker, its validation and confirm dialog, registration (s=1), and
 * activation (s=2) either by the welcome SMS or by the SIM's line number, plus change-mobile mode
 * and permission refusals. Each test sets state through shared preferences and the shadowed
 * TelephonyManager, then submits a number and presses the dialog's positive button through
 * submitAndConfirm. It reads the outcome from the next started activity, toasts, broadcasts and
 * stored preferences. setUp runs first, granting both permissions and giving the phone a device id
 * and SIM serial, and TestSupport supplies fresh numbers, direct backend posts and polling waits
 * for the asynchronous replies.
 */
package com.Smart.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ybs.countrypicker.CountryPicker;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** terms, Reg and SmsReceiver: the way a new user gets in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The exact text the tests send to SmsReceiver, wrapped in an SMS-DELIVER PDU so the receiver
     * parses it as a real incoming message.
     */
    private static final String WELCOME = "Welcome to SampleChat! Your number is now verified.";
    /**
     * Backend endpoint for registerAgain and the direct posts in
     * aRegisteredUserStartingAgainGetsBackIn; parameter s selects the step, 1 to register and 2 to
     * activate, as the tests use them.
     */
    private static final String REG = "https://sms-register.example/tele/regmultinew.aspx";
    /**
     * Device id of the phone under test; the refusal tests switch to a different id to act as
     * another phone.
     */
    private static final String IMEI = "356938035643809";
    /**
     * SIM serial set in setUp and sent as "sim" in the direct registration post, so the app on
     * this phone matches the registration made there.
     */
    private static final String SIM = "8997101000000000001";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reg's OK handler only registers once both are granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every test starts on the same phone; a test that needs another phone calls phone() again
        // with a different id.
        phone(IMEI);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber(SIM);
    }

    /** The launcher sends a user without terms to terms; Accept stores them and opens Channels. */
    @Test
    public void termsGateThenAcceptOpensChannels() {
        // The launch intent is handed to Reg; with no "terms" preference stored, Reg must start
        // terms instead of showing registration.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Reg.class, launch).setup();
        // nextStarted polls, so this passes whether Reg starts terms during setup or from a later
        // callback.
        Intent toTerms = nextStarted();
        assertEquals(terms.class.getName(), toTerms.getComponent().getClassName());

        terms screen = Robolectric.buildActivity(terms.class, toTerms).setup().get();
        // Accept must store terms=1 and start Channels.
        screen.findViewById(R.id.btnTerms).performClick();
        assertEquals(1, TestSupport.prefs().getInt("terms", 0));
        assertEquals(Channels.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Country from the picker, s=1 registers, the welcome SMS activates (s=2). */
    @Test
    public void regPicksCountryRegistersAndActivatesOnWelcomeSms() throws Exception {
        // Storing terms=1 first keeps Reg from redirecting to terms, so the registration screen
        // stays up.
        TestSupport.prefs().edit().putInt("terms", 1).commit();
        String mobile = TestSupport.newMobile();
        Reg reg = startReg(new Intent(app, Reg.class));

        // A single ACTION_UP touch on the country field opens the picker; idle lets the fragment
        // transaction commit so the fragment can be found by its tag.
        reg.findViewById(R.id.ddlType2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        CountryPicker picker = (CountryPicker) reg.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ViewGroup pickerView = (ViewGroup) picker.getView();
        ((EditText) pickerView.getChildAt(0)).setText("Emirates");
        ((ListView) pickerView.getChildAt(1)).performItemClick(null, 0, 0);
        idle();
        assertEquals("971", text(reg, R.id.txtCode));
        assertEquals("United Arab Emirates", text(reg, R.id.ddlType2));
        // Picking a country must also dismiss the picker fragment.
        assertNull(reg.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER"));

        // The code field already holds the three-digit 971, so only the rest of the fresh number
        // is typed, and the stored mobile must come out as the full number.
        submitAndConfirm(reg, mobile.substring(3));
        assertEquals(Channels.class.getName(), nextStarted().getComponent().getClassName());
        // After s=1 the preferences hold the new uid, a profile id of "SC" plus that uid, and
        // active 0 until the welcome text arrives.
        int uid = TestSupport.prefs().getInt("uid", 0);
        assertTrue(uid > 0);
        assertEquals("SC" + uid, TestSupport.prefs().getString("profileid", ""));
        assertEquals(mobile, TestSupport.prefs().getString("mobile", ""));
        assertEquals(0, TestSupport.prefs().getInt("active", -1));

        // Two texts in one batch; only the second carries WELCOME, and that is enough to activate
        // and start Channels again.
        new SmsReceiver().onReceive(app, sms("Your code", WELCOME));
        assertEquals(Channels.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, TestSupport.prefs().getInt("active", 0));
        assertEquals("Guest", TestSupport.prefs().getString("name", ""));
        assertEquals("100", TestSupport.prefs().getString("credit", ""));
        // Asking the backend from a different phone shows the activation reached the server, not
        // just the local preferences.
        assertTrue("the backend holds the number as active", registerAgain(mobile).contains("already registered"));

        phone("356938035643817"); // the number typed on another phone is refused
        // A fresh Reg reads the SIM's country on start, so the code is filled without using the
        // picker.
        simCountry("ae");
        submitAndConfirm(startReg(new Intent(app, Reg.class)), mobile.substring(3));
        // The refusal arrives asynchronously as a toast, and no activity may start.
        TestSupport.waitFor("the refusal", () -> "Mobile Number already exist!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The second start: the phone that registered the number gets its account back. */
    @Test
    public void aRegisteredUserStartingAgainGetsBackIn() throws Exception {
        String mobile = TestSupport.newMobile();
        // The number is registered and activated straight on the backend with this phone's device
        // id and SIM serial, so the app meets an existing active account.
        String uid = new JSONArray(TestSupport.post(REG, "s", "1", "u", "0", "m", mobile, "app", "4", "im", IMEI,
                "sim", SIM)).getJSONObject(0).getString("uid");
        TestSupport.post(REG, "s", "2", "u", uid, "active", "1", "m", mobile);
        TestSupport.prefs().edit().putInt("terms", 1).commit();
        simCountry("ae");
        // Registering the same number from the same phone must hand back that uid, already active,
        // with its credit and name.
        submitAndConfirm(startReg(new Intent(app, Reg.class)), mobile.substring(3));
        assertEquals(Channels.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(uid, String.valueOf(TestSupport.prefs().getInt("uid", 0)));
        assertEquals(1, TestSupport.prefs().getInt("active", 0));
        assertEquals("100", TestSupport.prefs().getString("credit", ""));
        assertEquals("Guest", TestSupport.prefs().getString("name", ""));
    }

    /** Reg's rules: the three validation toasts, the SIM's country, and an active number refused. */
    @Test
    public void regRefusesBadInputAndAnActiveNumber() {
        TestSupport.prefs().edit().putInt("terms", 1).commit();
        Reg reg = startReg(new Intent(app, Reg.class));
        // With no SIM country and no picked country the code field is empty, so the first check
        // refuses.
        submit(reg, "501234567");
        assertEquals("Invalid Country Code!", ShadowToast.getTextOfLatestToast());

        simCountry("ae");
        reg = startReg(new Intent(app, Reg.class));
        // With SIM country "ae", Reg fills code 971 and the country name by itself.
        assertEquals("971", text(reg, R.id.txtCode));
        assertEquals("United Arab Emirates", text(reg, R.id.ddlType2));
        submit(reg, "0123456"); // the leading zero is dropped, six digits are too few
        assertEquals("123456", text(reg, R.id.txtPhoneNo));
        assertEquals("Invalid Mobile Number!", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.txtCode)).setText("");
        submit(reg, "501234567");
        assertEquals(reg.getString(R.string.choosecountrynentermobile), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) reg.findViewById(R.id.txtCode)).setText("971");
        // The seeded active number is refused only after the confirm dialog, so no uid is stored
        // and no activity starts.
        submitAndConfirm(reg, "500000001"); // alice, active
        TestSupport.waitFor("the refusal", () -> "Mobile Number already exist!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, TestSupport.prefs().getInt("uid", 0));
        // Four seconds of main-looper time let the wait timer advance its progress bar after the
        // refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("the wait timer runs", ((ProgressBar) reg.findViewById(R.id.time)).getProgress() > 0);
    }

    /** With the SIM's line number known, Reg sends smsrecived itself and activates, but only for that number. */
    @Test
    public void regActivatesThroughTheLineNumber() throws Exception {
        TestSupport.prefs().edit().putInt("terms", 1).commit();
        simCountry("ae");
        String other = TestSupport.newMobile();
        // The SIM reports a line number that differs from the number typed next.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+" + TestSupport.newMobile());
        submitAndConfirm(startReg(new Intent(app, Reg.class)), other.substring(3));
        nextStarted(); // after s=1
        // Reg broadcasts smsrecived itself only when the typed number matches the SIM's line
        // number, so this registration stays at active 0.
        assertFalse("another number is not verified by this SIM's line", sent("smsrecived"));
        assertEquals(0, TestSupport.prefs().getInt("active", -1));

        String mobile = TestSupport.newMobile();
        // Now the line number is the number to be typed, with the leading plus the SIM reports.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+" + mobile);
        Reg reg = startReg(new Intent(app, Reg.class));

        submitAndConfirm(reg, mobile.substring(3));
        // Two starts follow: Channels after s=1, then Channels again once the line-number match
        // sends smsrecived and activates.
        nextStarted(); // after s=1
        assertEquals(Channels.class.getName(), nextStarted().getComponent().getClassName()); // after s=2
        assertTrue(sent("smsrecived"));
        assertEquals(1, TestSupport.prefs().getInt("active", 0));
        assertTrue(registerAgain(mobile).contains("already registered"));
    }

    /** Change-mobile mode as Settings opens it: a taken number is refused, a free one moves the user. */
    @Test
    public void regChangesTheMobileOfASignedInUser() throws Exception {
        // signedInUser leaves a registered user in the preferences; change-mobile mode shows that
        // user's mobile as the current number.
        int uid = TestSupport.signedInUser();
        String old = TestSupport.prefs().getString("mobile", "");
        String mobile = TestSupport.newMobile();
        simCountry("ae");
        // The "changemobile" extra with value "4" puts Reg into change-mobile mode.
        Reg reg = startReg(new Intent(app, Reg.class).putExtra("changemobile", "4"));
        assertTrue(text(reg, R.id.txtCurrent).endsWith(old));

        // The same Reg is reused after the refusal, so the screen must stay usable for a second
        // try.
        submitAndConfirm(reg, "500000001"); // alice's number
        TestSupport.waitFor("the refusal", () -> "Mobile Number already exist!".equals(ShadowToast.getTextOfLatestToast()));

        submitAndConfirm(reg, mobile.substring(3));
        assertEquals(Channels.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue("the backend moved the user to the new number", registerAgain(mobile).contains("already registered"));

        // A batch holding only the welcome text; afterwards the uid is unchanged and the stored
        // mobile is the new number.
        new SmsReceiver().onReceive(app, sms(WELCOME));
        nextStarted(); // after s=2
        assertEquals(uid, TestSupport.prefs().getInt("uid", 0));
        assertEquals(mobile, TestSupport.prefs().getString("mobile", ""));
    }

    /**
     * On newer Android: storage write is never granted and the SIM serial, device id and line
     * number are refused, yet OK registers; a permission refused for good is not asked for again.
     */
    @Test
    public void regRegistersWithoutTheRightsNewerAndroidWithholds() throws Exception {
        TestSupport.prefs().edit().putInt("terms", 1).commit();
        // Storage write is denied and the shadow telephony manager refuses phone-state reads, so
        // registration must complete with no device id, SIM serial or line number.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        simCountry("ae");
        String mobile = TestSupport.newMobile();
        Reg reg = startReg(new Intent(app, Reg.class));
        submitAndConfirm(reg, mobile.substring(3));
        assertEquals(Channels.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(mobile, TestSupport.prefs().getString("mobile", ""));

        // With phone state denied as well, the new Reg requests both permissions when it starts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        reg = startReg(new Intent(app, Reg.class));
        // The shadow records a new request object each time permissions are requested, so
        // comparing by identity tells whether Reg asked again.
        Object asksAtStart = shadowOf(reg).getLastRequestedPermission();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A denial while a rationale may still be shown counts as a first refusal, after which Reg
        // must ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        reg.onRequestPermissionsResult(Reg.REQUEST_ID_MULTIPLE_PERMISSIONS, asked, denied);
        Object askedAgain = shadowOf(reg).getLastRequestedPermission();
        assertTrue("asked again after a first refusal", asksAtStart != null && askedAgain != asksAtStart);
        // Without a rationale the refusal is for good, so the last request object must stay the
        // same.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        reg.onRequestPermissionsResult(Reg.REQUEST_ID_MULTIPLE_PERMISSIONS, asked, denied);
        assertTrue("not asked again once refused for good", askedAgain == shadowOf(reg).getLastRequestedPermission());
    }

    /** Only a batch holding the welcome text sends smsrecived. */
    @Test
    public void smsReceiverSignalsOnlyTheWelcomeText() {
        // idle lets anything the receiver posts run before the broadcasts are checked.
        new SmsReceiver().onReceive(app, sms("Hello", "See you at six"));
        idle();
        assertFalse(sent("smsrecived"));
        new SmsReceiver().onReceive(app, sms("Hello", WELCOME));
        idle();
        assertTrue(sent("smsrecived"));
    }

    private Reg startReg(Intent intent) {
        // setup runs create, start and resume, so the returned Reg already has its views, its
        // SIM-based country and any start-up permission request.
        return Robolectric.buildActivity(Reg.class, intent).setup().get();
    }

    private void submit(Reg reg, String number) {
        ((EditText) reg.findViewById(R.id.txtPhoneNo)).setText(number);
        reg.findViewById(R.id.btnSendSMS).performClick();
    }

    /**
     * A valid submission shows a confirm dialog first; its positive button sends the request, and
     * idle runs what that posts to the main looper.
     */
    private void submitAndConfirm(Reg reg, String number) {
        submit(reg, number);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Reg reg, int id) {
        return ((TextView) reg.findViewById(id)).getText().toString();
    }

    private void phone(String imei) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    private void simCountry(String iso) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    private Intent nextStarted() {
        // A lambda cannot assign a local, so the one-element array carries the intent out; each
        // call consumes one recorded start.
        Intent[] next = new Intent[1];
        TestSupport.waitFor("a started activity", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private boolean sent(String action) {
        // Scans every broadcast since the test began, so a match sent earlier in the same test
        // also counts.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** s=1 for the number from another phone. */
    private static String registerAgain(String mobile) {
        // Uses a device id distinct from both the setUp phone and the refused second phone, and
        // sends no SIM serial.
        return TestSupport.post(REG, "s", "1", "u", "0", "m", mobile, "app", "4", "im", "356938035643825");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SMS_RECEIVED intent for a batch of texts, one GSM deliver PDU each. */
    private static Intent sms(String... bodies) {
        // Each body becomes its own PDU from the same international sender, in the order given.
        Object[] pdus = new Object[bodies.length];
        for (int i = 0; i < bodies.length; i++) {
            pdus[i] = deliverPdu("971500000009", bodies[i]);
        }
        // "format" is 3gpp so the PDUs are parsed as GSM messages.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    /** 3GPP TS 23.040 SMS-DELIVER: no SMSC, international sender, GSM 7-bit text packed into octets. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC address
        out.write(0x04); // SMS-DELIVER, no more messages to send
        // The address length counts digits, not octets: 12 for the sender used here.
        out.write(from.length());
        out.write(0x91); // international number
        // Digits are written as swapped pairs, padded with F when odd; for "971500000009" the
        // first pair "97" becomes the byte 0x79.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00); // protocol id
        out.write(0x00); // GSM 7-bit default alphabet (same codes as ASCII for letters, digits, " !.")
        out.write(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7); // timestamp
        // The user-data length counts septets, one per character, not the packed octets.
        out.write(body.length());
        // Septets are packed low bits first: for "Hi", 0x48 fills bits 0 to 6 and 0x69 shifted by
        // 7 gives acc 0x34C8, so 0xC8 is written and 0x34 remains with 6 bits.
        int bits = 0;
        int acc = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // The last partial octet is flushed; in the "Hi" case that writes 0x34, two octets for two
        // septets.
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }
}
