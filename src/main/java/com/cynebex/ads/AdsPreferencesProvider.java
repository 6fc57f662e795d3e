/*
 * Keeps the ad state in a named SharedPreferences file and mirrors it in the static map
 * sKeyValues, so reads come from memory and writes go to both. load must run first, after
 * AdsHelper.init has stored the context, because it opens the file, caches every entry and seeds
 * missing values. The typed getters return the cached entry only when it has the expected type,
 * and a default otherwise. The PollFish and AdMob accessors build on these getters, with the
 * dialog flags keyed by the app's version code.
 */
package com.cynebex.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class AdsPreferencesProvider {

	/**
	 * Filled from getAll in load and then updated by each setter; reads never go back to the file.
	 */
	protected static Map sKeyValues;
	/**
	 * Suffix for the per-version dialog keys; it is -1 if the package lookup failed.
	 */
	private static int appVersionCode;
	
	private static String prefsName = null;
	
	private static SharedPreferences getPreferences () {
		// Needs prefsName from load and a context from AdsHelper, and opens the file with
		// MODE_MULTI_PROCESS on every call.
		return AdsHelper.context ().getSharedPreferences (prefsName, Context.MODE_MULTI_PROCESS);
	}
	
	public static void load (String pname) {
		prefsName = pname;
		
		appVersionCode = versionCode ();
		
		sKeyValues = getPreferences ().getAll ();
		
		//PollFish
		
		//Last time poll fish survey completed
		if (!(sKeyValues.containsKey ("pollfish_last_completed_time") && 
				  (sKeyValues.get ("pollfish_last_completed_time") instanceof Long))) {
			setLong ("pollfish_last_completed_time", 0);
		}
		
		//Whether the dialog has been shown for this version
		getDefaultBoolean ("pollfish_dialog_shown" + appVersionCode, false);
		
		//AdMob
		
		//Last time admob ad was shown
		if (!(sKeyValues.containsKey ("admob_last_shown_time") && 
				  (sKeyValues.get ("admob_last_shown_time") instanceof Long))) {
			setLong ("admob_last_shown_time", 0);
		}
		
		//Whether the dialog has been shown for this version
		getDefaultBoolean ("admob_dialog_shown" + appVersionCode, false);
	}
	
	public static long getLong (String key, long defaultValue) {
		return sKeyValues.containsKey (key) && sKeyValues.get (key) instanceof Long ?
		       					(Long) sKeyValues.get (key) : defaultValue;
	}
	
	/**
	 * Without a default, a missing or mistyped long reads as -1, an int as -1, a boolean as false
	 * and a string as empty.
	 */
	public static long getLong (String key) {
		return sKeyValues.containsKey (key) && sKeyValues.get (key) instanceof Long ?
		       					(Long) sKeyValues.get (key) : -1;
	}
	
	/**
	 * Takes a resource ID rather than a value; the resource is read only when the key is missing
	 * or mistyped.
	 */
	public static void getDefaultBoolean (String key, int reference) {
		if (!(sKeyValues.containsKey (key) &&
				(sKeyValues.get (key) instanceof Boolean))) {
			setBoolean (key, AdsHelper.context ().getResources ().getBoolean (reference));
		}
	}
	
	public static void getDefaultBoolean (String key, boolean val) {
		if (!(sKeyValues.containsKey (key) &&
				(sKeyValues.get (key) instanceof Boolean))) {
			setBoolean (key, val);
		}
	}
	
	public static boolean getBoolean (String key, boolean defaultValue) {
		return sKeyValues.containsKey (key) && sKeyValues.get (key) instanceof Boolean ?
						(Boolean) sKeyValues.get (key) : defaultValue;
	}
	
	public static boolean getBoolean (String key) {
		return sKeyValues.containsKey (key) && sKeyValues.get (key) instanceof Boolean ?
						(Boolean) sKeyValues.get (key) : false;
	}
	
	public static void getDefaultInt (String key, int reference) {
		if (!(sKeyValues.containsKey (key) &&
				(sKeyValues.get (key) instanceof Integer))) {
			setInt (key, AdsHelper.context ().getResources ().getInteger (reference));
		}
	}
	
	public static int getInt (String key, int defaultValue) {
		return sKeyValues.containsKey (key) && sKeyValues.get (key) instanceof Integer ?
						(Integer) sKeyValues.get (key) : defaultValue;
	}
	
	public static int getInt (String key) {
		return sKeyValues.containsKey (key) && sKeyValues.get (key) instanceof Integer ?
						(Integer) sKeyValues.get (key) : -1;
	}
	
	public static void getDefaultString (String key, int reference) {
		if (!(sKeyValues.containsKey (key) &&
				(sKeyValues.get (key) instanceof String))) {
			setString (key, AdsHelper.context ().getResources ().getString (reference));
		}
	}
	
	public static String getString (String key, String defaultValue) {
		return sKeyValues.containsKey (key) && sKeyValues.get (key) instanceof String ?
						(String) sKeyValues.get (key) : defaultValue;
	}
	
	public static String getString (String key) {
		return sKeyValues.containsKey (key) && sKeyValues.get (key) instanceof String ?
						(String) sKeyValues.get (key) : "";
	}
	
	/**
	 * apply writes to disk asynchronously, so the map is updated here as well so the getters see
	 * the new value at once.
	 */
	public static void setLong (String key, long time) {
		SharedPreferences.Editor editor = getPreferences ().edit ();
		editor.putLong (key, time);
		editor.apply ();
		sKeyValues.put (key, Long.valueOf (time));
	}
	
	public static void setBoolean (String key, boolean val) {
		SharedPreferences.Editor editor = getPreferences ().edit ();
		editor.putBoolean (key, val);
		editor.apply ();
		sKeyValues.put (key, Boolean.valueOf (val));
	}
	
	public static void setInt (String key, int val) {
		SharedPreferences.Editor editor = getPreferences ().edit ();
		editor.putInt (key, val);
		editor.apply ();
		sKeyValues.put (key, Integer.valueOf (val));
	}
	
	public static void setString (String key, String val) {
		SharedPreferences.Editor editor = getPreferences ().edit ();
		editor.putString (key, val);
		editor.apply ();
		sKeyValues.put (key, String.valueOf (val));
	}
	
	public static int versionCode () {
		// Stays -1 when the package manager lookup throws, so the versioned keys then end in "-1".
		int versionCode = -1;
		try {
			versionCode = AdsHelper.context ()
			          .getPackageManager ()
							  .getPackageInfo (AdsHelper.packageName (), 0)
							  .versionCode;
		} catch (Exception e) {
			
		}
		return versionCode;
	}
	
	// PollFish
	
	//Last time a pollfish survey was completed
	public static long getPollFishTime () {
		return getLong ("pollfish_last_completed_time", 0);
	}
	
	public static void setPollFishTime () {
		// Records the current time, which starts the two-day window that AdsHelper.isDelayed
		// checks.
		setLong ("pollfish_last_completed_time", System.currentTimeMillis ());
	}
	
	public static boolean getPollFishDialogShown () {
		return getBoolean ("pollfish_dialog_shown" + appVersionCode, false);
	}
	
	public static void setPollFishDialogShown () {
		setBoolean ("pollfish_dialog_shown" + appVersionCode, true);
	}
	
	// AdMob
	
	//Last time adMob ad was shown
	public static long getAdMobTime () {
		return getLong ("admob_last_shown_time", 0);
	}
	
	public static void setAdMobTime () {
		setLong ("admob_last_shown_time", System.currentTimeMillis ());
	}
	
	public static boolean getAdMobDialogShown () {
		// Defaults to false, so a new version code with no stored flag lets the dialog show again.
		return getBoolean ("admob_dialog_shown" + appVersionCode, false);
	}
	
	public static void setAdMobDialogShown () {
		setBoolean ("admob_dialog_shown" + appVersionCode, true);
	}

}
