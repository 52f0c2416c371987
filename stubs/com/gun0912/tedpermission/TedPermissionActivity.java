package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Replacement for the permission library's request screen (no registry here serves it): shows
 * the rationale when one is given, asks Android for the permissions, reports the result to the
 * listener, and on a denial shows the denied message with a button to the app's system settings.
 */
public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    static final String EXTRA_DENIED = "denied";
    static final String EXTRA_SETTINGS_BUTTON = "settings_button";
    static final int REQUEST_PERMISSIONS = 10;
    static PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        if (rationale == null) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions, REQUEST_PERMISSIONS);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionListener permissionListener = listener;
        listener = null;
        if (denied.isEmpty()) {
            if (permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
            finish();
            return;
        }
        if (permissionListener != null) {
            permissionListener.onPermissionDenied(denied);
        }
        String deniedMessage = getIntent().getStringExtra(EXTRA_DENIED);
        if (deniedMessage == null) {
            finish();
            return;
        }
        String settingsButton = getIntent().getStringExtra(EXTRA_SETTINGS_BUTTON);
        new AlertDialog.Builder(this)
                .setMessage(deniedMessage)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(settingsButton != null ? settingsButton : "Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())));
                        finish();
                    }
                })
                .show();
    }
}
