package com.cynebex.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cynebex.preferences.BasePreferencesProvider;
import com.cynebex.utils.helpers.BusHelper;
import com.cynebex.utils.helpers.PackageHelper;

import java.util.ArrayList;

/**
 * Base Application of the utils library. It holds the running instance, a main-thread handler
 * and the app's typed preferences, and is registered on the bus so subclasses can @Subscribe.
 */
public abstract class AwesomeApplication extends Application {

    private static AwesomeApplication sInstance;

    private Handler mHandler;
    private BasePreferencesProvider mBasePrefs;

    public static AwesomeApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
        // Needs sInstance, because the provider reads its file through get().
        mBasePrefs = getSettingsProvider();
        BusHelper.register(this);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Builds the app's preferences provider. Called once, from onCreate.
     */
    public abstract BasePreferencesProvider getSettingsProvider();

    public BasePreferencesProvider getBasePrefs() {
        return mBasePrefs;
    }

    /**
     * The app's services, which ServiceHelper.stopAllServices stops.
     */
    public ArrayList<Class> getServices() {
        return new ArrayList<>();
    }

    /**
     * Re-reads the preferences file into the provider's cache, after something wrote the file
     * directly.
     */
    public static void reloadPreferences() {
        get().getBasePrefs().reload();
    }

    public static void reloadPrefs() {
        reloadPreferences();
    }

    public static boolean isUnlocked() {
        return PlayStoreUtils.isUnlocked(get());
    }

    /**
     * Unlocked and installed as a system app: what the system-level actions need.
     */
    public static boolean isSupercharged() {
        return isUnlocked() && isSystemApp();
    }

    public static boolean isSystemApp() {
        return PackageHelper.isSystemApp();
    }

    public static boolean isOnlySystemApp() {
        return PackageHelper.isOnlySystemApp();
    }

    public static boolean isUpdatedSystemApp() {
        return PackageHelper.isUpdatedSystemApp();
    }
}
