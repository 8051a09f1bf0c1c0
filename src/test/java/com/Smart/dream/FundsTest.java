/*
 * Robolectric tests of the fund screens. Each test opens a screen through TestSupport, fills or
 * types into its fields and clicks the send button. refused expects a toast with no confirm
 * dialog, which is a local validation. confirmed presses OK on the dialog and waits for a new
 * toast that carries the server's answer. After a successful transfer the new balance is checked
 * in the "credit" preference and against the getbalance endpoint, and for Transfer also in the
 * options menu.
 */
package com.Smart.dream;

import static com.Smart.dream.TestSupport.app;
import static com.Smart.dream.TestSupport.open;
import static com.Smart.dream.TestSupport.post;
import static com.Smart.dream.TestSupport.prefs;
import static com.Smart.dream.TestSupport.signedInUser;
import static com.Smart.dream.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** AddFunds, Transfer, Transfercopy, CountryTransfer, zajelcardTransfer and the histories. */
@RunWith(RobolectricTestRunner.class)
public class FundsTest {

    /**
     * The balance endpoint is posted "u" with the user's uid, and the tests expect its trimmed
     * reply to be just the credit in digits.
     */
    private static final String BALANCE = "https://service.example/api/getbalance.aspx";

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types into the field key by key, as a keyboard does, so the field's input type applies. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText("");
        field.requestFocus();
        // KeyCharacterMap turns each character into the key events a virtual keyboard would send,
        // and these go to the field one by one; clearing first keeps earlier text out of the
        // result.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the send button and returns the toast it shows at once (a validation message). */
    private static String refused(Activity activity) {
        // Clearing the recorded dialog first means a null afterwards proves this click showed
        // none, rather than an older dialog still being found.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.btnSendSMS).performClick();
        assertEquals("no confirm dialog", null, ShadowAlertDialog.getLatestAlertDialog());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks send, confirms with OK, and returns the toast that shows the server's answer. */
    private static String confirmed(Activity activity) {
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.btnSendSMS).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("confirm dialog shown", dialog != null && dialog.isShowing());
        // The count taken before OK lets the wait detect a toast shown after it, because the
        // latest toast's text could equal an earlier message.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the server's answer", () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForCredit(String credit) {
        // The credit preference changes after the answer arrives, so it is polled until it holds
        // the expected value.
        waitFor("credit " + credit, () -> credit.equals(prefs().getString("credit", "")));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void addFundsShowsCreditAndOpensEveryFundScreen() throws Exception {
        signedInUser();
        AddFunds funds = open(AddFunds.class);
        // The signed-in test user is expected to start with a credit of 100, which the later
        // balance arithmetic builds on.
        assertEquals(app().getString(R.string.Credits) + " : 100", text(funds, R.id.txtCredit));
        int[] buttons = {R.id.btnTransfer, R.id.btnTransferMobile, R.id.btnZajelcard, R.id.btnPurchaseHistory,
                R.id.btnTransactionHistory};
        Class<?>[] screens = {Transfer.class, Transfercopy.class, zajelcardTransfer.class, PurchaseHistory.class,
                TransactionHistory.class};
        // Reading the next started intent also removes it, so each round sees only the intent its
        // own button started.
        for (int i = 0; i < buttons.length; i++) {
            funds.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(funds).getComponent().getClassName());
        }
    }

    @Test
    public void transferValidatesInOrder() throws Exception {
        signedInUser();
        Transfer t = open(Transfer.class);
        // Each step fills one more field and expects the next message, fixing Transfer's order of
        // checks: profile, self-transfer, amount, minimum amount (19 is below it).
        assertEquals(app().getString(R.string.enterprofile), refused(t));
        fill(t, R.id.txtPhoneNo, prefs().getString("profileid", ""));
        assertEquals(app().getString(R.string.selftransfer), refused(t));
        fill(t, R.id.txtPhoneNo, "alice");
        assertEquals(app().getString(R.string.enteramount), refused(t));
        fill(t, R.id.txtAmount, "19");
        assertEquals(app().getString(R.string.atleastamount), refused(t));
    }

