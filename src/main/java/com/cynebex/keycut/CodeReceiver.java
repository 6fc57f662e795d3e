/*
 * Restarts the app's service through KeyCutApplication on any broadcast it gets, with the same
 * arguments BootReceiver uses but without checking any preference.
 */
package com.cynebex.keycut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyCutApplication.restartService(false, true);
    }
}
