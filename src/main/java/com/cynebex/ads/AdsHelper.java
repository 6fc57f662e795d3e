/*
 * Acts as the static entry point of the ad code: init stores the application context and package
 * name that the other ad classes read, then loads preferences and sets up AdMob and PollFish in
 * that order. The lifecycle methods forward activity events to the two helpers. The time checks
 * turn stored timestamps into ad-free windows. Optional app classes are reached by reflection, and
 * each failure falls back to a neutral value.
 */
package com.cynebex.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AdsHelper {

	public static final String TAG = "AdsHelper";
	
	private static boolean debug = ldb ();

	/**
	 * 48 hours is 1000*60*60*48 = 172,800,000 ms, computed in int arithmetic but within int range.
	 */
	public static final long TWO_DAY_MILLIS = 1000 * 60 * 60 * 48;
	public static final long ONE_HOUR_MILLIS = 1000 * 60 * 60;
	public static final long TWO_MINUTE_MILLIS = 1000 * 60 * 2;
	
	private static String appPackageName = "";
	private static Context appContext = null;

	/**
	 * Reads a static DEBUG field from the class named "l.b" by reflection; a missing class, a
	 * missing field or a wrong type leaves the result false.
	 */
	public static boolean ldb () {
		boolean debug = false;
		try {
			Class<?> lClass = Class.forName ("l.b");
			
			Field debugField = lClass.getDeclaredField ("DEBUG");
			debugField.setAccessible (true);
			
			debug = (Boolean) debugField.get (null);
			
		} catch (Exception e) {
			
		}
		
		return debug;
	}
	
	/** 
	 * Entry point, stores the context and initialises preferences and ad helpers.
	 * @param context the Application's context
	 * @param prefsName name of the shared preferences file
	 */
	public static void init (Context context, String prefsName) {
		// The context and package name must be set before load, because versionCode and
		// getPreferences read them through this class.
		appContext = context;
		appPackageName = context.getPackageName ();
		AdsPreferencesProvider.load (prefsName);
		AdMobHelper.init ();
		PollFishHelper.init ();
	}
	
	public static void onCreate (Activity activity, boolean resource) {
		AdMobHelper.createBanner (activity, resource);
	}
	
	public static void onResume (Activity activity, Handler handler) {
		AdMobHelper.resumeBanner (activity);
		// PollFishHelper.onResume either starts the PollFish widget or, when whitelisted, asks
		// AdMobHelper to show an interstitial.
		PollFishHelper.onResume (activity, handler);
	}
	
	public static void onPause (Handler handler) {
		AdMobHelper.onPause (handler);
	}
	
	public static void onDestroy (Activity activity) {
		AdMobHelper.onDestroy (activity);
	}
	
	public static String packageName () {
		return appPackageName;
	}
	
	public static Context context () {
		return appContext;
	}
	
	/** 
	 * Checks the AdMob preferences to see if it should be shown.
	 * @return true if AdMob's should not be shown yet (due to pollfish)
	 */
	public static boolean isDelayed () {
		long lastSurveyTime = AdsPreferencesProvider.getPollFishTime ();
		long diff = System.currentTimeMillis () - lastSurveyTime;
		
		if (debug) {
			Log.d (AdsHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName (), diff / 1000 + "seconds since pollfish survey.");
		}
		
		// A stored time of 0 means no survey was ever recorded. For example, a survey one hour ago
		// gives a diff of 3,600,000, which is below 172,800,000, so ads stay delayed; after 49
		// hours they resume.
		return (lastSurveyTime != 0) && diff < TWO_DAY_MILLIS;
	}

	/** 
	 * Returns whether an AdMob ad was shown within the last two minutes
	 * 
	 * @return true if AdMob should be delayed
	 * */
	public static boolean isDelayedAdMob () {
		long lastAdMobTime = AdsPreferencesProvider.getAdMobTime ();
		long diff = System.currentTimeMillis () - lastAdMobTime;
		
		if (debug) {
			Log.d (AdsHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName (), diff / 1000 + "seconds since admob ad shown.");
		}
		
		// Same rule with a 120,000 ms window: an ad recorded 90 seconds ago gives a diff of
		// 90,000, so this returns true.
		return (lastAdMobTime != 0) && diff < TWO_MINUTE_MILLIS;
	}
	
	public static void launchPlayStoreUnlocker () {
		 try {
			Class<?> lClass = Class.forName ("com.cynebex.utils.PlayStoreUtils");
			
			Method m = lClass.getDeclaredMethod ("launchPlayStoreUnlocker", Context.class);
			m.invoke (null, context ());
			
		} catch (Exception e) {
			if (debug) {
				Log.d (AdsHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "launchPlayStoreUnlocker failed");
			}
		}
		
	}
	
	/**
	 * Calls a static isUnlocked(Context) on a PlayStoreUtils class by reflection; if the class or
	 * method is absent or the call throws, the app counts as locked.
	 */
	public static boolean isUnlocked () {
		boolean isUnlocked = false;
		
		try {
			Class<?> lClass = Class.forName ("com.cynebex.utils.PlayStoreUtils");
			
			Method m = lClass.getDeclaredMethod ("isUnlocked", Context.class);
			isUnlocked = (Boolean) m.invoke (null, context ());
			
		} catch (Exception e) {
			if (debug) {
				Log.d (AdsHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "isUnlocked failed");
			}
		}
		
		return isUnlocked;
	}
	
	public static int getAccentColor () {
		// Stays -1 when the lookup fails, so callers get that value instead of an exception.
		int color = -1;
		
		try {
			Class<?> lClass = Class.forName ("com.cynebex.utils.ResourceUtils");
			
			Method m = lClass.getDeclaredMethod ("getAccentColor", Context.class);
			color = (Integer) m.invoke (null, context ());
			
		} catch (Exception e) {
			if (debug) {
				Log.d (AdsHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "getAccentColor failed");
			}
		}
			
		return color;
	}
	
}