    @Test
    public void transferShowsServerCodesAndTheServersNewBalance() throws Exception {
        signedInUser();
        // The first user's profile id becomes the receiver; the second signedInUser call then
        // signs in the sender.
        String friend = prefs().getString("profileid", ""); // as the friend's Profile shows it: letters and digits
        int uid = signedInUser();
        Transfer t = open(Transfer.class);
        fill(t, R.id.txtAmount, "30");
        // Typing rather than setting text makes the profile field treat the entry as keyboard
        // input; the check on the friend's id below shows a real id passes through unchanged.
        type(t, R.id.txtPhoneNo, "nosuchprofile");
        assertEquals(app().getString(R.string.mobilenotexist), confirmed(t));
        type(t, R.id.txtPhoneNo, "bob");
        assertEquals(app().getString(R.string.mobilenotactive), confirmed(t));
        type(t, R.id.txtPhoneNo, friend);
        assertEquals(friend, text(t, R.id.txtPhoneNo));
        // 500 is more than the balance of 100, so the answer is nobalance; 30 then succeeds and
        // leaves 100 − 30 = 70.
        fill(t, R.id.txtAmount, "500");
        assertEquals(app().getString(R.string.nobalance), confirmed(t));
        fill(t, R.id.txtAmount, "30");
        assertEquals(app().getString(R.string.successtransfered), confirmed(t));
        // Both fields are expected to be cleared after a success, so their joined text is empty.
        assertEquals("", text(t, R.id.txtPhoneNo) + text(t, R.id.txtAmount));
        waitForCredit("70");
        assertEquals("70", post(BALANCE, "u", String.valueOf(uid)).trim());
        // Menu item 3 of the shared menu is expected to show the new balance too.
        assertEquals("70", AbstractActivity.menu.findItem(3).getTitle().toString());
    }

