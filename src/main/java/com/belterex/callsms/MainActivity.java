/*
 * Runs the main screen of a flash alert app. It toggles a stored on/off flag, opens the settings
 * screen (possibly after an interstitial ad) and asks for camera, phone-state and SMS permissions.
 * onCreate reads the "FlashAlert" preferences, wires both buttons, creates the database if
 * DatabaseUtil throws, starts ad loading and registers with the application-wide Foreground
 * tracker. getMessageForRational must run before the permission branch, because it fills the
 * counters and the requiredAnyPermission flag that decide which request is made. onResume
 * reattaches the shared ad banner after a short delay, and onBecameBackground re-arms interstitial
 * display.
 */
package com.belterex.callsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sjl.foreground.Foreground;

import java.util.ArrayList;

public class MainActivity extends Activity implements Foreground.Listener {
    /**
     * Static, so it is shared by every instance; it is hidden in onCreate and onResume and becomes
     * visible only just before an interstitial is shown.
     */
    private static RelativeLayout adOverlayLayout;
    private RelativeLayout mainLayout;
    private ImageButton flashQuickOnOff;
    private ImageButton flashSetting;
    private Foreground.Binding listenerBinding;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedEditor;
    /**
     * 1 means alerts on and 0 means off; it mirrors the "QuickFlashState" preference, which reads
     * as 1 when unset.
     */
    int quickFlashState;

    /**
     * Filled by getMessageForRational: permissionCounter counts permissions not yet granted, split
     * into those the system says need a rationale and those that don't; requiredAnyPermission is
     * only ever set to true, never cleared.
     */
    public boolean requiredAnyPermission = false;
    public int permissionCounter = 0;
    public int permissionCounterWithoutRational = 0;
    public int permissionCounterShouldRational = 0;

    public PermissionListener permissionlistener;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        sharedPreferences = this.getSharedPreferences("FlashAlert", MODE_PRIVATE);
        sharedEditor = sharedPreferences.edit();

        mainLayout = findViewById(R.id.mainLayout);

        flashQuickOnOff = findViewById(R.id.btn_flashQuick);
        flashQuickOnOff.setOnTouchListener(quickOnOffListener);

        flashSetting = findViewById(R.id.btn_flashSetting);
        flashSetting.setOnTouchListener(flashSettingListener);

        quickFlashState = sharedPreferences.getInt("QuickFlashState", 1);

        if (quickFlashState == 1)
            flashQuickOnOff.setImageResource(R.drawable.power_button_on);
        else
            flashQuickOnOff.setImageResource(R.drawable.power_button_off);

        // getDatabaseInstance throws DbException when the database has not been initialised, so
        // the catch creates it under "notifi_master", version 1, with empty create and upgrade
        // hooks.
        try {
            DatabaseUtil.getDatabaseInstance();
        } catch (DbException e) {
            // Database not yet initialised: set it up now
            DatabaseConfig databaseConfig = new DatabaseConfig() {

                public void onUpgrade(SQLiteDatabase db) throws Exception {

                }

                public void onCreate(SQLiteDatabase db) throws Exception {

                }
            };
            DatabaseUtil.init(this, "notifi_master", 1, databaseConfig);
        }

        adOverlayLayout = findViewById(R.id.wifiutil_ADMOBLayout);
        adOverlayLayout.setVisibility(View.GONE);

        // Starts loading an interstitial early so it may already be loaded when the settings
        // button is released.
        AdMobAdView.init(this);
        AdMobAdView.initInterstitialAd(this.getApplicationContext());
        AdMobAdView.requestNewInterstitial();

