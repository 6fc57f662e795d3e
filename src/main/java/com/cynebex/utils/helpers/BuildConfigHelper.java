package com.cynebex.utils.helpers;

import android.os.Build;

import com.cynebex.utils.DebugMode;

/** Build facts of the app and of the platform it runs on */
public final class BuildConfigHelper {

    public static final String APPLICATION_ID = "com.cynebex.keycut";

    /** Same flag as DebugMode.DEBUG. */
    public static final boolean DEBUG = DebugMode.DEBUG;

    /** Must match android:versionCode in AndroidManifest.xml. */
    public static final int VERSION_CODE = 1;

    /** Android 6.0 (API 23) or later. */
    public static boolean isM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Android 8.0 (API 26) or later. */
    public static boolean isO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
