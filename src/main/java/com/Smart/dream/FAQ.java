/*
 * Shows a page of frequently asked questions in a WebView with a progress bar, after checking for
 * an internet connection. When the activity is opened with a data URI, it also shows a compose
 * dialog whose positive button starts composeMessage with the entered short code, but only once
 * both fields hold text. createID supplies a time-based number that is added to the page URL as
 * the k parameter.
 */
package com.Smart.dream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Smart.dream.push.ConnectionDetector;
import com.Smart.dream.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FAQ extends AbstractActivity {

    ConnectionDetector cd;
    ProgressBar progressBar;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle(R.string.FAQ);
        }
// Creating Connection Detector class instance
        cd = new ConnectionDetector(getApplicationContext());

        // Without a connection it shows a toast and returns, so the page is never loaded, the
        // progress bar is not set up and no data URI dialog is shown.
        if(!cd.isConnectingToInternet()){
            Utils.toastMsg(getApplicationContext(), "Please connect to working Internet connection");
            return;
        }


        String id = String.valueOf(createID());
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.loadUrl("https://app-server.example/faq_allnet.htm?k="+ id);

        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        progressBar.setProgress(0);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Progress runs from 0 to 100, and the bar is hidden only when 100 is reported.
        webview.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {

                progressBar.setProgress(progress);
                if(progress == 100)
                {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });



        Uri data = getIntent().getData();
        if(data != null) {
            // At least one path segment is expected, since the first one is read and printed.
            List<String> params = data.getPathSegments();
            System.out.println(params.get(0));
            final View messageview;
            final Dialog dlg;

            messageview = View.inflate(this, R.layout.compose,
                    null);
            dlg = new AlertDialog.Builder(this)
                    .setTitle("Compose Message")
                    .setIcon(android.R.drawable.ic_dialog_email)
                    .setView(messageview)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();



            // show must come before getButton, because an AlertDialog creates its buttons only
            // when shown and getButton returns null before then.
            dlg.show();

            // replace the default positive handler so the dialog stays open when input is missing
            ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView txtShortcode=  (TextView)messageview.findViewById(R.id.txtShortcode);
                    TextView txtMessage=  (TextView)messageview.findViewById(R.id.txtMessage);
                    message = txtMessage.getText().toString();
                    // Both fields are trimmed, so whitespace-only input counts as empty and keeps
                    // the dialog open with a toast.
                    if((message.trim()).length()>0 && (txtShortcode.getText().toString().trim()).length()>0 ){

                        new composeMessage().execute(txtShortcode.getText().toString());
                        dlg.dismiss();
                    }
                    else{
                        Utils.toastMsg(context, getResources().getString(R.string.allreq));
                    }
                }
            });
        }


    }
    /**
     * Formats the current time as day of month, hour (0-23), minute and second. For example, day 7
     * at 09:05:03 gives "07090503", which parses to 7090503, and the largest value, 31235959, fits
     * in an int. The number changes every second but repeats whenever the same day of month and
     * time come round again.
     */
    public int createID(){
        Date now = new Date();
        int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        return id;
    }


}