    @Test
    public void countryPickedForTransfercopyArrivesThere() {
        Transfercopy before = open(Transfercopy.class);
        Spinner spinner = before.findViewById(R.id.ddlType2);
        // A touch ending on the spinner is expected to start CountryTransfer rather than open a
        // dropdown.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent toPicker = next(before);
        assertEquals(CountryTransfer.class.getName(), toPicker.getComponent().getClassName());

        CountryTransfer picker = open(CountryTransfer.class, toPicker);
        // The picker's views are reached by position: child 0 of R.id.home holds the search
        // EditText at index 0 and the result list at index 1.
        ViewGroup view = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.home)).getChildAt(0);
        ((EditText) view.getChildAt(0)).setText("Emirates");
        ListView list = (ListView) view.getChildAt(1);
        // After filtering by "Emirates", item 0 is expected to be United Arab Emirates, and the
        // picker returns its name and dial code 971 to Transfercopy.
        list.performItemClick(null, 0, 0);
        Intent toTransfer = next(picker);
        assertEquals(Transfercopy.class.getName(), toTransfer.getComponent().getClassName());
        assertEquals("United Arab Emirates", toTransfer.getStringExtra("name"));
        assertEquals("971", toTransfer.getStringExtra("code"));

        Transfercopy after = open(Transfercopy.class, toTransfer);
        assertEquals("971", text(after, R.id.txtCode));
        assertEquals("United Arab Emirates",
                ((Spinner) after.findViewById(R.id.ddlType2)).getSelectedItem().toString());
    }

    /** An amount typed past what a number holds is refused with a message on all three screens. */
    @Test
    public void amountsTooLargeToReadAreRefusedWithAMessage() throws Exception {
        signedInUser();
        // The 11 digits of 99999999999 exceed the int maximum 2147483647; each screen is expected
        // to answer with the enteramount message.
        String tooLarge = "99999999999";
        Transfer t = open(Transfer.class);
        fill(t, R.id.txtPhoneNo, "alice");
        type(t, R.id.txtAmount, tooLarge);
        assertEquals(app().getString(R.string.enteramount), refused(t));
        Transfercopy c = transfercopyFor("United Arab Emirates", "971");
        fill(c, R.id.txtPhoneNo, "500000001");
        type(c, R.id.txtAmount, tooLarge);
        assertEquals(app().getString(R.string.enteramount), refused(c));
        zajelcardTransfer z = open(zajelcardTransfer.class);
        fill(z, R.id.txtmobileno, "card1001");
        fill(z, R.id.txtpassword, "4321");
        type(z, R.id.txtAmount, tooLarge);
        assertEquals(app().getString(R.string.enteramount), refused(z));
    }

    private static Transfercopy transfercopyFor(String name, String code) {
        return open(Transfercopy.class,
                new Intent(app(), Transfercopy.class).putExtra("name", name).putExtra("code", code));
    }

    @Test
    public void transfercopyValidatesInOrder() throws Exception {
        signedInUser();
        Transfercopy none = open(Transfercopy.class);
        // Without country extras the screen refuses with plschoosecountry, even though a number is
        // filled.
        fill(none, R.id.txtPhoneNo, "0500000001");
        assertEquals(app().getString(R.string.plschoosecountry), refused(none));

        Transfercopy t = transfercopyFor("United Arab Emirates", "971");
        assertEquals(app().getString(R.string.entermobile), refused(t));
        String own = prefs().getString("mobile", "");
        // The own mobile is rebuilt with a leading 0 in place of its first three characters; the
        // screen is expected to see it as self and to drop the 0, leaving own.substring(3) in the
        // field.
        fill(t, R.id.txtPhoneNo, "0" + own.substring(3));
        assertEquals(app().getString(R.string.selftransfer), refused(t));
        assertEquals(own.substring(3), text(t, R.id.txtPhoneNo));
        fill(t, R.id.txtPhoneNo, "500000001");
        assertEquals(app().getString(R.string.enteramount), refused(t));
        // An amount of 0 is below the minimum and gets atleastamount.
        fill(t, R.id.txtAmount, "0");
        assertEquals(app().getString(R.string.atleastamount), refused(t));
    }

    @Test
    public void transfercopyShowsServerCodes() throws Exception {
        int uid = signedInUser();
        Transfercopy t = transfercopyFor("United Arab Emirates", "971");
        fill(t, R.id.txtAmount, "25");
        fill(t, R.id.txtPhoneNo, "0599999999");
        assertEquals(app().getString(R.string.mobilenotexist), confirmed(t));
        fill(t, R.id.txtPhoneNo, "0500000001");
        // 101 is just over the balance of 100; the later 25 succeeds and leaves 75.
        fill(t, R.id.txtAmount, "101");
        assertEquals(app().getString(R.string.nobalance), confirmed(t));
        fill(t, R.id.txtPhoneNo, "0500000001");
        fill(t, R.id.txtAmount, "25");
        assertEquals(app().getString(R.string.successtransfered), confirmed(t));
        assertEquals("", text(t, R.id.txtPhoneNo) + text(t, R.id.txtAmount));
        waitForCredit("75");
        assertEquals("75", post(BALANCE, "u", String.valueOf(uid)).trim());
    }

    @Test
    public void zajelcardValidatesInOrder() throws Exception {
        signedInUser();
        zajelcardTransfer z = open(zajelcardTransfer.class);
        fill(z, R.id.txtmobileno, "card1001");
        assertEquals(app().getString(R.string.enterpassword), refused(z));
        fill(z, R.id.txtpassword, "4321");
        assertEquals(app().getString(R.string.enteramount), refused(z));
        // Card top-ups have their own minimum message, atleastamountzajel, and 9 is below it.
        fill(z, R.id.txtAmount, "9");
        assertEquals(app().getString(R.string.atleastamountzajel), refused(z));
    }

    @Test
    public void zajelcardShowsServerCodesAndTopsUp() throws Exception {
        int uid = signedInUser();
        zajelcardTransfer z = open(zajelcardTransfer.class);
        fill(z, R.id.txtmobileno, "card1001");
        // A wrong PIN for card1001 is expected to come back as mobilenotexist, an oversized amount
        // as nobalance, and 10 to raise 100 to 110.
        fill(z, R.id.txtpassword, "9999");
        fill(z, R.id.txtAmount, "10");
        assertEquals(app().getString(R.string.mobilenotexist), confirmed(z));
        fill(z, R.id.txtpassword, "4321");
        fill(z, R.id.txtAmount, "99999999");
        assertEquals(app().getString(R.string.nobalance), confirmed(z));
        fill(z, R.id.txtAmount, "10");
        assertEquals(app().getString(R.string.successtransfered), confirmed(z));
        assertEquals("", text(z, R.id.txtmobileno) + text(z, R.id.txtpassword) + text(z, R.id.txtAmount));
        waitForCredit("110");
        assertEquals("110", post(BALANCE, "u", String.valueOf(uid)).trim());

        // With a uid the server does not know, its reply "Unknown user" is expected as the toast
        // text word for word.
        prefs().edit().putInt("uid", 99999999).commit();
        fill(z, R.id.txtmobileno, "card1001");
        fill(z, R.id.txtpassword, "4321");
        fill(z, R.id.txtAmount, "10");
        assertEquals("Unknown user", confirmed(z));
    }

    /** A new user who sent a News message (cost 2) and transferred 20 to alice: balance 78. */
    private static void userWithHistory() throws Exception {
        String uid = String.valueOf(signedInUser());
        assertEquals("ok", post("https://chat.example/apps/channelsnew.aspx", "channelId", "101", "userId", uid,
                "message", "hello", "app", "4").trim());
        // The transfer service is expected to reply "1" for a completed transfer.
        assertEquals("1", post("https://transfer-service.example/svc/transfer.aspx", "m", "alice", "u", uid,
                "a", "20").trim());
    }

    /** The grid's row as the screen shows it: date, details, amount. */
    private static String row(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        // getView with no view to reuse builds a fresh cell for that row, so rows can be read
        // without laying out the grid.
        View cell = grid.getAdapter().getView(position, null, grid);
        return text(cell, R.id.purchase_details) + " " + text(cell, R.id.purchase_amount);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static GridView loadedGrid(Activity activity) {
        GridView grid = activity.findViewById(R.id.gridview);
        // The grid gets an adapter only once the history arrives, so a non-null adapter marks the
        // load as done.
        waitFor("history grid", () -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void purchaseHistoryShowsPurchasesBalanceAndTransferPoints() throws Exception {
        userWithHistory();
        PurchaseHistory h = open(PurchaseHistory.class);
        // Only the News message (cost 2) is listed as a purchase; the transfer of 20 shows in
        // txttransfer, and 100 − 2 − 20 = 78.
        assertEquals(1, loadedGrid(h).getAdapter().getCount());
        assertEquals("Message to News 2", row(h, 0));
        assertEquals("78", text(h, R.id.txtbalance));
        assertEquals("20", text(h, R.id.txttransfer));
    }

    @Test
    public void transactionHistoryShowsWhatTheUserDid() throws Exception {
        userWithHistory();
        TransactionHistory h = open(TransactionHistory.class);
        assertEquals(2, loadedGrid(h).getAdapter().getCount());
        // The newest entry comes first, and both amounts are shown as negative.
        assertEquals("Transfer to alice -20", row(h, 0));
        assertEquals("Message to News -2", row(h, 1));
    }

    /** A history closed while it loads takes its wait dialog with it, and the late answer does no harm. */
    @Test
    public void historiesClosedWhileLoadingLeaveNoDialogBehind() throws Exception {
        signedInUser();
        for (Class<? extends Activity> type : new Class[] {PurchaseHistory.class, TransactionHistory.class}) {
            List<Runnable> held = new ArrayList<Runnable>();
            // Handing AsyncTask work to this list holds the history's load, so the screen is still
            // waiting, with its dialog showing, when it is destroyed.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            screen.pause().stop().destroy();
            assertFalse(type.getSimpleName() + " left its dialog", wait.isShowing());
            // Running the held work after destroy delivers the late answer; the test only requires
            // that the adapter is then set without an error.
            held.forEach(Runnable::run);
            GridView grid = screen.get().findViewById(R.id.gridview);
            waitFor("the late answer", () -> grid.getAdapter() != null);
        }
    }

    @Test
    public void historiesOpenErrorActivityWhenTheServerFails() throws Exception {
        // An unknown uid makes the history request fail, and each screen is then expected to
        // finish and start errorActivity.
        prefs().edit().putInt("uid", 99999999).commit();
        for (Class<? extends Activity> type : new Class[] {PurchaseHistory.class, TransactionHistory.class}) {
            Activity h = open(type);
            // Finishing follows the background load, so it is polled rather than checked at once.
            waitFor(type.getSimpleName() + " finished", h::isFinishing);
            assertEquals(errorActivity.class.getName(), next(h).getComponent().getClassName());
        }
    }
}
