/*
 * Loads and shows AdMob banner and interstitial ads, and hides them when AdsHelper reports the app
 * unlocked or inside an ad-free window. init must run once, after AdsHelper has stored the
 * application context, because it reads the ad unit IDs from resources and starts loading the one
 * shared interstitial that the other methods show. Banner methods look up the AdView by
 * R.id.adView in the given activity. Interstitial display either shows a loaded ad at once or
 * posts a delayed runnable on the caller's Handler, kept in interstitialRetry so onPause can
 * cancel it. After an ad closes, adClosed may show a Play Store dialog once per app version.
 */
package com.cynebex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.cynebex.keycut.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.AdMobDialogCancelListener;
import unnamed.AdMobPlayStoreListener;
import unnamed.BannerAdListener;
import unnamed.InterstitialRetryRunnable;
import unnamed.InterstitialCloseListener;

public class AdMobHelper{

	public static final String TAG = "AdMobHelper";
	private static final boolean debug = AdsHelper.ldb();
	/**
	 * Holds the last runnable posted by showInterstitialWhenReady so onPause can remove it from
	 * the handler; it is null when nothing is pending.
	 */
	private static Runnable interstitialRetry;
	/**
	 * Wait in milliseconds (5 seconds) before the posted runnable runs when the interstitial has
	 * not finished loading.
	 */
	public static final long INTERSTITIAL_DELAY = 5000;
	private static String bannerUnitId, interstitialUnitId;
	private static boolean interstitialPending = false, bannerPending = false;

	/**
	 * Created by init and null until then; onResume checks for null, but showInterstitial does
	 * not.
	 */
	private static InterstitialAd interstitialAd = null;
	
	public static InterstitialAd getInterstitialAd () {
		return interstitialAd;
	}
	
	/**
	 * Requires init to have run, because showInterstitialWhenReady dereferences interstitialAd
	 * without a null check.
	 */
	public static void showInterstitial (Activity activity, Handler handler) {
		showInterstitialWhenReady (activity, handler);
	}
	
	public static boolean isDebug () {
		return debug;
	}
	
	public static void init () {
		Context context = AdsHelper.context ();
		Resources resources = context.getResources ();
		
		bannerUnitId = resources.getString (R.string.admob_banner);
		
		interstitialUnitId = resources.getString (R.string.admob_interstitial);		
		interstitialAd = new InterstitialAd (context);
		interstitialAd.setAdUnitId (interstitialUnitId);
		
		// The banner request in createBanner uses the same test-device registration.
		AdRequest adRequest = new AdRequest.Builder ()
		.addTestDevice ("8061A2A7B6502C35777CA40B6BDCB197")
		.build();
		
		// Loading is asynchronous, and isLoaded reports false until it finishes, so showing is
		// deferred through a handler.
		interstitialAd.loadAd (adRequest);
	}
	
