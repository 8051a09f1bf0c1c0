// Replacement for the permission helper library's listener (com.gun0912.tedpermission), written from the app's calls.
package com.gun0912.tedpermission;

import java.util.List;

/** Told the outcome of {@link TedPermission.Builder#check()}. */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
