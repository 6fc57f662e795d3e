/*
 * Checks whether the running app, or the process calling into it, holds a given permission. The
 * named helpers each pass one permission string to hasPermission; some use Manifest constants and
 * others spell out the permission name.
 */
package com.cynebex.utils.helpers;

import android.Manifest;
import android.content.pm.PackageManager;

import com.cynebex.utils.AwesomeApplication;

/** Helper class for dealing with Permissions */
public final class PermissionsHelper {

    public static boolean hasWriteSecureSettingsPerm() {
        return hasPermission(Manifest.permission.WRITE_SECURE_SETTINGS);
    }

    public static boolean hasConnectivityInternalPerm() {
        return hasPermission("android.permission.CONNECTIVITY_INTERNAL");
    }

    public static boolean hasMediaContentControlPerm() {
        return hasPermission(Manifest.permission.MEDIA_CONTENT_CONTROL);
    }

    public static boolean hasModifyPhoneStatePerm() {
        return hasPermission(Manifest.permission.MODIFY_PHONE_STATE);
    }

    public static boolean hasRebootPerm() {
        return hasPermission("android.permission.REBOOT");
    }

    public static boolean hasShutdownPerm() {
        return hasPermission("android.permission.SHUTDOWN");
    }

    /**
     * checkCallingOrSelfPermission also grants when the current IPC caller holds the permission,
     * not only this app.
     */
    public static boolean hasPermission( String permissionName ) {
        return AwesomeApplication.get().checkCallingOrSelfPermission(permissionName)
                == PackageManager.PERMISSION_GRANTED;
    }
}
