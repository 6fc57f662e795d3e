package com.cynebex.reflection;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;

import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.Log;

import java.lang.reflect.Method;

/**
 * Hidden status bar calls, reached by reflection. They need EXPAND_STATUS_BAR (expand) or a
 * system app (recents); a failure is logged and nothing happens.
 */
public final class StatusBar {

    /**
     * Pulls down the notification shade, or the quick settings when qs is set.
     */
    public static void expandStatusBar(Context context, boolean qs) {
        try {
            Object service = context.getSystemService("statusbar");
            String method;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                method = qs ? "expandSettingsPanel" : "expandNotificationsPanel";
            } else {
                method = "expand";
            }
            Class.forName("android.app.StatusBarManager").getMethod(method).invoke(service);
        } catch (Exception e) {
            Log.error(new StatusBar(), e);
        }
    }

    /**
     * Opens or closes the recent apps screen through the status bar service.
     */
    public static void toggleRecentApps() {
        try {
            Method getService = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, "statusbar");
            Object service = Class.forName("com.android.internal.statusbar.IStatusBarService$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            service.getClass().getMethod("toggleRecentApps").invoke(service);
        } catch (Exception e) {
            Log.error(new StatusBar(), e);
        }
    }

    /**
     * Height in pixels of the system status bar, 0 when the platform does not say.
     */
    public static int getStatusBarHeight() {
        int id = AwesomeApplication.get().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? AwesomeApplication.get().getResources().getDimensionPixelSize(id) : 0;
    }
}
