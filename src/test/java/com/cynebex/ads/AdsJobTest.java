/*
 * Drives the ad rules through the settings activities and the stored timestamps, checking banner
 * visibility, the AdMobHelper and PollFishHelper whitelists, and the latest dialog. Time windows
 * are tested by moving a stored timestamp back by the window length, two minutes or two days, and
 * expecting the whitelist to lapse. Once-per-version dialogs are tested by triggering them twice
 * and expecting the same dialog object.
 */
package com.cynebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.cynebex.keycut.KeyCutExperimentalSettings;
import com.cynebex.keycut.KeyCutSettings;
import com.cynebex.keycut.R;
import com.cynebex.utils.PlayStoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.InterstitialCloseListener;

/** Banner, interstitial and survey on the settings screens, as KeyCutApplication initialises them. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View banner(Activity activity) {
        return activity.findViewById(R.id.adView);
    }

    /**
     * Installs a package named PlayStoreUtils.UNLOCKER_PACKAGE in the shadow package manager; the
     * unlocked test expects this alone to remove every ad.
     */
    private static void unlock() {
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        unlocker.applicationInfo = new ApplicationInfo();
        unlocker.applicationInfo.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(unlocker);
    }

    @Test
    public void settingsScreensAskForABannerAndHideItOnNoFill() {
        for (Class<? extends Activity> screen : new Class[] {KeyCutSettings.class, KeyCutExperimentalSettings.class}) {
            ActivityController<? extends Activity> screenController = Robolectric.buildActivity(screen).create();
            // Just after create() the ad view is visible; after resume, with no ad served in the
            // test, it is expected to be gone.
            assertEquals(View.VISIBLE, banner(screenController.get()).getVisibility());
            screenController.start().resume().visible();
            assertEquals(View.GONE, banner(screenController.get()).getVisibility());
        }
    }

    @Test
    public void completedSurveyIsRecordedAndStopsAdsFor48Hours() {
        KeyCutSettings settings = Robolectric.buildActivity(KeyCutSettings.class).setup().get();
        idle();
        assertFalse(AdMobHelper.isWhitelisted());

        // The completion is followed by the close callback, which must then show no store dialog,
        // unlike the dismissed survey in the last test.
        settings.onPollfishSurveyCompleted(false, 1);
        settings.onPollfishClosed();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AdsHelper.isDelayed());
        assertTrue(AdMobHelper.isWhitelisted());
        assertTrue(PollFishHelper.isWhitelisted());
        // A newly built screen must read the recorded completion and keep its banner hidden.
        KeyCutSettings reopened = Robolectric.buildActivity(KeyCutSettings.class).setup().get();
        assertEquals(View.GONE, banner(reopened).getVisibility());

        // Setting the completion time back by TWO_DAY_MILLIS makes the elapsed time at least the
        // window, which must end both whitelists.
        AdsPreferencesProvider.setLong("pollfish_last_completed_time", System.currentTimeMillis() - AdsHelper.TWO_DAY_MILLIS);
        assertFalse(AdMobHelper.isWhitelisted());
        assertFalse(PollFishHelper.isWhitelisted());
    }

    @Test
    public void unlockedShowsNoBannerInterstitialOrSurvey() {
        unlock();
        KeyCutSettings settings = Robolectric.buildActivity(KeyCutSettings.class).setup().get();
        assertEquals(View.GONE, banner(settings).getVisibility());
        assertTrue(AdMobHelper.isWhitelisted());
        assertTrue(PollFishHelper.isWhitelisted());
    }

    @Test
    public void closedInterstitialStartsTwoMinuteGapAndOffersStoreOncePerVersion() {
        KeyCutSettings settings = Robolectric.buildActivity(KeyCutSettings.class).setup().get();
        // Called directly, with no ad loaded; the whitelist check right after shows that the fresh
        // timestamp counts.
        new InterstitialCloseListener(settings).onAdClosed();
        assertTrue(AdMobHelper.isWhitelisted());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The positive button must start the store page from the application context, with data
        // ending in the unlocker package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().endsWith(PlayStoreUtils.UNLOCKER_PACKAGE));

        // With the two-minute gap over, a second close must show no new dialog, so the latest one
        // is still the first.
        AdsPreferencesProvider.setLong("admob_last_shown_time", System.currentTimeMillis() - AdsHelper.TWO_MINUTE_MILLIS);
        assertFalse(AdMobHelper.isWhitelisted());
        new InterstitialCloseListener(settings).onAdClosed();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dismissedSurveyOffersStoreOncePerVersion() {
        KeyCutSettings settings = Robolectric.buildActivity(KeyCutSettings.class).setup().get();
        settings.onPollfishClosed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Closing with the negative button still marks the dialog as shown, so the second
        // onPollfishClosed must leave the first dialog as the latest.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        settings.onPollfishClosed();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
