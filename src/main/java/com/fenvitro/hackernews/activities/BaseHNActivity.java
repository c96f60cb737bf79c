package com.fenvitro.hackernews.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.fenvitro.hackernews.AppStatus;
import com.fenvitro.hackernews.R;

import java.util.HashMap;

import ly.count.android.sdk.Countly;

/**
 * Base of every screen but the splash: loads the saved AppStatus values, starts the analytics SDK
 * once, and holds the window styling and the no-animation navigation that the screens share.
 */
public class BaseHNActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStatus.init(this);

        if (!Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().init(getApplicationContext(),
                    System.getProperty("countly.url", "https://analytics.example"),
                    System.getProperty("countly.key", "APP_KEY"));
        }
    }

    /**
     * Colours the status bar after the mode, and the navigation bar after the toolbar while it
     * shows, so the bar reads as part of it.
     */
    protected void baseDarkMode(boolean isDarkMode, boolean toolbarVisible) {
        int modeColor = getResources().getColor(isDarkMode ? R.color.black : R.color.white);
        getWindow().setStatusBarColor(modeColor);
        getWindow().setNavigationBarColor(toolbarVisible
                ? getResources().getColor(R.color.bottomToolbarBackground) : modeColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(isDarkMode
                    ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected void sendModeSwitchEvent() {
        HashMap<String, String> segmentation = new HashMap<>();
        segmentation.put("mode", AppStatus.isDarkMode() ? "dark" : "light");
        Countly.sharedInstance().recordEvent("modeSwitch", segmentation, 1);
    }

    protected void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void onBackPressedWithoutAnimation() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    public void finishWithoutAnimation() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void startActivityWithoutAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
