package com.cynebex.utils.helpers;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.cynebex.utils.AwesomeApplication;

/** Helper class for sending Broadcasts from the application context */
public final class BroadcastHelper {

    public static void broadcast(Intent intent) {
        AwesomeApplication.get().sendBroadcast(intent);
    }

    /**
     * receiverPermission null means any receiver may get it.
     */
    public static void orderedBroadcast(Intent intent, @Nullable String receiverPermission) {
        AwesomeApplication.get().sendOrderedBroadcast(intent, receiverPermission);
    }
}
