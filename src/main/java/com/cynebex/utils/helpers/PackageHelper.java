/*
 * Answers questions about installed packages and opens the system screens that act on them. Every
 * lookup goes through the application's PackageManager, returned by get. Missing packages are
 * turned into plain boolean results rather than exceptions: false for existence, system and
 * installer checks, but true for isDisabled. The actions (uninstall, device-admin deactivation,
 * app details) only build Intents and hand them to ActivityHelper.startActivity. Installer checks
 * compare the name the PackageManager records as installer with the package names of the two
 * stores.
 */
package com.cynebex.utils.helpers;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;

import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.Log;
import com.cynebex.utils.ResourceUtils;

/** Helper class for dealing with Packages and PackageManagers */
public final class PackageHelper {

    public static final String SVOICE_PACKAGE = "com.vlingo.midas";

    private static final String AMAZON_APP_STORE_PACKAGE = "com.amazon.venezia";

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Both admin settings screens are stored in flattened "package/.Class" form, where the leading
     * dot is expanded with the package name by ComponentName.unflattenFromString.
     */
    private static final String SETTINGS_ADMIN =
            "com.android.settings/.DeviceAdminSettings";

    private static final String SETTINGS_ADMIN_APP =
            "com.android.settings/.DeviceAdminAdd";

    public static PackageManager get() {
        return AwesomeApplication.get().getPackageManager();
    }

