/*
 * Callback passing a view, its list position and the matching BLEDevice.
 */
package com.cynebex.btkey.listner;

import android.view.View;

import com.cynebex.btkey.db.model.BLEDevice;

public interface ChangeConnectionListner
{
    void itemConnectionChangeListner(View v, int position, BLEDevice bleDevice);
}
