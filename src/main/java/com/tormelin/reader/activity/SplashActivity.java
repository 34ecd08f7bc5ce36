package com.tormelin.reader.activity;

import android.os.Bundle;

import com.tormelin.commonlib.utils.AppSettings;

/**
 * The splash of the first start after installing. No splash picture is saved yet, so it only
 * fetches the splash for the next start, marks the install as started and opens the main screen.
 */
public class SplashActivity extends SplashAbroadActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppSettings.getInstance().setNotFirstInstall();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean canShowSplash() {
        return false;
    }
}