    /**
     * Flags 0 asks for no extra package data; only existence matters. NameNotFoundException is the
     * signal for "not installed" and maps to false.
     */
    public static boolean doesPackageExist( String pkgName ) {
        try {
            get().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * componentName must be in flattened "package/Class" form. The result is true when the setting
     * call returns and false when it throws any exception, which is logged at debug level.
     */
    public static boolean toggleFlattenedComponent( PackageManager packageManager, String componentName,
                                            boolean enabled, boolean restart ) {

        int mode = (enabled) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // With restart false, DONT_KILL_APP asks the system to keep the owning app running. With
        // restart true, no flag is passed, so the system may stop the app to apply the change.
        int restartFlag = (restart) ? 0 : PackageManager.DONT_KILL_APP;

        try {
            packageManager.setComponentEnabledSetting(ComponentName.unflattenFromString(componentName),
                    mode, restartFlag);
            return true;
        } catch (Exception e2) {
            Log.debug("Error toggling component");
        }

        return false;
    }

    public static void uninstallMe() {
        uninstallPackage(BuildConfigHelper.APPLICATION_ID);
    }

    /**
     * ACTION_DELETE with a "package:" URI opens the system uninstall confirmation; nothing is
     * removed until the user confirms.
     */
    public static void uninstallPackage( String pkg ) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkg));
        ActivityHelper.startActivity(intent);
    }

    /**
     * Tries three screens from most to least specific: the add/remove page for this one admin,
     * then the list of device admins, then general security settings. Each fallback runs only when
     * the previous start throws ActivityNotFoundException.
     */
    public static void deactivateAdmin( String adminPkg ) {
        try {
            Intent intent = new Intent();
            intent.setComponent(ComponentName.unflattenFromString(SETTINGS_ADMIN_APP));
            // adminPkg must be a flattened component name of the admin receiver, not a bare
            // package name, because it is unflattened here.
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    ComponentName.unflattenFromString(adminPkg));
            ActivityHelper.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.setComponent(ComponentName.unflattenFromString(SETTINGS_ADMIN));
                ActivityHelper.startActivity(intent);

            } catch (ActivityNotFoundException e1) {
                try {
                    ActivityHelper.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                } catch (ActivityNotFoundException e2) {
                    Log.debug("WTF, no security settings?");
                }
            }
        }
    }

    public static boolean isSystemApp() {
        return isSystemApp(BuildConfigHelper.APPLICATION_ID);
    }

    /**
     * A package that cannot be found counts as disabled, so this returns true for packages that
     * are not installed.
     */
    public static boolean isDisabled( String pkgName ) {
        try {
            return !get().getApplicationInfo(pkgName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean isSystemApp( String pkgName ) {
        try {
            // Both flags are tested, so a system app that received an update still counts as a
            // system app.
            return (get().getApplicationInfo(pkgName, 0).flags &
                    (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Example: a preinstalled, never-updated copy has FLAG_SYSTEM only, giving true; after an
     * update FLAG_UPDATED_SYSTEM_APP is also set, giving false.
     */
    public static boolean isOnlySystemApp() {
        return isSystemApp() && !isUpdatedSystemApp();
    }

    public static boolean isUpdatedSystemApp() {
        return (AwesomeApplication.get().getApplicationInfo().flags &
                ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public static boolean isSupercharged() {
        return isSystemApp();
    }

    public static String myApk() {
        return AwesomeApplication.get().getApplicationInfo().publicSourceDir;
    }

    public static boolean hasPermission( String permission ) {
        return AwesomeApplication.get().checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When activityInfo is null, the ResolveInfo is expected to come from a service query so that
     * serviceInfo is set.
     */
    public static ComponentName getComponentNameFromResolveInfo( ResolveInfo info ) {
        ComponentName componentName;
        if (info.activityInfo != null) {
            componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            componentName = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return componentName;
    }

    public static String getApplicationName() {
        int id = AwesomeApplication.get().getApplicationInfo().labelRes;
        return ResourceUtils.get().getString(id);
    }

    public static boolean hasAmazonAppStore() {
        return doesPackageExist(AMAZON_APP_STORE_PACKAGE);
    }

    public static boolean installedFromAmazon() {
        return wasInstalledBy(AMAZON_APP_STORE_PACKAGE);
    }

    public static boolean installedFromPlayStore() {
        return wasInstalledBy(PLAY_STORE_PACKAGE);
    }

    public static boolean installedFromPlayStore( String packageName ) {
        return wasInstalledBy(PLAY_STORE_PACKAGE, packageName);
    }

    private static boolean wasInstalledBy( String installer ) {
        return wasInstalledBy(installer, BuildConfigHelper.APPLICATION_ID);
    }

    /**
     * Returns false when the installer is unknown, when the recorded installer is null, or when it
     * is a different package.
     */
    private static boolean wasInstalledBy( String installer, String applicationId ) {
        boolean wasInstalledBy = false;

        try {
            Log.debug("Checking if " + applicationId + " was installed by " + installer);
            // getInstallerPackageName throws IllegalArgumentException when applicationId is not
            // installed; the catch below turns that into false.
            String installerPackage = get().getInstallerPackageName(applicationId);

            if (installerPackage != null) {
                wasInstalledBy = installerPackage.equals(installer);
                Log.debug("installer = " + installer + " result = " + wasInstalledBy);
            } else {
                Log.debug("installerPackage = null");
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.debug("IllegalArgumentException");
        }

        return wasInstalledBy;
    }

    /**
     * Matches when signatureName appears anywhere inside a signature's hex character string, so a
     * partial fragment is enough. An empty array gives false.
     */
    public static boolean checkSignature( Signature[] signature, String signatureName ) {
        for (Signature candidate : signature) {
            if (candidate.toCharsString().contains(signatureName)) {
                return true;
            }
        }

        return false;
    }

    public static void showSettings( String packageName ) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        ActivityHelper.startActivity(intent);
    }

    /**
     * True only when the package is installed as a system app and is currently enabled. A
     * non-system install always gives false.
     */
    public static boolean isSVoiceEnabled() {
        if (isSystemApp(SVOICE_PACKAGE)) {
            Log.debug("S-Voice is a system app, check status");
            boolean enabled = !isDisabled(SVOICE_PACKAGE);
            Log.debug("S-Voice enabled: " + enabled);
            return enabled;
        } else {
            Log.debug("S-Voice is not a system app");
        }

        return false;
    }
}
