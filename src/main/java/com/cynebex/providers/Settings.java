package com.cynebex.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class Settings {
	private static final String loggerTag = "com.cynebex.providers.Settings";

	/**
	 * Reads an int setting described as "type:name:default". For example,
	 * "secure:cynebex_developer_mode_enabled:0" reads that secure key with 0 as the default.
	 * Returns -1 when the string is malformed or the default is not an int.
	 */
	public static int getIntSetting(ContentResolver resolver,String config) {
		int ret = -1;
		// Exactly three parts are required, so a name containing ':' is rejected. split also drops
		// trailing empty parts, so an empty default gives two parts and is rejected too.
		String[] settings = config.split(":");

		if (settings.length != 3) {
			Log.e(loggerTag, "Invalid string given: " + config);
			return ret;
		}
		String type = settings[0];
		
		String setting = settings[1];
		int defValue = -1;

		try {
			defValue = Integer.parseInt(settings[2]);
			// From here on, a known store that lacks the key, or an unknown store, yields the
			// parsed default.
			ret = defValue;
		} catch (NumberFormatException e) {
			Log.e(loggerTag,"Unable to parse defaultValue, given " + settings[2]);
			return ret;
		}
		if (type.equals("secure")) { // it's a secure value
			ret = android.provider.Settings.Secure.getInt(resolver, setting,defValue);
		} else if (type.equals("system")) { // it's a system value
			ret = android.provider.Settings.System.getInt(resolver, setting,defValue);
			
		} else if (type.equals("global") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			ret = android.provider.Settings.Global.getInt(resolver, setting,defValue);
		} else { // uh oh, it's an invalid value
			Log.e(loggerTag, "Invalid settings type");
		}

		return ret;
	}

	/**
	 * 
	 * Get the string set in the android provider
	 * @param config
	 *            in the format type:name:default
	 * @return property set in the given content provider, or the default if empty
	 */
	public static String getStringSetting(ContentResolver resolver,String config) {
		String ret = null;
		// Same "type:name:default" format as getIntSetting, but a malformed string returns null
		// rather than a default. Trailing empty parts are dropped, so the default here is never
		// empty.
		String[] settings = config.split(":");

		if (settings.length != 3) {
			Log.e(loggerTag, "Invalid string given: " + config);
			return ret;
		}
		String type = settings[0];
		String setting = settings[1];
		String defValue = settings[2];

		if (type.equals("secure")) { // it's a secure value
			ret = android.provider.Settings.Secure.getString(resolver, setting);
		} else if (type.equals("system")) { // it's a system value
			ret = android.provider.Settings.System.getString(resolver, setting);
		} else if (type.equals("global") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			ret = android.provider.Settings.Global.getString(resolver, setting);
		} else { // uh oh, it's an invalid value
			Log.e(loggerTag, "Invalid settings type " + type);
		}
		// An empty stored value counts as unset, as does an unknown store, so both return the
		// default.
		if (ret == null || ret.equals("")) {
			ret = defValue;
		}
		
		return ret;
	}

	/**
	 * True means the store name was recognised and the write was issued, not that the provider
	 * took it. The same holds for the other put methods, and "global" needs API 17 or higher in
	 * all of them.
	 */
	public static boolean putFloatSetting(ContentResolver resolver, String where,
			String name, float value) {
		if (where.equals("secure")) { // it's a secure value
			android.provider.Settings.Secure.putFloat(resolver, name, value);
		} else if (where.equals("system")) { // it's a system value
			android.provider.Settings.System.putFloat(resolver, name, value);
		} else if (where.equals("global") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			android.provider.Settings.Global.putFloat(resolver, name, value);
		} else {
			Log.e(loggerTag, "Invalid settings store " + where);
			return false;
		}
		return true;
	}

	public static boolean putIntSetting(ContentResolver resolver, String where, String name,
			int value) {
		if (where.equals("secure")) { // it's a secure valueset
			android.provider.Settings.Secure.putInt(resolver, name, value);
		} else if (where.equals("system")) { // it's a system value
			android.provider.Settings.System.putInt(resolver, name, value);
		} else if (where.equals("global") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			android.provider.Settings.Global.putInt(resolver, name, value);
		} else {
			Log.e(loggerTag, "Invalid settings store " + where);
			return false;
		}
		return true;
	}

	public static boolean putLongSetting(ContentResolver resolver, String where, String name,
			long value) {
		if (where.equals("secure")) { // it's a secure valueset
			android.provider.Settings.Secure.putLong(resolver, name, value);
		} else if (where.equals("system")) { // it's a system value
			android.provider.Settings.System.putLong(resolver, name, value);
		} else if (where.equals("global") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			android.provider.Settings.Global.putLong(resolver, name, value);
		} else {
			Log.e(loggerTag, "Invalid settings store " + where);
			return false;
		}
		return true;
	}

	public static boolean putStringSetting(ContentResolver resolver, String where, String name,
			String value) {

		if (where.equals("secure")) { // it's a secure valueset
			android.provider.Settings.Secure.putString(resolver, name, value);

		} else if (where.equals("system")) { // it's a system valueset
			android.provider.Settings.System.putString(resolver, name, value);
		} else if (where.equals("global") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			android.provider.Settings.Global.putString(resolver, name, value);
		} else { // uh oh, it's an invalid value
			Log.e(loggerTag, "Invalid settings store " + where);
			return false;
		}
		return true;
	}

	public static boolean putSetting(Context context,String setting) {
		return putSetting(context.getContentResolver(),setting);
	}
	/**
	 * Expects "where|name|value|type", e.g. "secure|cynebex_developer_mode_enabled|1|int". The bar
	 * is escaped because split takes a regex, and a bare "|" would split between every character.
	 */
	public static boolean putSetting(ContentResolver resolver,String setting) {
		boolean ret = false;
		String[] settings = setting.split("\\|");
		if (settings.length == 4) {
			ret = putSetting(resolver,settings[0], settings[1], settings[2],
					settings[3]);
		} else { // uh oh, it's an invalid value
			Log.e(loggerTag, "Invalid settings string " + setting);
		}
		return ret;		
	}

	public static boolean putSetting(Context context,String where, String name, String value,
			String type){
		return putSetting(context.getContentResolver(), where,name,value,type);
	}
	/**
	 * Set the setting in the android provider
	 * @param where system, secure or global (where to store the value)
	 * @param name name of the setting
	 * @param value value of the setting
	 * @param type  type of the setting
	 */
	public static boolean putSetting(ContentResolver resolver,String where, String name, String value,
			String type) {
		boolean ret = false;

		// All four parts must be non-empty. A value that fails to parse as its type is logged and
		// returns false without writing.
		if (name.isEmpty() || value.isEmpty() || type.isEmpty()|| where.isEmpty()) {
			Log.e(loggerTag, "Invalid settings strings WTF");
			return false;
		}
		if (type.equals("int")) {
			try {
				ret = putIntSetting(resolver,where, name, Integer.parseInt(value));
			} catch (NumberFormatException e) {
				Log.e(loggerTag, "NumberFormatException for integer - " + value);
			}
		} else if (type.equals("string")) {
			ret = putStringSetting(resolver,where, name, value);
		} else if (type.equals("float")) {
			try {
				ret = putFloatSetting(resolver,where, name, Float.parseFloat(value));
			} catch (NumberFormatException e) {
				Log.e(loggerTag, "NumberFormatException for float - " + value);
			}
		} else if (type.equals("long")) {
			try {
				ret = putLongSetting(resolver,where, name, Long.parseLong(value));
			} catch (NumberFormatException e) {
				Log.e(loggerTag, "NumberFormatException for long - " + value);
			}
		} else { // uh oh, it's an invalid value
			Log.e(loggerTag, "Invalid settings type " + type);
		}

		return ret;
	}

	/**
	 * Whether or not the dev mode is enabled
	 * @return true if dev mode is enabled
	 */

	public static boolean isDevModeEnabled(Context context) {
		// With default 0, an absent key reads as disabled. Any positive value counts as enabled,
		// and the -1 error result counts as disabled.
		return getIntSetting(context.getContentResolver(),"secure:cynebex_developer_mode_enabled:0") > 0;
	}

	public static void enableDevMode(Context context) {
		Settings.putSetting(context,"secure|cynebex_developer_mode_enabled|1|int");
	}

	public static void disableDevMode(Context context) {
		Settings.putSetting(context,"secure|cynebex_developer_mode_enabled|0|int");
	}
}
