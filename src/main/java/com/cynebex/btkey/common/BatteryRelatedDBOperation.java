/*
 * Lists connected devices and stores battery levels through the DAO from DBReference. Each battery
 * write is followed by a broadcast.
 */
package com.cynebex.btkey.common;

import android.content.Context;
import android.content.Intent;

import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;

import java.util.List;

public class BatteryRelatedDBOperation {
    private Context context;
    public BatteryRelatedDBOperation() {
    }

    public BatteryRelatedDBOperation(Context context) {
        this.context = context;
    }

    public List<BLEDevice> getAllConnectedBLEDevices(){

        return  DBReference.getDBReference(context).btOperationDAO().getAllDevicesBasedOnConnectionStatus(BLEConstantUtils.ConnectionState.CONNECTED.getVal());
    }

    /**
     * The level is written before the broadcast goes out, so a receiver of
     * ACTION_BATTERY_UPDATE_COMPLETE can read the new value. The intent carries no extras and does
     * not name the device.
     */
    public void updateBatterLevel(int battery_level, String bt_address){

        DBReference.getDBReference(context).btOperationDAO().updateBatteryLevel(battery_level,bt_address);

        sendBatteryUpdateBroadcast();
    }
    /**
     * Uses the constructor's Context, like the DAO calls, so this object must come from the
     * Context-taking constructor.
     */
    private void sendBatteryUpdateBroadcast(){

        Intent intent=new Intent();
        intent.setAction("com.mswitch.btkey.ACTION_BATTERY_UPDATE_COMPLETE");

        context.sendBroadcast(intent);
    }
}
