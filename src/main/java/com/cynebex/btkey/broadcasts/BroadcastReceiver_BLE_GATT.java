/*
 * Turns raw GATT connection broadcasts into stored device state, preference flags, spoken
 * announcements and follow-up broadcasts. onReceive reads the device, connection-type and category
 * extras. For connect and disconnect it calls dbOperation and then re-broadcasts under the
 * ACTION_BLE_GATT_* names, and for service discovery it forwards ACTION_GET_SERVICE. dbOperation
 * updates or inserts the device row on connect and schedules a battery read. On disconnect it
 * either marks the device saved or, for a forced disconnect, deletes the device with its location
 * log. categoryConnectionStateSave records per-category flags and announces the status change,
 * while playTextToSpeachIfRequired chooses a speech service by category.
 */
package com.cynebex.btkey.broadcasts;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.common.BatteryRelatedDBOperation;
import com.cynebex.btkey.common.DateConversion;
import com.cynebex.btkey.common.TriggerAlarmSound;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.fragments.ScanBLEFragment;
import com.cynebex.btkey.services.KidsTextToSpeechService;
import com.cynebex.btkey.services.PlayTextToSpeechService;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

import java.util.ArrayList;
import java.util.List;

public class BroadcastReceiver_BLE_GATT extends BroadcastReceiver {


    private static final String TAG = BroadcastReceiver_BLE_GATT.class.getSimpleName();

    /**
     * Of the incoming actions, onReceive reacts to the connected, disconnected and
     * services-discovered names; ACTION_DATA_AVAILABLE is matched but does nothing.
     */
    public static final String ACTION_GATT_CONNECTED =
            "com.mswitch.btkey.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED =
            "com.mswitch.btkey.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED =
            "com.mswitch.btkey.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE =
            "com.mswitch.btkey.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA =
            "com.mswitch.btkey.EXTRA_DATA";
    public static final String ACTION_DISTANCE_VALUE =
            "com.mswitch.btkey.ACTION_DISTANCE_VALUE";
    public static final String ACTION_BATTERY_UPDATE_COMPLETE =
            "com.mswitch.btkey.ACTION_BATTERY_UPDATE_COMPLETE";
    public final static String ACTION_KEYPRESS =
            "com.mswitch.btkey.action.KEY_PRESS";
    public final static String CLICK_COUNT = "com.mswitch.btkey.extra.KEY_PRESS_COUNT";

    // BLE GATT Connected
    public static final String ACTION_BLE_GATT_CONNECTED =
            "com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED";
    // BLE GATT Disconnected
    public static final String ACTION_BLE_GATT_DISCONNECTED =
            "com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED";

    public static final String ACTION_TRACK_DISTANCE =
            "com.mswitch.btkey.ACTION_TRACK";
    public static final String ACTION_STOP_TRACK_DISTANCE =
            "com.mswitch.btkey.ACTION_STOP_TRACK";
    public static final String ACTION_CLOSE_CONNECTION =
            "com.mswitch.btkey.ACTION_CLOSE_CONNECTION";

    public static final String ACTION_CONNECTION_STATUS =
            "com.mswitch.btkey.ACTION_CONNECTION_STATUS";

    public static final String ACTION_IMMEDIATE_ALERT =
            "com.mswitch.btkey.ACTION_IMMEDIATE_ALERT";
    /**
     * Sent in place of ACTION_GATT_SERVICES_DISCOVERED, carrying the same device and
     * connection-type extras.
     */
    public static final String ACTION_GET_SERVICE =
            "com.mswitch.btkey.ACTION_GET_SERVICES";
    /**
     * Sent by getBatteryLevel two seconds after a connection, carrying the list of connected
     * devices.
     */
    public static final String ACTION_READ_BATTERY_LEVEL =
            "com.mswitch.btkey.ACTION_READ_BATTERY_LEVEL";

    /**
     * Set by a constructor or, failing that, by the first onReceive; getBLEDevice and
     * playTextToSpeachIfRequired use this field rather than a context argument.
     */
    private Context context;
    private ScanBLEFragment fragment;
    /**
     * Last GATT state this instance saw; only onReceive writes it.
     */
    private boolean mConnected = false;

