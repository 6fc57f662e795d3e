package com.cynebex.utils.helpers;

import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.PlayStoreUtils;

/**
 * Ad state of the utils library. The ads themselves live in com.cynebex.ads.
 */
public final class AdMobHelper {

    private static final AdMobHelper INSTANCE = new AdMobHelper();

    public static AdMobHelper get() {
        return INSTANCE;
    }

    /**
     * Whether the unlocker is installed; see PlayStoreUtils.isUnlocked.
     */
    public boolean isUnlocked() {
        return PlayStoreUtils.isUnlocked(AwesomeApplication.get());
    }
}
