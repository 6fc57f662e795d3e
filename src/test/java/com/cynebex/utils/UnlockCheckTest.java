/*
 * Checks that four unlock queries agree. PlayStoreUtils, AdMobHelper and AwesomeApplication all
 * report locked until a package named UNLOCKER_PACKAGE is installed, and unlocked after that.
 * isSupercharged stays false throughout.
 */
package com.cynebex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cynebex.utils.helpers.AdMobHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockCheckTest {

    @Test
    public void lockedUntilTheUnlockerPackageIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();

        assertFalse(PlayStoreUtils.isUnlocked(app));
        assertFalse(AdMobHelper.get().isUnlocked());
        assertFalse(AwesomeApplication.isUnlocked());
        assertFalse(AwesomeApplication.isSupercharged());

        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        unlocker.applicationInfo = new ApplicationInfo();
        unlocker.applicationInfo.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        // The install goes through the shadow package manager and nothing is restarted. Each query
        // then returns true, so none of them may keep the false it gave on the first call.
        shadowOf(app.getPackageManager()).installPackage(unlocker);

        assertTrue(PlayStoreUtils.isUnlocked(app));
        assertTrue(AdMobHelper.get().isUnlocked());
        assertTrue(AwesomeApplication.isUnlocked());
        // Supercharged also needs a system app, which this install is not.
        assertFalse(AwesomeApplication.isSupercharged());
    }
}
