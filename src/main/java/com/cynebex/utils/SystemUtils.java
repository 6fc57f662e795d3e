/*
 * Static checks of what the device offers, drawn from build fields, system properties, package
 * manager features and framework resources. No method keeps state beyond the fixed hardware set,
 * so each call reads its source again.
 */
package com.cynebex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Build;

import com.cynebex.reflection.SystemProperties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SystemUtils {
	/**
	 * Compared against the lowercased hardware name, so entries must stay lowercase.
	 */
	private static final Set mtkHardwares = new HashSet(
			Arrays.asList(new String[] { "mt6575", "mt6572", "mt6577",
					"mt8377", "mt6582", "mt6589", "mt8389", "mt6592" }));

	/**
	 * Check if this is a MTK device
	 * 
	 * This should be pretty simple, right?
	 * 
	 * @return true if device is MTK
	 */
	public static boolean isMtkDevice() {
		// Requires an exact match of the whole hardware string, unlike the substring checks below.
		return mtkHardwares.contains(Build.HARDWARE.toLowerCase());
	}
	
	public static boolean isMt65x2Device() {
		// Matches by substring, so a hardware name that merely contains one of these three passes.
		return Build.HARDWARE.toLowerCase().contains("mt6572") || Build.HARDWARE.toLowerCase().contains("mt6582") || Build.HARDWARE.toLowerCase().contains("mt6592");
	}

	/**
	 * Is this an xtreamer device?
	 */
	public static boolean isXtreamerDevice() {
		// Any one of four checks suffices; they run left to right and stop at the first true.
		return Build.MANUFACTURER.toLowerCase().equals("xtreamer") || Build.BRAND.toLowerCase().equals("xtreamer") || SystemProperties.getSystemProperty("ro.updater.url").toLowerCase().contains("xtreamer") || SystemProperties.getSystemProperty("ro.updater.devicename").toLowerCase().contains("xtreamer");
	}

	/**
	 * Is it a system app?
	 * 
	 * @param context
	 *            valid context to work with
	 * @param packageName
	 *            name of the package to check
	 * @return true if it's a system app
	 */
	public static boolean isSystemApp(Context context, String packageName) {
		boolean ret = false;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packageName, 0);
			// Either flag counts, so updated system apps also pass; an unknown package leaves the
			// result false.
			ret = ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
		} catch (NameNotFoundException e) {
		}

		return ret;
	}

	public static boolean hasTelephony(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
	public static boolean hasFlashlight(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	public static boolean hasNfc(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_NFC);
	}
	
	public static boolean hasGps(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	
	public static boolean hasDisplayInversion() {
		// Decided by API level alone, with no feature query.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static boolean isAutomaticBrightnessAvailable() {
		// Only a positive id counts as found; otherwise the method answers false without reading
		// resources.
		int resId = ResourceUtils.getResourceId("android:bool/config_automatic_brightness_available");
		if (resId > 0) {
			// Reads the framework's own resources, not this application's.
			return Resources.getSystem().getBoolean(resId);
		} else {
			return false;
		}
	}
}
