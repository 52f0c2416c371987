/*
 * Unlike the library, whose check() throws when no listener or no permissions were set, this stub
 * accepts both: a null listener is skipped, and an empty permission list counts as all held and
 * reports granted at once.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Replacement for the permission library (no registry here serves it). check() reports granted at
 * once when every permission is held; otherwise TedPermissionActivity shows the rationale when one
 * is set, asks Android for the missing permissions and reports the result.
 */
public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String rationaleMessage;
    private String deniedMessage;
    private String gotoSettingButtonText;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setGotoSettingButtonText(String gotoSettingButtonText) {
        this.gotoSettingButtonText = gotoSettingButtonText;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            // before Android 6 every permission is granted at install
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        TedPermissionActivity.listener = listener;
        Intent intent = new Intent(context, TedPermissionActivity.class)
                .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                .putExtra(TedPermissionActivity.EXTRA_RATIONALE, rationaleMessage)
                .putExtra(TedPermissionActivity.EXTRA_DENIED, deniedMessage)
                .putExtra(TedPermissionActivity.EXTRA_SETTINGS_BUTTON, gotoSettingButtonText);
        context.startActivity(intent);
    }
}