    public BroadcastReceiver_BLE_GATT() {
    }

    public BroadcastReceiver_BLE_GATT(Context context) {
        this.context = context;
    }

    public BroadcastReceiver_BLE_GATT(Context context, ScanBLEFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Handles the GATT state broadcasts, updates the stored device state and forwards them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Declared in the manifest, this receiver is made with the no-argument constructor
        if (this.context == null) this.context = context;
        String action = intent.getAction();
        BluetoothDevice device = null;
        // -1 marks that the extras were absent, and the disconnect path returns early on it, so a
        // disconnect without extras changes no stored state.
        int connectionEstablishType = -1;
        // Defaults to 0 when the extra is missing, and is passed only on connect; the disconnect
        // call gives dbOperation no category.
        int switchCategory = 0;

        // Both extras must be present before any is read. If either is missing, device stays null,
        // dbOperation skips all database work, and broadcastSend still re-broadcasts.
        if (intent.hasExtra("operatedBLEDevice") && intent.hasExtra("connectionEstablishType")) {
            device = intent.getParcelableExtra("operatedBLEDevice");
            connectionEstablishType = intent.getIntExtra("connectionEstablishType", -1);
            if (intent.hasExtra("switchCategory")) {
                switchCategory = intent.getIntExtra("switchCategory", 0);
            }
        }

        if (BroadcastReceiver_BLE_GATT.ACTION_GATT_CONNECTED.equals(action)) {
            mConnected = true;
            LOG.toast(context.getApplicationContext(), context.getResources().getString(R.string.device_connected));
            // Database and preference updates run before the re-broadcast is sent.
            dbOperation(context, ACTION_BLE_GATT_CONNECTED, device, connectionEstablishType, switchCategory);
            broadcastSend(context, ACTION_BLE_GATT_CONNECTED, device, connectionEstablishType);
        } else if (BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED.equals(action)) {
            mConnected = false;
            LOG.toast(context.getApplicationContext(), context.getResources().getString(R.string.device_disconnected));
            dbOperation(context, ACTION_BLE_GATT_DISCONNECTED, device, connectionEstablishType);
            broadcastSend(context, ACTION_BLE_GATT_DISCONNECTED, device, connectionEstablishType);
        } else if (BroadcastReceiver_BLE_GATT.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            broadcastSend(context, ACTION_GET_SERVICE, device, connectionEstablishType);
        } else if (BroadcastReceiver_BLE_GATT.ACTION_DATA_AVAILABLE.equals(action)) {
            // Incoming data is not handled here
        }
    }

