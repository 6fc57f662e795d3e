/*
 * Gathers facts about the phone and the installed app from the platform, telephony and package
 * manager, and packs them into a Device bean. The small static readers each return one value;
 * getAllDeviceInfo calls them in turn and sets a Device field only when the value passes its
 * check, so a missing value leaves that field at whatever Device starts with. The push key comes
 * from the app's shared preferences rather than from the platform.
 */
package com.cynebex.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cynebex.bean.Device;
import com.cynebex.utils.AwesomeApplication;

import java.util.TimeZone;

public class DevInfo {

	/**
	 * @param activity
	 *            context used to look up the telephony service
	 * @return device id when successfully fetched otherwise
	 *         return null
	 */
	public static String mobileIMEI(Context activity) {
		// Stays null when getDeviceId throws SecurityException, as it does without the phone-state
		// permission; other exceptions are not caught here.
		String devuid = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			devuid = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return devuid;
	}

	/**
	 * @param activity
	 *            context used to look up the package info
	 * @return string when app version successfully fetched otherwise return
	 *         "NA"
	 */
	public static String appVersion(Context activity) {
		PackageManager manager = activity.getPackageManager();
		PackageInfo info = null;
		String versionName = "NA";
		try {
			info = manager.getPackageInfo(activity.getPackageName(), 0);
			// versionName can itself be null when the package declares none, so "NA" is only the
			// result when the package lookup fails.
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/**
	 * @return the Android release version string
	 */
	public static String androidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * @return Android version name for API levels 9 to 26, otherwise
	 *         "NA"
	 */
	public static String androidversionName() {
		String osVerName = "NA";	
		// Exact match on SDK_INT, so each listed level maps to one name: SDK_INT 23 equals
		// VERSION_CODES.M and yields "MARSHMALLOW", while 28 matches no branch and keeps "NA".
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.GINGERBREAD) {			
			osVerName = "GINGERBREAD";
		}

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {

			osVerName = "GINGERBREAD_MR1";
		}

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB) {
			osVerName = "HONEYCOMB";

		}

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			osVerName = "HONEYCOMB_MR1";

		}

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			osVerName = "HONEYCOMB_MR2";

		}

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			osVerName = "ICE_CREAM_SANDWICH";

		} 

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			osVerName = "ICE_CREAM_SANDWICH_MR1";

		} 

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
			osVerName = "JELLY_BEAN";

		}

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			osVerName = "JELLY_BEAN_MR1";

		}

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			osVerName = "JELLY_BEAN_MR2";

		}

		else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
			osVerName = "KITKAT";

		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			osVerName = "KITKAT_WATCH";

		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
			osVerName = "LOLLIPOP";

		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			osVerName =  "LOLLIPOP_MR1";
			
		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
			osVerName = "MARSHMALLOW";
			
		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N) {
			osVerName = "NOUGAT";
			
		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
			osVerName = "NOUGAT_MR1";
			
		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
			osVerName = "OREO";
			
		}
		return osVerName;
	}

	/**
	 * @param activity
	 *            context used to look up the telephony service
	 * @return Mobile Operator Name
	 */
	public static String operatorMob(Context activity) {

		TelephonyManager manager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// May return an empty string; getAllDeviceInfo then leaves the operator unset.
		return manager.getNetworkOperatorName();

	}

	/**
	 * @return phone model name
	 */
	public static String phoneModel() {
		return Build.MODEL;

	}

	/**
	 * @return phone manufacturer name
	 */
	public static String phoneManufacture() {
		return android.os.Build.MANUFACTURER;

	}

	public static String getTimeZone() {
		// The ID of the JVM's default zone, such as "UTC", not a numeric offset.
		return TimeZone.getDefault().getID();
	}

	public static String getCountry(Context activity) {
		// The result is whatever telephony reports, and may be empty.
		TelephonyManager manager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkCountryIso();
	}

	public static Device getAllDeviceInfo(Context activity) {
		Device device = new Device();
		// set IMEINumber / Device ID for mobile
		String deviceId = DevInfo.mobileIMEI(activity);
		// Unset when the permission is missing, since mobileIMEI then returns null.
		if (deviceId != null)
			device.setDevUid(deviceId);
		// set PushKey
		String pushkey = AwesomeApplication.get().getSharedPreferences(
				ConstantUtil.MYSWITCH_PREF,
				Context.MODE_MULTI_PROCESS)
				.getString(ConstantUtil.PREF_DEVICE_ID, "");
		// The lookup defaults to "", so both a missing key and a stored empty string leave the
		// push key unset; MODE_MULTI_PROCESS asks for the file to be reread so values written by
		// another process are seen.
		if (pushkey != null && !pushkey.equals(""))
			device.setPushKey(pushkey);
		// set NFC
		device.setNfcexist((DetectNFC.returnNFCState(activity) != ConstantUtil.NFC_NOT_SUPPORTED));
		// NFC above counts as present for both the supported-but-disabled and enabled states; the
		// OS id here is the constant 2 from ConstantUtil.MYSWITCH_OSID.
		device.setOsid(ConstantUtil.MYSWITCH_OSID);
		// set Android Version
		String androidVer = DevInfo.androidVersion();
		if (androidVer != null)
			device.setOsver(androidVer);
		// set Andoid version name.
		String androidVerName = DevInfo.androidversionName();
		// The "NA" fallback is filtered here, so an unlisted API level leaves the version name
		// unset.
		if (androidVerName != null && !(androidVerName.equals("NA")))
			device.setOsvername(androidVerName);
		// set Operator name.
		String oprtatorName = DevInfo.operatorMob(activity);
		if (oprtatorName != null && !TextUtils.isEmpty(oprtatorName))
			device.setMobOperator(oprtatorName);
		// set App version name.
		String appVer = DevInfo.appVersion(activity);
		// Only null is filtered, so a failed package lookup still sets "NA" as the app version.
		if (appVer != null)
			device.setAppVer(appVer);
		// set Manufacturername.
		String manufacturer = DevInfo.phoneManufacture();
		if (manufacturer != null)
			device.setManufacturer(manufacturer);
		// set Model name.
		String modelName = DevInfo.phoneModel();
		if (modelName != null)
			device.setModel(modelName);
		// set TimeZone.
		String zone = DevInfo.getTimeZone();
		if (zone != null)
			device.setZone(zone);
		
		// Always a new Device, never null; callers get one even when every optional value was
		// missing.
		return device;
	}
}