        // The binding is kept so onDestroy can remove this listener from the Foreground tracker.
        listenerBinding = Foreground.get(this.getApplication()).addListener(this);
        Log.d("MMM" + MainActivity.class.getName(), "load_interstitial_ad() fired!");


        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Toast.makeText(MainActivity.this, "Permission Granted", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(MainActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // This assignment replaces the toast-showing listener above, so grant and denial callbacks
        // do nothing.
        permissionlistener = new PermissionListener() {

            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };

        String[] myPermissions = new String[]{
                "android.permission.CAMERA",
                "android.permission.READ_PHONE_STATE",
                "android.permission.RECEIVE_SMS"
        };

        // Must run before the checks below, because it resets and recomputes the counters they
        // read.
        String rationaleMessage = this.getMessageForRational(myPermissions);

        // If every listed permission is missing (3 of 3), request them without a rationale.
        // Otherwise, request only if at least one missing permission needs a rationale, which the
        // second branch includes. If all are granted, or none of the missing ones needs a
        // rationale (for example 2 missing, 0 rational), nothing is requested.
        if (this.permissionCounter == myPermissions.length) {

            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage(this.getString(R.string.permission_SETTINGS))
                    .setGotoSettingButtonText("SETTINGS")
                    .setPermissions(myPermissions)
                    .check();
        } else if (this.requiredAnyPermission && this.permissionCounterShouldRational >= 1) {
            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setRationaleMessage(this.getString(R.string.permission_RATIONAL) + " " + rationaleMessage)
                    .setDeniedMessage(this.getString(R.string.permission_SETTINGS))
                    .setGotoSettingButtonText("SETTINGS")
                    .setPermissions(myPermissions)
                    .check();
        }
    }

    /**
     * Builds text such as "Camera & SMS." from the string resource of each ungranted permission
     * that needs a rationale, while counting missing permissions. Below API 23 nothing is counted
     * and an empty string is returned.
     */
    private String getMessageForRational(String[] myPermissions) {
        this.permissionCounter = 0;
        this.permissionCounterWithoutRational = 0;
        this.permissionCounterShouldRational = 0;
        String rationaleMessage = "";

        for (String permission : myPermissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                this.permissionCounter++;
                this.requiredAnyPermission = true;

                if (this.shouldShowRequestPermissionRationale(permission)) {
                    this.permissionCounterShouldRational++;
                    if (permission == "android.permission.CAMERA") {
                        rationaleMessage = rationaleMessage + this.getString(R.string.permission_CAMERA) + " & ";
                    } else if (permission == "android.permission.READ_PHONE_STATE") {
                        rationaleMessage = rationaleMessage + this.getString(R.string.permission_PHONE) + " & ";
                    } else if (permission == "android.permission.RECEIVE_SMS") {
                        rationaleMessage = rationaleMessage + this.getString(R.string.permission_SMS) + " & ";
                    }
                } else {
                    this.permissionCounterWithoutRational++;
                }
            }
        }

        // Each name is followed by " & ", so cutting the last three characters removes the final
        // separator before the period is appended. If permissions are missing but none needs a
        // rationale, the result is just ".".
        if (this.requiredAnyPermission) {
            // Drop the trailing " & " separator
            if (!rationaleMessage.equals("") && rationaleMessage.length() > 3) {
                if (rationaleMessage.endsWith("& ")) {
                    rationaleMessage = rationaleMessage.substring(0, rationaleMessage.length() - 3);
                }
            }
            rationaleMessage = rationaleMessage + ".";
        }

        return rationaleMessage;
    }

