/*
 * Callback handing a view, list position and BLEDevice to its implementer.
 */
package com.cynebex.btkey.listner;

import android.view.View;

import com.cynebex.btkey.db.model.BLEDevice;

public interface BLELongPressListner
{
    void BLELongPress(View v, int position, BLEDevice bleDevice);
}
