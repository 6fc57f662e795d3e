package com.cynebex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cynebex.utils.helpers.BuildConfigHelper;

/**
 * Store pages of this app and of its unlocker, and the unlock check.
 */
public final class PlayStoreUtils {

    /**
     * The unlocker is a separate package bought from the store. Having it installed is what
     * unlocks the app.
     */
    public static final String UNLOCKER_PACKAGE = BuildConfigHelper.APPLICATION_ID + ".unlocker";

    private static final String MARKET_URI = "market://details?id=";
    private static final String WEB_URI = "https://play.google.com/store/apps/details?id=";

    /**
     * The one unlock check of the app. AdMobHelper.get().isUnlocked(), AwesomeApplication.isUnlocked()
     * and ads/AdsHelper.isUnlocked() (by reflection) all answer through this.
     */
    public static boolean isUnlocked(Context context) {
        return PackageUtils.doesPackageExist(context.getPackageManager(), UNLOCKER_PACKAGE);
    }

    /** Opens this app's store page. */
    public static void aboutIntent() {
        openStorePage(AwesomeApplication.get(), BuildConfigHelper.APPLICATION_ID);
    }

    /** Opens the unlocker's store page. */
    public static void unlockIntent() {
        launchPlayStoreUnlocker(AwesomeApplication.get());
    }

    public static void launchPlayStoreUnlocker(Context context) {
        openStorePage(context, UNLOCKER_PACKAGE);
    }

    /**
     * The store app's page when a store is installed, else the same page in a browser.
     * With neither, nothing opens.
     */
    private static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse(WEB_URI + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Log.debug("No store and no browser for " + packageName);
            }
        }
    }
}
