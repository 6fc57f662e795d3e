package com.cynebex.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynebex.events.MyPackageReplacedEvent;
import com.cynebex.utils.helpers.BusHelper;

/**
 * Posts MyPackageReplacedEvent on the bus when this app has been updated, so the application
 * (registered on the bus in AwesomeApplication.onCreate) can restart its services.
 */
public class MyPackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            BusHelper.post(new MyPackageReplacedEvent());
        }
    }
}
