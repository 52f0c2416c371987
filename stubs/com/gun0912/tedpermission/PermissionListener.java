package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Replacement for the permission library's listener (no registry here serves it).
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
