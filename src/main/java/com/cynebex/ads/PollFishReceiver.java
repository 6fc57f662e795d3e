/*
 * Receives the survey-completed broadcast sent by PollFishHelper and records the current time,
 * which starts the two-day period in which AdsHelper.isDelayed holds ads back.
 */
package com.cynebex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PollFishReceiver extends BroadcastReceiver {
	
	public static final String TAG = "PollFishReceiver";
	private static final boolean debug = AdsHelper.ldb ();
	/**
	 * Must match the action PollFishHelper sends; any other action is ignored.
	 */
	public static final String SURVEY_COMPLETED = "com.cynebex.pollfish.SURVEY_COMPLETED";

	@Override
	public void onReceive (Context context, Intent intent) {
		//Check intent is correct
		if (intent.getAction ().equals (SURVEY_COMPLETED)) {
			if (debug) {
				Log.d (PollFishReceiver.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "Survey complete received, saving key!");
			}
			//Write current time to preferences file
			AdsPreferencesProvider.setPollFishTime ();
		}
	}

}
