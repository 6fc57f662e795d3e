/*
 * Answers device-feature questions without a Context argument: the first four methods pass the
 * application from AwesomeApplication.get() to SystemUtils, display inversion and automatic
 * brightness are asked of SystemUtils directly, and the screen state comes from the PowerManager
 * that ServiceHelper supplies.
 */
package com.cynebex.utils.helpers;

import android.os.Build;

import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.SystemUtils;

/** Device features, asked of the running application (see SystemUtils) */
public final class DeviceHelper {

    public static boolean hasFlashlight() {
        return SystemUtils.hasFlashlight(AwesomeApplication.get());
    }

    public static boolean hasGps() {
        return SystemUtils.hasGps(AwesomeApplication.get());
    }

    public static boolean hasNfc() {
        return SystemUtils.hasNfc(AwesomeApplication.get());
    }

    public static boolean hasTelephony() {
        return SystemUtils.hasTelephony(AwesomeApplication.get());
    }

    public static boolean hasDisplayInversion() {
        return SystemUtils.hasDisplayInversion();
    }

    public static boolean isAutomaticBrightnessAvailable() {
        return SystemUtils.isAutomaticBrightnessAvailable();
    }

    /** Whether the device is awake for the user (interactive). */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn() {
        // isInteractive exists from API 20 (KITKAT_WATCH) on; older releases use isScreenOn, whose
        // deprecation the annotation silences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return ServiceHelper.getPowerManager().isInteractive();
        }
        return ServiceHelper.getPowerManager().isScreenOn();
    }
}
