package com.cynebex.utils.helpers;

import android.content.Intent;

import com.cynebex.utils.AwesomeApplication;

/** Helper class for starting Activities */
public final class ActivityHelper {

    /**
     * Starts from the application context, so the intent gets FLAG_ACTIVITY_NEW_TASK. An
     * ActivityNotFoundException reaches the caller.
     */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AwesomeApplication.get().startActivity(intent);
    }
}
