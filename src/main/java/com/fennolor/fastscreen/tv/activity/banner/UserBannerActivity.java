/*
 * Shows the user banner's full page from its layout and nothing more; Back closes it through the
 * default Activity handling, with no code of its own.
 */
package com.fennolor.fastscreen.tv.activity.banner;

import android.app.Activity;
import android.os.Bundle;

import com.fennolor.fastscreen.tv.R;

/**
 * The full page of the home screen's user banner; Back closes it.
 */
public class UserBannerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_banner);
    }
}
