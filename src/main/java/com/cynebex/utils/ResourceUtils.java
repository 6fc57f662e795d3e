package com.cynebex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

/**
 * Resources of the running application.
 */
public final class ResourceUtils {

    public static Resources get() {
        return AwesomeApplication.get().getResources();
    }

    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(AwesomeApplication.get(), id);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(AwesomeApplication.get(), id);
    }

    public static String getString(@StringRes int id) {
        return get().getString(id);
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        return get().getDimensionPixelSize(id);
    }

    public static Drawable getApplicationIcon() {
        return AwesomeApplication.get().getApplicationInfo()
                .loadIcon(AwesomeApplication.get().getPackageManager());
    }

    /**
     * name is a full resource name, e.g. "android:bool/config_automatic_brightness_available".
     * Returns 0 when there is no such resource.
     */
    public static int getResourceId(String name) {
        return get().getIdentifier(name, null, null);
    }

    /**
     * The colorAccent of the context's theme, or the app's accent_color when the theme has none
     * (e.g. an application or receiver context).
     */
    public static int getAccentColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(
                new int[] {android.support.v7.appcompat.R.attr.colorAccent});
        try {
            return a.getColor(0, ContextCompat.getColor(context, R.color.accent_color));
        } finally {
            a.recycle();
        }
    }
}
