package com.jalrevel.tourpal.activity;

import android.os.Bundle;

import com.jalrevel.tourpal.R;

/**
 * The drawer's "watch video": plays the app's intro video in the in-app web view.
 */
public class YoutubeActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getString(R.string.intro_video_url));
        super.onCreate(savedInstanceState);
    }
}