    /**
     * Re-broadcasts with the same two extras under the same keys; switchCategory is not forwarded.
     */
    private void broadcastSend(Context context, String action, BluetoothDevice device, int connectionEstablishType) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("operatedBLEDevice", device);
        intent.putExtra("connectionEstablishType", connectionEstablishType);
        context.sendBroadcast(intent);
    }

    /**
     * switchCategory is varargs so the disconnect call can omit it; the connect call from
     * onReceive always passes exactly one value.
     */
    private void dbOperation(Context context, String type, BluetoothDevice device, int connectionEstablishType, int... switchCategory) {
        int result = 0;

        if (type.equalsIgnoreCase(BroadcastReceiver_BLE_GATT.ACTION_BLE_GATT_CONNECTED) && device != null) {

            LOG.log(TAG, "Connected " + device.getAddress() + " " + device.getName());
            List<BLEDevice> bleDeviceListResult = DBReference.getDBReference(context).btOperationDAO().
                    findBLEDevicesWithMACAddress(device.getAddress());
            // For a known address only the status and last-connected time change, and the row is
            // read again so that category and lost flags come from storage rather than from the
            // intent.
            if (bleDeviceListResult != null && bleDeviceListResult.size() > 0) {
                DBReference.getDBReference(context).btOperationDAO().updateStatusTOConnect(BLEConstantUtils.ConnectionState.CONNECTED.getVal(), DateConversion.getCurrentDateTime(), device.getAddress());
                List<BLEDevice> storedDevices = getBLEDevice(device);
                // The re-read cannot be empty because the same address was just found; true/false
                // records "connected" with no disconnect alarm.
                categoryConnectionStateSave(context, storedDevices.get(0).getSwitchCategory(), true, false);
                playTextToSpeachIfRequired(storedDevices.get(0));
            } else {
                // An unknown address gets a new row inserted as connected; no speech is played for
                // a first connection.
                BLEDevice bleDevice = new BLEDevice();
                bleDevice.setBtAddress(device.getAddress());
                bleDevice.setBtName(device.getName());
                bleDevice.setConnectedStatus(BLEConstantUtils.ConnectionState.CONNECTED.getVal());
                bleDevice.setLastConnectedDateTime(DateConversion.getCurrentDateTime());
                if (switchCategory.length > 0) {
                    bleDevice.setSwitchCategory(switchCategory[0]);
                }
                DBReference.getDBReference(context).btOperationDAO().insertBLEDevices(bleDevice);
                //Set save device paired status in the SharedPreferences
                if (switchCategory.length > 0) {
                    categoryConnectionStateSave(context, switchCategory[0], true, false);
                }
            }
            // Runs on both connect paths and schedules a battery read for every connected device,
            // not only this one.
            getBatteryLevel(context);
        }


        if (type.equalsIgnoreCase(BroadcastReceiver_BLE_GATT.ACTION_BLE_GATT_DISCONNECTED) && device != null) {

            LOG.log(TAG, "Disconnected " + device.getAddress() + " " + device.getName() + " " + connectionEstablishType);
            // Type -1 means onReceive got no extras, so the stored state is left untouched.
            if (connectionEstablishType == -1) {
                return;
            }

            // Only NORMAL_DISCONNECT and FORCE_DISCONNECT change state; any other type only logs.
            if (connectionEstablishType == BLEConstantUtils.ConnectionEstablishType.NORMAL_DISCONNECT.getVal()) {
                // Moves the row to SAVED. result is the count of rows updated, so 0 means the
                // address was never stored and nothing else happens.
                result = DBReference.getDBReference(context).btOperationDAO().updateStatusTODisconnect(BLEConstantUtils.ConnectionState.SAVED.getVal(),
                        DateConversion.getCurrentDateTime(), device.getAddress());
                LOG.log(TAG, "result = " + result);
                if (result > 0) {
                    List<BLEDevice> storedDevices = getBLEDevice(device);
                    // false/true means not connected and the disconnect alarm should show. The
                    // record passed to speech is now SAVED, so a non-kids device starts nothing,
                    // while a kids device still gets KidsTextToSpeechService with the SAVED
                    // status.
                    categoryConnectionStateSave(context, storedDevices.get(0).getSwitchCategory(), false, true);
                    playTextToSpeachIfRequired(storedDevices.get(0));
                }
            } else if (connectionEstablishType == BLEConstantUtils.ConnectionEstablishType.FORCE_DISCONNECT.getVal()) {
                List<BLEDevice> storedDevices = getBLEDevice(device);
                // already forgotten: ScanBLEFragment registers this receiver besides the manifest's
                if (storedDevices.isEmpty()) return;
                // Location log rows for the address go first, then the device row; the category
                // was read beforehand because the row no longer exists afterwards.
                DBReference.getDBReference(context).btOperationDAO().removeBTLocationLogfrmDB(device.getAddress());
                DBReference.getDBReference(context).btOperationDAO().removeBLEfrmDB(device.getAddress());
                // false/false means neither the connected status nor the disconnect alarm is shown
                // for a forgotten device.
                categoryConnectionStateSave(context, storedDevices.get(0).getSwitchCategory(), false, false);
            }
        }
    }

    /**
     * Queries by MAC address using the field context; the result may be an empty list.
     */
    private List<BLEDevice> getBLEDevice(BluetoothDevice device) {
        return DBReference.getDBReference(context).btOperationDAO().
                findBLEDevicesWithMACAddress(device.getAddress());
    }

    /**
     * Writes the per-category show flags to the shared preferences file, then always sends
     * ACTION_CONNECTION_STATUS_CHANGE. For a category matching neither BT_SWITCH nor KIDS_SWITCH,
     * no flag is written and no alarm decision runs, but the broadcast is still sent.
     */
    public void categoryConnectionStateSave(Context context, int category, boolean isConnection, boolean showDisconnectedAlerm) {
        SharedPreferences.Editor myPrefs = context.getApplicationContext().getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE).edit();
        if (category == BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()) {
            myPrefs.putBoolean("btswitchConnectedStatusNeedToShow", isConnection);
            myPrefs.putBoolean("btswitchDisconnectedAlermNeedToShow", showDisconnectedAlerm);
            // commit writes synchronously, so the flags are stored before TriggerAlarmSound is
            // built and asked to decide.
            myPrefs.commit();
            if (!showDisconnectedAlerm) {
                TriggerAlarmSound triggerAlarmSound=new TriggerAlarmSound(context);
                triggerAlarmSound.decideAlarmSound();
            }else {
                TriggerAlarmSound triggerAlarmSound=new TriggerAlarmSound(context);
                triggerAlarmSound.decideAlarmSound();
            }
        } else if (category == BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal()) {
            myPrefs.putBoolean("kidsswitchConnectedStatusNeedToShow", isConnection);
            myPrefs.putBoolean("kidsswitchDisconnectedAlermNeedToShow", showDisconnectedAlerm);
            // Same ordering as the BT_SWITCH branch: flags are committed before the alarm
            // decision.
            myPrefs.commit();
            if (!showDisconnectedAlerm) {
                TriggerAlarmSound triggerAlarmSound=new TriggerAlarmSound(context);
                triggerAlarmSound.decideAlarmSound();
            }else {
                TriggerAlarmSound triggerAlarmSound=new TriggerAlarmSound(context);
                triggerAlarmSound.decideAlarmSound();
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.mswitch.btkey.ACTION_CONNECTION_STATUS_CHANGE");
        context.sendBroadcast(intent);
    }


    private void playTextToSpeachIfRequired(BLEDevice connectedDevice) {

        // Kids devices always get KidsTextToSpeechService with the stored status, on connect and
        // on normal disconnect alike.
        if (connectedDevice.getSwitchCategory() == BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal()) {
            Intent play = new Intent(context, KidsTextToSpeechService.class);
            play.putExtra("para_bt_name", connectedDevice.getBtName());
            play.putExtra("para_connection_status", connectedDevice.getConnectedStatus());
            context.startService(play);
        } else {

            // Other devices speak only when connected and flagged as locally or globally lost; for
            // example, a connected device with neither lost flag starts nothing.
            if (connectedDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.CONNECTED.getVal() && (connectedDevice.getLocalLostType() == BLEConstantUtils.LostStatus.ADDED_TO_LOCAL_LOST.getVal()
                    || connectedDevice.getGlobalLostType() == BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal())) {
                Intent play = new Intent(context, PlayTextToSpeechService.class);
                play.putExtra("para_bt_name", connectedDevice.getBtName());
                context.startService(play);
            }
        }

    }

    /**
     * Looks up all connected devices from storage; with none, nothing is scheduled.
     */
    private void getBatteryLevel(Context context) {
        List<BLEDevice> connectedBLEList = new BatteryRelatedDBOperation(context).getAllConnectedBLEDevices();
        if (connectedBLEList != null && connectedBLEList.size() > 0) {
            // The no-argument Handler binds to the calling thread's Looper, here the thread
            // running onReceive, and the task fires after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //get battery level after 2 sec
                    Intent intent = new Intent();
                    intent.setAction(ACTION_READ_BATTERY_LEVEL);
                    // The cast needs the stored list to be an ArrayList at runtime; otherwise a
                    // ClassCastException is thrown when the delayed task runs.
                    intent.putExtra("connectedDeviceList", (ArrayList<BLEDevice>) connectedBLEList);
                    if (context != null) {
                        context.sendBroadcast(intent);
                    }

                }
            }, 2000);
        }

    }
}
