/*
 * Hosts a CountryPicker fragment as the whole screen and passes the chosen country on to
 * Transfercopy. onCreate puts the picker in the R.id.home container through a fragment transaction
 * and registers the selection listener before committing. The action bar's up arrow is routed to
 * onBackPressed.
 */
package com.Smart.dream;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

/**
 * Shows a country picker. A selection opens Transfercopy with the country name and the dial code with
 * its "+" removed, so "+44" becomes "44".
 */
public class CountryTransfer extends AppCompatActivity {

    private static final String TAG = "CountryTransfer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final CountryPicker picker = CountryPicker.newInstance(this.getResources().getString(R.string.choosecountry));
        picker.setListener(new CountryPickerListener() {
            @Override public void onSelectCountry(String name, String code, String dial_code, int flagDrawableResID) {
                Intent inttransfer = new Intent(getApplicationContext(), Transfercopy.class);
                inttransfer.putExtra("name",name);
                inttransfer.putExtra("code",dial_code.replace("+",""));
                startActivity(inttransfer);
                // The name and the dial code are the only extras Transfercopy receives; the code
                // argument only reaches this log line.
                Log.d(TAG, "onSelectCountry: String="+name + "  code="+ code);

                // Finishes so that going back from Transfercopy skips the picker.
                finish();
            }
        });
        // R.id.home here is this app's container view and has nothing to do with
        // android.R.id.home, which onOptionsItemSelected handles.
        ft.replace(R.id.home, picker);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        Log.d("1home", "1home");
        // Up goes back like the system back key; every other item also returns true, so the menu
        // system treats it as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }

    }
}
