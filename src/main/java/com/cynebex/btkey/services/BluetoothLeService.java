/*
 * Keeps one GATT connection per key address in mGatts and funnels every event through a
 * main-looper Handler, so the maps, the tracked set and the press counter are only touched on one
 * thread. onStartCommand calls connect, which opens a connection that reports to gattCallback.
 * Each callback first checks that its gatt is still the one stored for that address, and drops the
 * event if not. Requests arrive through requestReceiver, registered in onCreate and unregistered
 * in onDestroy, and act on the stored gatts. The distance loop runs on the Handler while mTracked
 * has entries, and a delayed runnable turns counted key presses into a press id.
 */
package com.cynebex.btkey.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.cynebex.btkey.broadcasts.BroadcastReceiver_BLE_GATT;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.common.BatteryRelatedDBOperation;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The GATT side of the BLE keys. It connects to the key it is started with ("operatedBLEDevice",
 * a BLEDevice, or "para_bt_address" and "para_bt_name"); started without one (boot, MJobScheduler,
 * a sticky restart) it reconnects every key the database holds as connected or saved.
 * <p>
 * Each connection change goes out as ACTION_GATT_CONNECTED / _DISCONNECTED / _SERVICES_DISCOVERED
 * with "operatedBLEDevice" (the BluetoothDevice), "connectionEstablishType" and "switchCategory";
 * BroadcastReceiver_BLE_GATT (declared in the manifest) turns them into database rows and alarms.
 * A key that goes out of range is a NORMAL_DISCONNECT and is waited for until it comes back; a key
 * closed by ACTION_CLOSE_CONNECTION is a FORCE_DISCONNECT and is let go. The screens' requests
 * (close, immediate alert, track, stop track, battery level) arrive as broadcasts. MJobScheduler's
 * periodic restarts also log the position of the connected keys (ConnectedDeviceLocationStoreService),
 * which LocationActivity shows, and of the last connected key (DeviceLocationStoreService), which
 * BtKeyLocationActivity shows.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = BluetoothLeService.class.getSimpleName();

    /** Standard Immediate Alert service and its Alert Level: 0 no alert, 2 high alert. */
    public static final UUID IMMEDIATE_ALERT_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    /**
     * Written as a single byte by writeAlertLevel.
     */
    public static final UUID ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    /** Standard Battery service and its Battery Level (0-100). */
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * Read only on request; onCharacteristicRead stores the first byte, taken unsigned.
     */
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /** The key's button: a notification for each press. */
    public static final UUID KEY_PRESS_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * Notifications on this characteristic are enabled after discovery; onCharacteristicChanged
     * ignores every other characteristic.
     */
    public static final UUID KEY_PRESS = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor that enableKeyPress writes ENABLE_NOTIFICATION_VALUE to, so the key itself starts
     * sending notifications; setCharacteristicNotification alone only turns on local delivery.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte NO_ALERT = 0;
    private static final byte HIGH_ALERT = 2;
    /** RSSI limits of the near and intermediate distances; weaker is far. */
    private static final int RSSI_NEAR = -60;
    /**
     * Both tests are strict: -55 is near, -60 and -70 are intermediate, and -80 and below are far.
     */
    private static final int RSSI_INTERMEDIATE = -80;
    /**
     * Milliseconds between rounds of RSSI reads while any key is tracked.
     */
    private static final long RSSI_READ_PERIOD = 1000;
    /**
     * Cap on the press id: a burst of ten or more presses still gives id 9.
     */
    private static final int MAX_PRESSES = 9;
    /**
     * On API 26 and up the channel is created on every start, before the builder uses it.
     */
    private static final String CHANNEL_ID = "btkey_service";

    /** Open GATT connections by key address, and the category each key was paired as. */
    private final HashMap<String, BluetoothGatt> mGatts = new HashMap<>();
    /**
     * Entries are added by connect and not removed by closeConnection, so broadcastUpdate still
     * finds a closed key's category; an address never passed to connect reports 0.
     */
    private final HashMap<String, Integer> mCategories = new HashMap<>();
    /** Keys whose distance is being reported. */
    private final HashSet<String> mTracked = new HashSet<>();
    /**
     * Every GATT callback, the RSSI loop and the press timer run through this handler; onDestroy
     * clears all of its pending posts.
     */
    private Handler mHandler;
    /**
     * Holds the last connected key ("bt_address", "bt_name") and "is_immediate_alert_enable".
     */
    private SharedPreferences mSharedPreferences;
    /**
     * One burst counter is shared by all keys: presses from two keys inside one burst add up, and
     * pressesDone uses whichever key pressed last.
     */
    private BluetoothDevice mPressedDevice;
    private int mPresses = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; callers reach the service only through start intents and
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The main looper is the thread onReceive and onStartCommand also run on, which keeps all
        // shared state on one thread.
        mHandler = new Handler(Looper.getMainLooper());
        mSharedPreferences = getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter(BroadcastReceiver_BLE_GATT.ACTION_CLOSE_CONNECTION);
        intentFilter.addAction(BroadcastReceiver_BLE_GATT.ACTION_IMMEDIATE_ALERT);
        intentFilter.addAction(BroadcastReceiver_BLE_GATT.ACTION_TRACK_DISTANCE);
        intentFilter.addAction(BroadcastReceiver_BLE_GATT.ACTION_STOP_TRACK_DISTANCE);
        intentFilter.addAction(BroadcastReceiver_BLE_GATT.ACTION_READ_BATTERY_LEVEL);
        // From API 33 a runtime receiver must state whether it is exported; not exported, it only
        // gets broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(requestReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(requestReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs first on every start, including a sticky restart with a null intent, so the
        // foreground call is made whichever branch follows.
        startForegroundNotification();
        if (intent != null && intent.hasExtra("operatedBLEDevice")) {
            // The BLEDevice supplies the category used for this key's presses; autoConnect false
            // asks for a direct connection now.
            BLEDevice bleDevice = (BLEDevice) intent.getSerializableExtra("operatedBLEDevice");
            connect(bleDevice.getBtAddress(), bleDevice.getSwitchCategory(), false);
        } else if (intent != null && intent.hasExtra("para_bt_address")
                && !"NA".equals(intent.getStringExtra("para_bt_address"))) {
            // An address without a BLEDevice gets category 0; the value "NA" counts as no address
            // and falls through to the reconnect branch.
            connect(intent.getStringExtra("para_bt_address"), 0, false);
        } else {
            // Boot (ACTION_BOOT), job or sticky restart: log where the connected keys are, and
            // wait for every known key to come in range
            startService(new Intent(this, ConnectedDeviceLocationStoreService.class));
            // and where the last connected key ("bt_address") is, for BtKeyLocationActivity
            startService(new Intent(this, DeviceLocationStoreService.class));
            // Each stored key is checked; only CONNECTED or SAVED ones are reconnected, with
            // autoConnect true so Android waits for each key to come in range.
            List<BLEDevice> bleDevices = DBReference.getDBReference(this).btOperationDAO().getAllBLEDevices();
            for (BLEDevice bleDevice : bleDevices) {
                if (bleDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.CONNECTED.getVal()
                        || bleDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.SAVED.getVal()) {
                    // connect skips addresses already in mGatts, so repeated restarts never open a
                    // second connection to one key.
                    connect(bleDevice.getBtAddress(), bleDevice.getSwitchCategory(), true);
                }
            }
        }
        // If the process is killed, the service is restarted with a null intent, which takes the
        // reconnect branch.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(requestReceiver);
        // Drops the queued RSSI round, the press timer and any GATT events not yet handled.
        mHandler.removeCallbacksAndMessages(null);
        for (BluetoothGatt gatt : mGatts.values()) {
            // The map is cleared after closing, so a later start connects afresh.
            gatt.close();
        }
        mGatts.clear();
    }

    /**
     * startForegroundService callers (the scan screen, MJobScheduler, BootReceiver) need this
     * within seconds of the start.
     */
    private void startForegroundNotification() {
        // Tapping the notification opens KeyCutActivity in a new task.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, KeyCutActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.ble_service_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.ble_service_running)).setContentIntent(contentIntent)
                .setAutoCancel(false).setOngoing(true);
        // A fixed id from the hash of the channel name, so each start updates the same
        // notification instead of adding one.
        startForeground(getString(R.string.ble_service_channel).hashCode(), builder.build());
    }

    /**
     * Returns with no effect for a null address, a missing adapter or an address already in
     * mGatts. The category is stored before connecting, so broadcastUpdate can attach it to the
     * first event.
     */
    private void connect(String address, int switchCategory, boolean autoConnect) {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (address == null || bluetoothAdapter == null || mGatts.containsKey(address)) {
            return;
        }
        LOG.log(TAG, "Connect " + address + " autoConnect " + autoConnect);
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        mCategories.put(address, switchCategory);
        // connectGatt returns at once; the outcome arrives later in onConnectionStateChange.
        mGatts.put(address, device.connectGatt(this, autoConnect, gattCallback));
    }

    /**
     * The user closed the connection (forgot the key). No address means every key.
     */
    private void closeConnection(String address) {
        // The addresses are copied first because the loop removes entries from mGatts, which would
        // break iteration over keySet itself.
        List<String> addresses = new ArrayList<>();
        if (address != null) {
            addresses.add(address);
        } else {
            addresses.addAll(mGatts.keySet());
        }
        for (String btAddress : addresses) {
            mTracked.remove(btAddress);
            // Removed first, so the callbacks of this gatt are no longer reported
            BluetoothGatt gatt = mGatts.remove(btAddress);
            BluetoothDevice device;
            if (gatt != null) {
                device = gatt.getDevice();
                gatt.disconnect();
                gatt.close();
            } else {
                // A key with no open gatt is still reported as force-disconnected, using a device
                // object built from its address.
                BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                if (bluetoothAdapter == null) {
                    continue;
                }
                device = bluetoothAdapter.getRemoteDevice(btAddress);
            }
            broadcastUpdate(BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED, device,
                    BLEConstantUtils.ConnectionEstablishType.FORCE_DISCONNECT.getVal());
            broadcastConnectionStatus(BluetoothProfile.STATE_DISCONNECTED);
        }
        // Closing the only key stops the service, which then runs onDestroy; closing one of two
        // keeps it running.
        if (mGatts.isEmpty()) {
            stopSelf();
        }
    }

    private void broadcastUpdate(String action, BluetoothDevice device, int connectionEstablishType) {
        Intent intent = new Intent(action);
        // The package restriction keeps the broadcast inside the app and makes it explicit enough
        // for the manifest receiver to get on API 26 and up.
        intent.setPackage(getPackageName());
        intent.putExtra("operatedBLEDevice", device);
        intent.putExtra("connectionEstablishType", connectionEstablishType);
        Integer switchCategory = mCategories.get(device.getAddress());
        // Category 0 when the address was never passed to connect.
        intent.putExtra("switchCategory", switchCategory == null ? 0 : switchCategory);
        sendBroadcast(intent);
    }

    /** For the single-key screens (ScanBLEFragment): BluetoothProfile.STATE_CONNECTED or _DISCONNECTED. */
    private void broadcastConnectionStatus(int connectionStatus) {
        Intent intent = new Intent(BroadcastReceiver_BLE_GATT.ACTION_CONNECTION_STATUS);
        intent.setPackage(getPackageName());
        intent.putExtra("para_connection_status", connectionStatus);
        sendBroadcast(intent);
    }

    /** The gatts a request names by "para_bt_address", or all of them when it names none. */
    private List<BluetoothGatt> requestedGatts(Intent intent) {
        // An address with no open gatt gives an empty list, so the request does nothing for that
        // key.
        List<BluetoothGatt> gatts = new ArrayList<>();
        String address = intent.getStringExtra("para_bt_address");
        if (address == null) {
            gatts.addAll(mGatts.values());
        } else if (mGatts.containsKey(address)) {
            gatts.add(mGatts.get(address));
        }
        return gatts;
    }

    /**
     * true writes HIGH_ALERT (2), false writes NO_ALERT (0); a key without the Immediate Alert
     * service is only logged.
     */
    private void writeAlertLevel(BluetoothGatt gatt, boolean alert) {
        BluetoothGattService alertService = gatt.getService(IMMEDIATE_ALERT_SERVICE);
        if (alertService == null || alertService.getCharacteristic(ALERT_LEVEL) == null) {
            LOG.log(TAG, "No immediate alert on " + gatt.getDevice().getAddress());
            return;
        }
        BluetoothGattCharacteristic alertLevel = alertService.getCharacteristic(ALERT_LEVEL);
        alertLevel.setValue(new byte[]{alert ? HIGH_ALERT : NO_ALERT});
        // The write asks the key for no acknowledgement.
        alertLevel.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gatt.writeCharacteristic(alertLevel);
    }

    /**
     * The value comes back in onCharacteristicRead; a key without the Battery service is skipped
     * with no log.
     */
    private void readBatteryLevel(BluetoothGatt gatt) {
        BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE);
        if (batteryService != null && batteryService.getCharacteristic(BATTERY_LEVEL) != null) {
            gatt.readCharacteristic(batteryService.getCharacteristic(BATTERY_LEVEL));
        }
    }

    private void enableKeyPress(BluetoothGatt gatt) {
        BluetoothGattService keyService = gatt.getService(KEY_PRESS_SERVICE);
        if (keyService == null || keyService.getCharacteristic(KEY_PRESS) == null) {
            return;
        }
        BluetoothGattCharacteristic keyPress = keyService.getCharacteristic(KEY_PRESS);
        gatt.setCharacteristicNotification(keyPress, true);
        BluetoothGattDescriptor config = keyPress.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (config != null) {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Written only when the key has the descriptor; without it notifications stay
            // local-only.
            gatt.writeDescriptor(config);
        }
    }

    /**
     * Each round asks every tracked key for its RSSI, and the results come back through
     * onReadRemoteRssi.
     */
    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            for (String address : mTracked) {
                BluetoothGatt gatt = mGatts.get(address);
                if (gatt != null) {
                    gatt.readRemoteRssi();
                }
            }
            // The loop re-posts itself only while a key is tracked, so after the last stop request
            // or disconnect it ends within one more round.
            if (!mTracked.isEmpty()) {
                mHandler.postDelayed(this, RSSI_READ_PERIOD);
            }
        }
    };

    /** The matching string is what TrackMyMswitchActivity compares against. */
    private String distanceOf(int rssi) {
        if (rssi > RSSI_NEAR) {
            return getString(R.string.near);
        } else if (rssi > RSSI_INTERMEDIATE) {
            return getString(R.string.intermediate);
        }
        return getString(R.string.far);
    }

    /**
     * Presses that follow each other within delayTime() make one press id "1".."9", run for the
     * category the key was paired as.
     */
    private final Runnable pressesDone = new Runnable() {
        @Override
        public void run() {
            // Three presses in a burst give id "3"; twelve give "9". The count is reset here so
            // the next press starts a new burst.
            String id = String.valueOf(Math.min(mPresses, MAX_PRESSES));
            mPresses = 0;
            LOG.log(TAG, "Key press " + id + " on " + mPressedDevice.getAddress());
            // A key found in the database is passed along with the id; an unknown key sends only
            // the id.
            if (DBReference.getDBReference(BluetoothLeService.this).btOperationDAO()
                    .findBLEDevicesWithMACAddress(mPressedDevice.getAddress()).size() > 0) {
                KeyCutApplication.checkSetting(mPressedDevice, id);
            } else {
                KeyCutApplication.checkSetting(id);
            }
        }
    };

    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastReceiver_BLE_GATT.ACTION_CLOSE_CONNECTION.equals(action)) {
                closeConnection(intent.getStringExtra("para_bt_address"));
            } else if (BroadcastReceiver_BLE_GATT.ACTION_IMMEDIATE_ALERT.equals(action)) {
                // A missing extra counts as false, which writes NO_ALERT.
                boolean alert = intent.getBooleanExtra("para_immediate_alert", false);
                for (BluetoothGatt gatt : requestedGatts(intent)) {
                    writeAlertLevel(gatt, alert);
                }
                // The find button sends this value and shows "stop find" for it, so the next
                // press sends the opposite
                mSharedPreferences.edit().putBoolean("is_immediate_alert_enable", !alert).commit();
            } else if (BroadcastReceiver_BLE_GATT.ACTION_TRACK_DISTANCE.equals(action)) {
                // The loop is posted only when tracking goes from no keys to some keys, so
                // repeated track requests never start parallel loops; removeCallbacks first drops
                // any round still queued.
                boolean wasTracking = !mTracked.isEmpty();
                for (BluetoothGatt gatt : requestedGatts(intent)) {
                    mTracked.add(gatt.getDevice().getAddress());
                }
                if (!wasTracking && !mTracked.isEmpty()) {
                    mHandler.removeCallbacks(readRssi);
                    mHandler.post(readRssi);
                }
            } else if (BroadcastReceiver_BLE_GATT.ACTION_STOP_TRACK_DISTANCE.equals(action)) {
                // readRssi ends by itself once the set is empty, and readings already in flight
                // are dropped in onReadRemoteRssi.
                for (BluetoothGatt gatt : requestedGatts(intent)) {
                    mTracked.remove(gatt.getDevice().getAddress());
                }
            } else if (BroadcastReceiver_BLE_GATT.ACTION_READ_BATTERY_LEVEL.equals(action)) {
                // Keys come from the BLEDevice list, not from "para_bt_address"; keys with no open
                // gatt are skipped.
                ArrayList<BLEDevice> connectedDeviceList = (ArrayList<BLEDevice>) intent.getSerializableExtra("connectedDeviceList");
                if (connectedDeviceList != null) {
                    for (BLEDevice bleDevice : connectedDeviceList) {
                        BluetoothGatt gatt = mGatts.get(bleDevice.getBtAddress());
                        if (gatt != null) {
                            readBatteryLevel(gatt);
                        }
                    }
                }
            }
        }
    };

    /**
     * GATT calls back on a binder thread; every callback is handled on the main thread, where the
     * requests are handled too.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice device = gatt.getDevice();
                    // A gatt closed by closeConnection, or replaced after a disconnect, is no
                    // longer the stored one, so its late events are ignored.
                    if (mGatts.get(device.getAddress()) != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LOG.log(TAG, "Connected " + device.getAddress());
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // Overwritten on every connection, so with several keys it holds whichever
                        // connected last.
                        editor.putString("bt_address", device.getAddress());
                        editor.putString("bt_name", device.getName());
                        editor.commit();
                        // Connection and discovery events carry -1 as the establish type.
                        broadcastUpdate(BroadcastReceiver_BLE_GATT.ACTION_GATT_CONNECTED, device, -1);
                        broadcastConnectionStatus(BluetoothProfile.STATE_CONNECTED);
                        // getService returns nothing until discovery finishes, so alerts, battery
                        // reads and key presses only work after onServicesDiscovered.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Out of range or switched off: report it, then wait for the key to return
                        LOG.log(TAG, "Disconnected " + device.getAddress());
                        // A lost key stops being tracked; tracking must be requested again after
                        // it returns.
                        mTracked.remove(device.getAddress());
                        broadcastUpdate(BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED, device,
                                BLEConstantUtils.ConnectionEstablishType.NORMAL_DISCONNECT.getVal());
                        broadcastConnectionStatus(BluetoothProfile.STATE_DISCONNECTED);
                        gatt.close();
                        // The new autoConnect gatt replaces the closed one under the same address,
                        // so the key stays in mGatts and connect ignores it while it is away.
                        mGatts.put(device.getAddress(), device.connectGatt(BluetoothLeService.this, true, gattCallback));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGatts.get(gatt.getDevice().getAddress()) != gatt) {
                        return;
                    }
                    broadcastUpdate(BroadcastReceiver_BLE_GATT.ACTION_GATT_SERVICES_DISCOVERED, gatt.getDevice(), -1);
                    // Each reconnect uses a new gatt, so notifications are enabled again on every
                    // discovery.
                    enableKeyPress(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // The value is taken on the callback thread, before the Handler post.
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS && BATTERY_LEVEL.equals(characteristic.getUuid())
                            && value != null && value.length > 0) {
                        // The byte is masked to 0-255: 0x5A gives 90.
                        new BatteryRelatedDBOperation(BluetoothLeService.this)
                                .updateBatterLevel(value[0] & 0xFF, gatt.getDevice().getAddress());
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Filtered before posting: only KEY_PRESS notifications count as presses.
            if (!KEY_PRESS.equals(characteristic.getUuid())) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPressedDevice = gatt.getDevice();
                    mPresses++;
                    // Each press restarts the timer, so pressesDone runs once, delayTime() after
                    // the last press of a burst.
                    mHandler.removeCallbacks(pressesDone);
                    mHandler.postDelayed(pressesDone, KeyCutApplication.getPrefs().delayTime());
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Failed reads, and readings for keys that are no longer tracked, send
                    // nothing.
                    if (status != BluetoothGatt.GATT_SUCCESS || !mTracked.contains(gatt.getDevice().getAddress())) {
                        return;
                    }
                    Intent intent = new Intent(BroadcastReceiver_BLE_GATT.ACTION_DISTANCE_VALUE);
                    intent.setPackage(getPackageName());
                    intent.putExtra("para_distance", distanceOf(rssi));
                    // The address lets a screen tell which key a reading belongs to when several
                    // are tracked.
                    intent.putExtra("para_bt_address", gatt.getDevice().getAddress());
                    sendBroadcast(intent);
                }
            });
        }
    };
}
