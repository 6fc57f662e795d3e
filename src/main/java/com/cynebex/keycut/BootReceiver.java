/*
 * On any broadcast it receives, restarts the app's service through KeyCutApplication and starts
 * BluetoothLeService with a boot action. It does this only when the preferences enable both the
 * service and starting at boot.
 */
package com.cynebex.keycut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.cynebex.btkey.services.BluetoothLeService;
import com.cynebex.utils.AwesomeApplication;

public class BootReceiver extends BroadcastReceiver {

    private SharedPreferences mSharedPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        // If either setting is off, nothing runs, including the Bluetooth service start.
        if (!KeyCutApplication.getPrefs().enableService() || !KeyCutApplication.getPrefs().enableBoot())
            return;
        KeyCutApplication.restartService(false, true);
        startBTKeyService(context);
    }

    private void startBTKeyService(Context context) {
        mSharedPreferences=AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut",
                Context.MODE_MULTI_PROCESS);
        mSharedPreferences.getString("bt_address", "NA");
        mSharedPreferences.getString("bt_name", "NA");
        Intent i = new Intent(context, BluetoothLeService.class);
        i.setAction("com.mswitch.btkey.ACTION_BOOT");
        // From Android O on, a start from the background must use startForegroundService, and the
        // service must then call startForeground soon after. Earlier versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);

        } else {

            context.startService(i);
        }
    }
}
