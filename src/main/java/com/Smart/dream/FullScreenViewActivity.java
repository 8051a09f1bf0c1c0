/*
 * Opens a full-screen image pager at the image named by the "filename" extra. The image-slider
 * Utils helper turns that file name into both the starting index and the list of file paths that
 * FullScreenImageAdapter pages through, while the "dirname" extra becomes the title.
 */
package com.Smart.dream;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.Smart.dream.adapter.FullScreenImageAdapter;
import com.Smart.dream.imageslider.helper.Utils;

public class FullScreenViewActivity extends AbstractActivity {

    private Utils utils;
    private FullScreenImageAdapter adapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        Intent i = getIntent();
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);

        }
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(i.getStringExtra("dirname"));


        viewPager = (ViewPager) findViewById(R.id.pager);

        utils = new Utils(getApplicationContext());

        // displaying selected image first
        System.out.println(i.getStringExtra("dirname").replaceAll("\\s+",""));
        System.out.println("fssfileaname"+ i.getStringExtra("filename"));
        int position = utils.getPos(i.getStringExtra("filename"));
        adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,
                utils.getFilePaths(i.getStringExtra("filename")));

        viewPager.setAdapter(adapter);
        // The position is set after the adapter because ViewPager ignores setCurrentItem while it
        // has no adapter.
        viewPager.setCurrentItem(position);
    }

}
