/*
 * Wraps system-service lookups, layout inflation and service start and stop calls for the single
 * application Context from AwesomeApplication.get. The typed getters cast the result of
 * getService. inflate applies a theme through a ContextThemeWrapper, defaulting to
 * R.style.Theme_Custom. startService, stopService and restartService all go through one method
 * that stops at once and starts after a delay on the application's Handler.
 */
package com.cynebex.utils.helpers;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.Log;
import com.cynebex.utils.R;

/**
 * Helper class for Services
 */
public final class ServiceHelper {

    /**
     * Returns whatever getSystemService gives for the name; the typed getters cast that result to
     * their own type.
     */
    public static Object getService( String serviceName ) {
        return AwesomeApplication.get().getSystemService(serviceName);
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) getService(Context.ACTIVITY_SERVICE);
    }

    public static AppOpsManager getAppOpsManager() {
        return (AppOpsManager) getService(Context.APP_OPS_SERVICE);
    }

    public static AudioManager getAudioManager() {
        return (AudioManager) getService(Context.AUDIO_SERVICE);
    }

    public static LayoutInflater getGlobalLayoutInflater() {
        return LayoutInflater.from(AwesomeApplication.get());
    }

    public static LayoutInflater getLayoutInflater( @NonNull Context context ) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static View inflate( @LayoutRes int layoutRes, @Nullable ViewGroup root,
                                boolean attachToRoot ) {

        return inflate(layoutRes, root, attachToRoot, R.style.Theme_Custom);
    }

    /**
     * The ContextThemeWrapper makes theme attributes in the layout resolve against the given style
     * rather than the application's own theme.
     */
    public static View inflate( @LayoutRes int layoutRes, @Nullable ViewGroup root,
                                boolean attachToRoot, @StyleRes int theme  ) {

        final LayoutInflater inflater
                = LayoutInflater.from(new ContextThemeWrapper(AwesomeApplication.get(), theme));

        return inflater.inflate(layoutRes, root, attachToRoot);
    }

    public static PowerManager getPowerManager() {
        return (PowerManager) getService(Context.POWER_SERVICE);
    }

    public static Vibrator getVibrator() {
        return (Vibrator) getService(Context.VIBRATOR_SERVICE);
    }

    public static void startService( Intent service ) {
        restartService(service, false, true);
    }

    public static void stopService( Intent service ) {
        restartService(service, true, false);
    }

    public static void restartService( final Intent service ) {
        restartService(service, true, true);
    }

    /**
     * Stop runs right away. The start is posted to run 500 ms later, so with both flags set the
     * old instance is stopped before the new start request is made.
     */
    public static void restartService( final Intent service, boolean shouldStop,
                                       boolean shouldStart ) {

        // The Intent must have an explicit component, because its component is read for this log
        // line.
        Log.debug("Restart: " + service.getComponent().flattenToShortString()
                + ", stop: " + shouldStop
                + ", start: " + shouldStart);

        if (shouldStop) {
            AwesomeApplication.get().stopService(service);
        }

        if (shouldStart) {
            AwesomeApplication.get().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AwesomeApplication.get().startService(service);
                }
            }, 500);
        }
    }

    /**
     * Builds an explicit Intent for each service class listed by AwesomeApplication.getServices
     * and stops it. Services that are not running are simply not affected.
     */
    public static void stopAllServices() {
        for (Class<?> service : AwesomeApplication.get().getServices()) {
            Log.debug("Stopping: " + service.getSimpleName());

            Intent intent = new Intent(AwesomeApplication.get(), service);
            AwesomeApplication.get().stopService(intent);
        }
    }
}
