/*
 * Settings screen for chat that shows and changes the font size and the stop-chat choice kept in
 * the "MyPref" SharedPreferences, and can delete all stored messages. Font size is stored as an
 * int index where 0 is Small, 1 Medium and 2 Large. onCreate reads that index to style and label
 * txtFont, and popFont writes it back from the chosen dialog item, so both must keep the same
 * mapping. Stop-chat is stored as 1 or 0 from the check box. Deleting goes through
 * LocalStorageHandler and then records the deletion time under "lastmsgdate".
 */
package com.Smart.dream;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.Smart.dream.push.AlertDialogManager;
import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.tools.LocalStorageHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatSettings extends AbstractActivity {
    /**
     * Shared with the dialog listeners below; every write here uses commit, which writes
     * synchronously before returning.
     */
    SharedPreferences mSharedPreferences;
    TextView txtFont;
    CheckBox chkStopChat;
    // Creating Connection Detector class instance
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    private LocalStorageHandler localstoragehandler;


    /**
     * A 12-hour pattern with an AM/PM marker; Locale.ENGLISH keeps the digits and the marker in
     * English form whatever the device language is.
     */
    DateFormat originalFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a", Locale.ENGLISH);


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_settings);
        mSharedPreferences = getSharedPreferences("MyPref",
                MODE_PRIVATE);
        System.out.println("fsize" + mSharedPreferences.getInt("fontsize", 1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.setting);
            getSupportActionBar().setTitle(R.string.chatsetting);
        }

        txtFont = (TextView) findViewById(R.id.txtFont);
        chkStopChat = (CheckBox) findViewById(R.id.chkStopChat);

        String fontsize = getString(R.string.Medium);

        // Medium style and label are set first as the default, and only stored values 0 and 2
        // override them, so a missing key (default 1) or any other number shows Medium.
        txtFont.setTextAppearance(getApplicationContext(),
                R.style.CustomFontStyle_medium);
        if (mSharedPreferences.getInt("fontsize", 1) == 0) {
            txtFont.setTextAppearance(getApplicationContext(),
                    R.style.CustomFontStyle_small);
            fontsize = getString(R.string.Small);
        } else if (mSharedPreferences.getInt("fontsize", 1) == 2) {
            txtFont.setTextAppearance(getApplicationContext(),
                    R.style.CustomFontStyle_larg);
            fontsize = getString(R.string.Large);
        }

        txtFont.setText(getString(R.string.fontsize) + " : " + fontsize);
        // The box is checked only when stopchat is exactly 1; a missing key reads as 0, which
        // leaves it unchecked.
        chkStopChat
                .setChecked(mSharedPreferences.getInt("stopchat", 0) == 1);


        localstoragehandler = new LocalStorageHandler(this);
    }

    public void onFontClick(View view) {
        System.out.println("I m clicked");
        popFont();
    }

    public void itemClicked(View v) {
        //code to check if this checkbox is checked!
        CheckBox checkBox = (CheckBox) v;
        // The stored value follows the box's state after the click: 1 when checked, 0 when not.
        SharedPreferences.Editor ed = mSharedPreferences.edit();

        if (checkBox.isChecked()) {

            ed.putInt("stopchat", 1);
        } else {

            ed.putInt("stopchat", 0);
        }
        ed.commit();
    }


    public void onDeleteClick(View view) {
        System.out.println("I m clicked");
        // Nothing is deleted until the user confirms; the negative button has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.deleteallconver))
                .setMessage(getString(R.string.doureallywantdelete))
                .setIcon(android.R.drawable.ic_input_delete)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Messages are deleted first and updateLastMsgToEmpty runs next;
                        // rows_deleted is only printed, so zero deleted rows still goes on to the
                        // following steps.
                        int rows_deleted = localstoragehandler.deleteALlMessages();
                        localstoragehandler.updateLastMsgToEmpty();
                        System.out.println("rows deleted " + rows_deleted);


                        SharedPreferences.Editor ed = mSharedPreferences.edit();
                        // The deletion time is saved as text in originalFormat's pattern, so any
                        // reader of lastmsgdate must parse it with that same pattern and locale.
                        ed.putString("lastmsgdate", originalFormat.format(new Date()));
                        ed.commit();

                        Toast.makeText(ChatSettings.this, "All Conversations has been deleted!", Toast.LENGTH_SHORT).show();

                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }


    public void popFont() {
        // Array order is the stored index: position 0 Small, 1 Medium, 2 Large, matching the
        // checks in onCreate.
        final CharSequence[] types = {
                getString(R.string.Small),
                getString(R.string.Medium),
                getString(R.string.Large)};
        AlertDialog.Builder fontDialog = new AlertDialog.Builder(this);
        fontDialog.setIcon(R.drawable.ic_launcher);
        fontDialog.setTitle("Select Font Size");
        // Cancel only dismisses; the stored size and the label stay as they were.
        fontDialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The stored size preselects its option, e.g. a stored 2 opens with Large checked, and a
        // first run uses the default 1, Medium.
        fontDialog.setSingleChoiceItems(types, mSharedPreferences.getInt("fontsize", 1),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        txtFont.setText(getString(R.string.fontsize) + " : " + String.valueOf(types[item]));

                        // Only 0, 1 and 2 can arrive because the dialog has three items; the style
                        // is applied at once and the index saved, so reopening the screen shows
                        // the same choice.
                        if (item == 1) {


                            txtFont.setTextAppearance(getApplicationContext(),
                                    R.style.CustomFontStyle_medium);
                        } else if (item == 0) {

                            txtFont.setTextAppearance(getApplicationContext(),
                                    R.style.CustomFontStyle_small);
                        } else if (item == 2) {

                            txtFont.setTextAppearance(getApplicationContext(),
                                    R.style.CustomFontStyle_larg);
                        }
                        SharedPreferences.Editor ed = mSharedPreferences.edit();
                        ed.putInt("fontsize", item);
                        ed.commit();

                        dialog.dismiss();

                    }
                }).create().show();
    }
}
