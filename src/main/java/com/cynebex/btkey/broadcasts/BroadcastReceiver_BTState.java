/*
 * Turns Bluetooth adapter state broadcasts into toasts, shown through the context given to the
 * constructor rather than the one onReceive gets.
 */
package com.cynebex.btkey.broadcasts;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

/**
 * Registered by the scan screens for BluetoothAdapter.ACTION_STATE_CHANGED: tells the user when
 * Bluetooth is switched off or on while they scan.
 */
public class BroadcastReceiver_BTState extends BroadcastReceiver {

    /**
     * Kept from the constructor and used for both the strings and the toasts.
     */
    private Context context;

    public BroadcastReceiver_BTState(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing state extra reads as ERROR, which matches no branch. STATE_TURNING_ON also
            // passes without a toast, so only off, turning off and on are reported.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                LOG.toast(this.context, this.context.getResources().getString(R.string.bluetooth_is_off));
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                LOG.toast(this.context, this.context.getResources().getString(R.string.bluetooth_turning_off));
            } else if (state == BluetoothAdapter.STATE_ON) {
                LOG.toast(this.context, this.context.getResources().getString(R.string.bluetooth_is_on));
            }
        }
    }
}