	//Load a banner ad
	public static void createBanner (Activity activity, boolean resource) {
		// When resource is true, the activity's layout is first replaced with admob_settings so
		// findViewById can find the AdView; otherwise the caller's own layout must contain
		// R.id.adView, or the calls below fail on a null view.
		if (resource) {
			activity.setContentView (R.layout.admob_settings);
		}

		AdView adView = (AdView) activity.findViewById (R.id.adView);
		// The survey window is checked before unlock status; either one hides the banner and skips
		// building any request.
		if (AdsHelper.isDelayed ()) {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "adBanner delayed thanks to pollfish");
			}
			//Hide banner
			adView.setVisibility (View.GONE);
		} else {
			if (AdsHelper.isUnlocked ()) {
				if (debug) {
					Log.d (AdMobHelper.class.getSimpleName () + " " + 
							       AdsHelper.packageName (), "adBanner is unlocked");
				}
				//Hide the ad
				adView.setVisibility (View.GONE);
			} else {			
				if (debug) {
					Log.d (AdMobHelper.class.getSimpleName () + " " + 
							       AdsHelper.packageName (), "adBanner not unlocked");
				}
	
				AdRequest adRequest = new AdRequest.Builder ().addTestDevice ("8061A2A7B6502C35777CA40B6BDCB197").build ();
				
				adView.setAdListener (new BannerAdListener (adView));
				adView.loadAd (adRequest);
			}
		}
	}
	
	/**
	 * Re-runs the same checks as createBanner on resume, so a hidden banner reappears once the
	 * survey window has lapsed, and an unlock or a new survey hides it; this only toggles
	 * visibility and never loads a new request.
	 */
	public static void resumeBanner (Activity activity) {
		AdView adView = (AdView) activity.findViewById (R.id.adView);
		if (AdsHelper.isDelayed ()) {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "adBanner delayed thanks to pollfish");
			}
			//Hide banner
			adView.setVisibility (View.GONE);
		} else {
			if (AdsHelper.isUnlocked ()) {
				if (debug) {
					Log.d (AdMobHelper.class.getSimpleName () + " " + 
							       AdsHelper.packageName (), "adBanner is unlocked");
				}
				//Hide the ad
				adView.setVisibility (View.GONE);
			} else {			
				if (debug) {
					Log.d (AdMobHelper.class.getSimpleName () + " " + 
							       AdsHelper.packageName (), "adBanner not unlocked");
				}
	
				//Show the ad again
				adView.setVisibility (View.VISIBLE);
			}
		}
	}
	
	//Shows the Play Store dialog once per version after an ad is closed
	public static void adClosed (Activity activity) {
		// The flag is keyed by the current version code, so after an upgrade the dialog can appear
		// again; this method never sets the flag itself.
		if (AdsPreferencesProvider.getAdMobDialogShown ()) {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "Dialog already shown");
			}
		} else {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "Showing dialog to user!");
			}
			showPlayStoreDialog (activity);
		}
	}
	
	private static void showPlayStoreDialog (Activity activity) {
		AlertDialog alertDialog = new AlertDialog.Builder (activity)
		.setTitle (R.string.admob_dialog_alert_title)
		.setMessage (R.string.admob_dialog_alert_message)
		.setCancelable (false)
		.setPositiveButton (R.string.admob_dialog_alert_play_store, new AdMobPlayStoreListener ())
		.setNegativeButton (android.R.string.cancel, new AdMobDialogCancelListener ())
		.create ();
		// getButton returns the buttons only after show has built the dialog, so the tinting must
		// come after show.
		alertDialog.show ();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// getAccentColor returns -1 if its lookup fails, and -1 as an ARGB int is opaque
			// white.
			alertDialog.getButton (AlertDialog.BUTTON_POSITIVE).setTextColor (AdsHelper.getAccentColor ());
			alertDialog.getButton (AlertDialog.BUTTON_NEGATIVE).setTextColor (AdsHelper.getAccentColor ());
		}
	}

	public static void onResume (Activity activity, Handler handler) {
		if (debug) {
			Log.d (AdMobHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName () , "onResume");
		}
		// Guards against a call before init, and skips the interstitial entirely while
		// isWhitelisted is true.
		if (interstitialAd != null) {
			if (!isWhitelisted ()) {
				showInterstitialWhenReady (activity, handler);
			}
		}
	}
	
	public static void onPause (Handler handler) {
		if (debug) {
			Log.d (AdMobHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName () , "onPause");
		}
		// Removes only the most recently posted runnable; clearing the reference makes a second
		// pause do nothing.
		if (interstitialRetry != null) {
			handler.removeCallbacks (interstitialRetry);
			interstitialRetry = null;
		}
	}
	
	public static void onDestroy (Activity activity) {
		if (debug) {
			Log.d (AdMobHelper.class.getSimpleName () + " " + 
					       AdsHelper.packageName (), "onDestroy");
		}
		AdView adView = (AdView) activity.findViewById (R.id.adView);
		// The banner is destroyed only when the activity's layout actually contains the view.
		if (adView != null) {
			adView.destroy ();
		}
	}
	
	private static void showInterstitialWhenReady (Activity activity, Handler handler) {
		// isLoaded decides between showing and scheduling; each shown ad gets a fresh close
		// listener bound to this activity.
		if (interstitialAd.isLoaded ()) {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "Interstitial ready, showing");
			}
			interstitialAd.setAdListener (new InterstitialCloseListener (activity));
			interstitialAd.show ();
		} else {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "Interstitial not ready");
			}
			// Without a handler nothing is scheduled, and the ad is simply not shown on this call.
			if (handler != null) {
				if (debug) {
					Log.d (AdMobHelper.class.getSimpleName () + " " + 
							       AdsHelper.packageName (), "handler not null");
				}
				// Replaces any earlier reference, so onPause can remove only the runnable posted
				// by the latest call.
				interstitialRetry = new InterstitialRetryRunnable (activity, handler);
				handler.postDelayed (interstitialRetry, INTERSTITIAL_DELAY);
			} else {
				if (debug) {
					Log.d (AdMobHelper.class.getSimpleName () + " " + 
							       AdsHelper.packageName (), "Error, null handler passed, doing nothing");
				}
			}
		}
	}
	
	/**
	 * Returns true if the app is unlocked, a survey was completed within two days, or an AdMob
	 * time was recorded in the last two minutes; the checks run in that order, and the first match
	 * picks the log message.
	 */
	public static boolean isWhitelisted () {
		boolean delay = false;
		if (AdsHelper.isUnlocked ()) {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName () ,"Unlocked, thanks for purchasing!");
			}
			delay = true;
		} else if (AdsHelper.isDelayed ()) {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "Delaying thanks to survey answer!");
			}
			delay = true;
		} else if (AdsHelper.isDelayedAdMob ()) {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName () ,"Delaying thanks to whinging users!");
			}
			delay = true;
		}
		
		// In debug mode the result is forced to false, so ads appear whatever the unlock or delay
		// state.
		if (debug) {
			if (debug) {
				Log.d (AdMobHelper.class.getSimpleName () + " " + 
						       AdsHelper.packageName (), "That would matter, if we weren't in debug mode :-P");
			}
			delay = false;
		}
		
		return delay;
	}
	
}
