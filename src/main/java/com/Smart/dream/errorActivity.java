/*
 * Shows a static error page, with the app name as the action bar title; Wall opens it after a
 * failed load.
 */
package com.Smart.dream;

import android.os.Bundle;

public class errorActivity extends AbstractActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.errorpage);
        if(null!= getSupportActionBar())
        getSupportActionBar().setTitle(R.string.app_name);
    }
}
