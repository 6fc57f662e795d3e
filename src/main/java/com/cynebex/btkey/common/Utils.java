/*
 * Static Bluetooth helpers that classify the adapter state, check for BLE support, ask the user to
 * enable Bluetooth, build the filter for GATT broadcast actions and format bytes as hex.
 */
package com.cynebex.btkey.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

public class Utils {

    public static final int BLUETOOTH_ADAPTER_NOT_FOUND      =   0;
    public static final int BLUETOOTH_ADAPTER_FOUND_BUT_NOT_ENABLE      =   1;
    public static final int BLUETOOTH_ADAPTER_FOUND_AND_ENABLE      =   2;
    public static final int REQUEST_ENABLE_BT                          =   100;

    /**
     * Returns one of three codes: a null adapter gives NOT_FOUND, and otherwise the adapter's
     * enabled state picks between the other two.
     */
    public static int checkBluetooth(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) {
            return BLUETOOTH_ADAPTER_NOT_FOUND;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                return BLUETOOTH_ADAPTER_FOUND_BUT_NOT_ENABLE;
            } else {
                return BLUETOOTH_ADAPTER_FOUND_AND_ENABLE;
            }
        }
    }

    public static boolean checkBluetoothLE(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return false;
        else
            return true;
    }

    /**
     * The user's answer arrives in the fragment's onActivityResult with request code
     * REQUEST_ENABLE_BT.
     */
    public static void requestUserBluetooth(Fragment fragment) {
        Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        fragment.startActivityForResult(enableAdapter, REQUEST_ENABLE_BT);
    }

    /**
     * Receivers registered with this filter get only these four actions, so each string must match
     * exactly the action used when broadcasting.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mswitch.btkey.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.mswitch.btkey.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.mswitch.btkey.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.mswitch.btkey.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Writes each byte as two uppercase hex digits plus a space, so {0x0A, (byte)0xFF} gives "0A
     * FF " with a trailing space. Negative bytes print as their unsigned value, and null data
     * throws.
     */
    public static String hexToString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data)
            stringBuilder.append(String.format("%02X ", byteChar));
        return stringBuilder.toString();
    }
}