    /**
     * Consumes the settings menu item with no further action; other items go to the default
     * handling.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Toggles on ACTION_DOWN rather than on release. It flips the image and the stored flag,
     * commits synchronously, then rereads the flag so quickFlashState matches what was saved.
     * Returning true consumes every event of the gesture.
     */
    View.OnTouchListener quickOnOffListener = new View.OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (quickFlashState == 1) {
                    flashQuickOnOff.setImageResource(R.drawable.power_button_off);
                    sharedEditor.putInt("QuickFlashState", 0);
                    Toast.makeText(getApplicationContext(), "Flash Alerts Disable.", Toast.LENGTH_SHORT).show();
                } else {
                    flashQuickOnOff.setImageResource(R.drawable.power_button_on);
                    sharedEditor.putInt("QuickFlashState", 1);
                    Toast.makeText(getApplicationContext(), "Flash Alerts  Enable.", Toast.LENGTH_SHORT).show();
                }
                sharedEditor.commit();
                quickFlashState = sharedPreferences.getInt("QuickFlashState", 1);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            }

            return true;
        }
    };

    /**
     * Shows a pressed image on DOWN and restores it on UP or CANCEL; only UP opens the settings
     * screen. When AdMobAdView says a full-screen ad should show, the interstitial is scheduled
     * and the screen is launched through AdMobAdView.callActivity; otherwise it is started
     * directly.
     */
    View.OnTouchListener flashSettingListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                flashSetting.setImageResource(R.drawable.settings_button_on);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                flashSetting.setImageResource(R.drawable.settings_button_off);
                if (AdMobAdView.shouldDisplayFullAd()) {
                    Log.i("MMM" + Foreground.TAG, "Ad is ready, we should display");
                    load_interstitial_ad();
                    AdMobAdView.callActivity(MainActivity.this, FlashAlertSettingActivity.class.getName());
                } else {
                    Log.i("MMM" + Foreground.TAG, "Ad is not ready, we cant display");
                    startActivity(new Intent(MainActivity.this, FlashAlertSettingActivity.class));
                }
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                flashSetting.setImageResource(R.drawable.settings_button_off);
            }
            return true;
        }
    };

    /**
     * Hides any overlay left visible by an earlier interstitial and requests a fresh one each time
     * the screen returns.
     */
    @Override
    protected void onResume() {
        adOverlayLayout.setVisibility(View.GONE);

        AdMobAdView.initInterstitialAd(this.getApplicationContext());
        AdMobAdView.requestNewInterstitial();

        super.onResume();

        // After 200 ms, moves the shared static banner view to the bottom of this layout. A View
        // can have only one parent, so it is first removed from its current one, and any exception
        // from addView is ignored.
        final Handler adHandler = new Handler();
        adHandler.postDelayed(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                if (AdMobAdView.adView != null && mainLayout != null) {
                    // Detach the shared ad view from its previous parent first
                    if (AdMobAdView.adView.getParent() != null) {
                        ((ViewGroup) AdMobAdView.adView.getParent()).removeView(AdMobAdView.adView);
                    }
                    try {
                        mainLayout.addView(AdMobAdView.adView, adsParams);
                    } catch (Exception e) {
                    }
                }
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        Log.i("MMM" + Foreground.TAG, getClass().getName() + " onDestroy()!");
        super.onDestroy();
        // Removes this activity from the Foreground tracker, so it is no longer called after
        // destruction.
        listenerBinding.unbind();

    }

    @Override
    public void onBecameForeground() {
        Log.i("MMM" + Foreground.TAG, getClass().getName() + " became foreground");
    }

    @Override
    public void onBecameBackground() {
        // Leaving the app re-enables interstitial display and resets the failed-load counter, so
        // an ad can be shown after the next return.
        AdMobAdView.shouldDisplayAd = true;
        AdMobAdView.failedLoadAttempt = 0;
        Log.i("MMM" + Foreground.TAG, getClass().getName() + " went background");
    }

    /**
     * Acts only when the interstitial exists and has loaded. The overlay becomes visible
     * immediately, the ad is shown 200 ms later, and shouldDisplayAd then stays false until the
     * app next goes to the background.
     */
    private void load_interstitial_ad() {
        if (AdMobAdView.mInterstitialAd != null) {
            Log.d("MMM" + MainActivity.class.getName(), "AdMob Interestial Not Nulls");
            if (AdMobAdView.mInterstitialAd.isLoaded()) {
                Log.d("MMM" + MainActivity.class.getName(), "Ad is Loaded, we can display it");
                adOverlayLayout.setVisibility(View.VISIBLE);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        AdMobAdView.mInterstitialAd.show();
                        AdMobAdView.shouldDisplayAd = false;
                    }
                }, 200);
            }
        }
    }
}
