/*
 * Drives the PollFish survey widget and reacts to its callbacks. init reads the API key, screen
 * position and padding from resources. onResume and configuration changes then start the widget
 * unless isWhitelisted says to skip it; in that case, and also when no survey is available, an
 * AdMob interstitial is tried instead. A completed survey broadcasts an intent within the app and
 * schedules a runnable after BANNER_DELAY, while a survey closed without completion may show a
 * Play Store dialog once per app version. The surveyCompleted flag carries state from the
 * completed callback to the closed one, so for a finished survey completed must arrive before
 * closed.
 */
package com.cynebex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.cynebex.keycut.R;
import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;

import unnamed.PollFishDialogCancelListener;
import unnamed.PollFishPlayStoreListener;
import unnamed.SurveyCompletedRunnable;

public class PollFishHelper {
	
	public static final String TAG = "PollFishHelper";
	public static final boolean DEBUG = AdsHelper.ldb ();
	private static boolean surveyActive = false, surveyPending = false, surveyCompleted = false;
	/**
	 * Milliseconds (5 seconds) before the SurveyCompletedRunnable posted on completion runs.
	 */
	public static final long BANNER_DELAY = 5000;
	private static String apiKey;
	private static Position position;
	private static int padding;
	
	public static void init () {
		
		Context context = AdsHelper.context ();
		Resources resources = context.getResources ();
		
		initialisePollFish (resources.getString (R.string.pollfish_api_key),
		                    resources.getString (R.string.pollfish_position),
		                    resources.getInteger (R.integer.pollfish_padding));
	}
	
	//apiKey - api key from pollfish
	//pos - one of "TOP_LEFT", "BOTTOM_LEFT", "MIDDLE_LEFT", "MIDDLE_RIGHT", "BOTTOM_RIGHT", "TOP_RIGHT"
	//pad - padding around the widget
	public static void initialisePollFish (String apiKey, String pos, int pad) {
		// Matching is exact and case sensitive, so any other string, such as "top_left" or
		// "CENTER", falls back to BOTTOM_LEFT; a null pos throws here.
		if (pos.equals ("TOP_LEFT")) {
			position = Position.TOP_LEFT;
		} else if (pos.equals ("BOTTOM_LEFT")) {
			position = Position.BOTTOM_LEFT;
		} else if (pos.equals ("MIDDLE_LEFT")) {
			position = Position.MIDDLE_LEFT;
		} else if (pos.equals ("TOP_RIGHT")) {
			position = Position.TOP_RIGHT;
		} else if (pos.equals ("BOTTOM_RIGHT")) {
			position = Position.BOTTOM_RIGHT;
		} else if (pos.equals ("MIDDLE_RIGHT")) {
			position = Position.MIDDLE_RIGHT;
		} else {
			position = Position.BOTTOM_LEFT;
		}
		
		// Qualified because the parameter shadows the static field of the same name.
		PollFishHelper.apiKey = apiKey;
		padding = pad;
	}
	
	//Called on configuration changes, simply redraws the pollfish widget
	public static void onConfigurationChanged (Activity activity, Configuration newConfig) {
		if (!isWhitelisted ()) {
			// Re-initialising with the stored settings places the widget again for the new
			// configuration.
			PollFish.init (activity, apiKey, position, padding);
		}
	}
	
	//Called onResume, takes care of initialising pollfish
	public static void onResume (Activity activity, Handler handler) {
		// Whitelisted users get no survey and are passed to AdMob's interstitial path instead.
		if (!isWhitelisted ()) {
			PollFish.init (activity, apiKey, position, padding);
		} else {
			AdMobHelper.onResume (activity, handler);
		}
	}
	
	//Called from onPollfishClosed, shows dialog to play store
	public static void surveyDismissed (Activity activity) {
		// Reads the dialog flag for the current version code; if it is already set, nothing is
		// shown.
		if (!AdsPreferencesProvider.getPollFishDialogShown ()) {
			if (DEBUG) {
				Log.d (PollFishHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "Showing dialog to user!");
			}
			showSurveyDialog (activity);
		}
	}
	
	private static void showSurveyDialog (Activity activity) {
		AlertDialog alertDialog = new AlertDialog.Builder (activity)
		.setTitle (R.string.pollfish_dialog_alert_title)
		.setMessage (R.string.pollfish_dialog_alert_message)
		.setCancelable (false)
		.setPositiveButton (R.string.pollfish_dialog_alert_play_store, new PollFishPlayStoreListener ())
		.setNegativeButton (android.R.string.cancel, new PollFishDialogCancelListener ())
		.create ();
		alertDialog.show ();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertDialog.getButton (AlertDialog.BUTTON_POSITIVE).setTextColor (AdsHelper.getAccentColor ());
			alertDialog.getButton (AlertDialog.BUTTON_NEGATIVE).setTextColor (AdsHelper.getAccentColor ());
		}
	}

	//Returns whether pollfish should be skipped, based upon pollfish completions or purchasing the unlocker (always false in debug mode)
	public static boolean isWhitelisted () {
		boolean delay = false;
		if (AdsHelper.isUnlocked ()) {
			if (DEBUG) {
				Log.d (PollFishHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName () ,"Unlocked, thanks for purchasing!");
			}
			delay = true;
		} else if (AdsHelper.isDelayed ()) {
			if (DEBUG) {
				Log.d (PollFishHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName () ,"Delaying for now!");
			}
			delay = true;
		}

		if (DEBUG) {
			if (DEBUG) {
				Log.d (PollFishHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "That would matter, if we weren't in debug mode :-P");
			}
			delay = false;
		}

		return delay;
	}

	public static void onPollfishSurveyReceived (Activity activity, Handler handler, boolean shortSurvey, int price) {
		// Cleared at the start of each survey so a completion from an earlier survey cannot
		// suppress the dismissal dialog.
		surveyCompleted = false;
		if (DEBUG) {
			Log.d (PollFishHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName () , "Pollfish survey received - Short survey: " + shortSurvey + " with price: " + price);
		}
	}
	
	public static void onPollfishSurveyNotAvailable (Activity activity, Handler handler) {
		if (DEBUG) {
			Log.d (PollFishHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName () , "Survey not available!");
		}
		// With no survey, control passes to AdMob, which shows or schedules an interstitial unless
		// its own whitelist applies.
		AdMobHelper.onResume (activity, handler);
	}
	
	public static void onPollfishSurveyCompleted (Activity activity, Handler handler, boolean shortSurvey, int price) {
		surveyCompleted = true;
		if (DEBUG) {
			Log.d (PollFishHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName () , "Pollfish survey completed - Short survey: " + shortSurvey + " with price: " + price);
		}
		// setPackage limits delivery to receivers in this app; PollFishReceiver records the
		// completion time when it gets this intent.
		activity.sendBroadcast (new Intent ("com.cynebex.pollfish.SURVEY_COMPLETED").setPackage (activity.getPackageName ()));
		handler.postDelayed (new SurveyCompletedRunnable (activity), BANNER_DELAY);
	}
	
	public static void onPollfishOpened (Activity activity, Handler handler) {
		if (DEBUG) {
			Log.d (PollFishHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName () , "Survey opened!");
		}
	}
	
	public static void onPollfishClosed (Activity activity, Handler handler) {
		if (DEBUG) {
			Log.d (PollFishHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName () , "Survey closed!");
		}
		// A survey closed before completion counts as dismissed; the flag is reset afterwards so
		// the next close is judged on its own.
		if (!surveyCompleted) {
			surveyDismissed (activity);
		}
		surveyCompleted = false;
	}
}
