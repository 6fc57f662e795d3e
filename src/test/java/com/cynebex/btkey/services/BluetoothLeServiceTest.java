/*
 * Tests BluetoothLeService together with BroadcastReceiver_BLE_GATT, which is registered from the
 * manifest. Each test pairs a simulated key as a new BT switch by starting the service with a
 * BLEDevice extra. It can add GATT services to the link before simulating the connection. A
 * receiver registered in setUp collects the connected, disconnected and distance broadcasts in
 * order, and row() reads the key's database row. Separate tests check saving on connect,
 * reconnecting and ringing when out of range, forgetting on close, battery reads, alerts and
 * distance tracking.
 */
package com.cynebex.btkey.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cynebex.btkey.broadcasts.BroadcastReceiver_BLE_GATT;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.keycut.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairing a key: the scan screen's start of BluetoothLeService, the GATT link on Robolectric's
 * Bluetooth shadows, and BroadcastReceiver_BLE_GATT (from the manifest) keeping the key's row.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Application app;
    private BluetoothDevice device;
    /**
     * Filled by the receiver registered in setUp, in arrival order, so the last element is the
     * most recent broadcast.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        // The app keeps one database for its process; here each test is a new process
        DBReference.appDatabase = null;
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Keys");
        IntentFilter filter = new IntentFilter(BroadcastReceiver_BLE_GATT.ACTION_BLE_GATT_CONNECTED);
        filter.addAction(BroadcastReceiver_BLE_GATT.ACTION_BLE_GATT_DISCONNECTED);
        filter.addAction(BroadcastReceiver_BLE_GATT.ACTION_DISTANCE_VALUE);
        // This dynamically registered receiver only records intents; the app's own handling comes
        // from its manifest receiver.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void dropDatabase() {
        DBReference.appDatabase = null;
    }

    /** Starts the service as ScanBLEFragmentThreeStatus.initConnection does, for a new BT switch. */
    private BluetoothGatt pairAsBtSwitch(BluetoothGattService... services) {
        // A NEW_DEVICE row with the BT_SWITCH category is the extra the service gets when a new
        // key is chosen as a BT switch.
        BLEDevice newKey = new BLEDevice();
        newKey.setBtAddress(ADDRESS);
        newKey.setBtName("Keys");
        newKey.setConnectedStatus(BLEConstantUtils.ConnectionState.NEW_DEVICE.getVal());
        newKey.setSwitchCategory(BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal());
        Intent start = new Intent(app, BluetoothLeService.class).putExtra("operatedBLEDevice", newKey);
        // Robolectric only records startService, so the service is built, created and sent one
        // start command directly.
        Robolectric.buildService(BluetoothLeService.class, start).create().startCommand(0, 1);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Services go into the GATT shadow before the connection change, so they can be found once
        // the link is up.
        for (BluetoothGattService service : services) {
            ((ShadowBluetoothGatt) org.robolectric.shadow.api.Shadow.extract(gatt)).addDiscoverableService(service);
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Idling the main looper delivers the resulting broadcasts to both the manifest receiver
        // and the test receiver.
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    private BLEDevice row() {
        List<BLEDevice> rows = DBReference.getDBReference(app).btOperationDAO().findBLEDevicesWithMACAddress(ADDRESS);
        // Returns null when the key has no row, which is how a forgotten key is detected.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static BluetoothGattService service(java.util.UUID service, java.util.UUID characteristic, int properties) {
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(characteristic, properties, BluetoothGattCharacteristic.PERMISSION_READ));
        return gattService;
    }

    @Test
    public void connectedKeyIsSavedWithItsCategoryAndAnnounced() {
        pairAsBtSwitch();

        BLEDevice saved = row();
        assertEquals("Keys", saved.getBtName());
        assertEquals(BLEConstantUtils.ConnectionState.CONNECTED.getVal(), saved.getConnectedStatus());
        assertEquals(BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal(), saved.getSwitchCategory());
        // The first collected broadcast must be the connection announcement, carrying the device
        // under "operatedBLEDevice".
        Intent connected = received.get(0);
        assertEquals(BroadcastReceiver_BLE_GATT.ACTION_BLE_GATT_CONNECTED, connected.getAction());
        assertEquals(ADDRESS, ((BluetoothDevice) connected.getParcelableExtra("operatedBLEDevice")).getAddress());
    }

    @Test
    public void keyOutOfRangeStaysSavedRingsAndIsWaitedFor() {
        pairAsBtSwitch();
        // The same link reports a disconnect; the key's row must stay in the database and fall
        // back to SAVED.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BLEConstantUtils.ConnectionState.SAVED.getVal(), row().getConnectedStatus());
        assertTrue(app.getSharedPreferences("com.cynebex.keycut", 0).getBoolean("btswitchDisconnectedAlermNeedToShow", false));
        // Service building here does not go through startService, so the next queued start is
        // expected to be the warning sound service.
        assertEquals(PlayBTSwitchWarningSoundServices.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // a second link, waiting for the key to come back in range
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void closedKeyIsForgotten() {
        pairAsBtSwitch();
        // Closing by address must delete the row and announce a disconnect of the FORCE_DISCONNECT
        // type.
        app.sendBroadcast(new Intent(BroadcastReceiver_BLE_GATT.ACTION_CLOSE_CONNECTION)
                .setPackage(app.getPackageName()).putExtra("para_bt_address", ADDRESS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, row());
        Intent disconnected = received.get(received.size() - 1);
        assertEquals(BroadcastReceiver_BLE_GATT.ACTION_BLE_GATT_DISCONNECTED, disconnected.getAction());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(BLEConstantUtils.ConnectionEstablishType.FORCE_DISCONNECT.getVal(),
                disconnected.getIntExtra("connectionEstablishType", -1));
    }

    @Test
    public void batteryLevelIsReadIntoTheKeysRow() {
        BluetoothGattService battery = service(BluetoothLeService.BATTERY_SERVICE, BluetoothLeService.BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ);
        battery.getCharacteristic(BluetoothLeService.BATTERY_LEVEL).setValue(new byte[]{42});
        pairAsBtSwitch(battery);

        ArrayList<BLEDevice> connected = new ArrayList<>();
        connected.add(row());
        // The list of connected rows is sent as a Serializable extra; the battery byte of 42 set
        // on the characteristic should end up in the row.
        app.sendBroadcast(new Intent(BroadcastReceiver_BLE_GATT.ACTION_READ_BATTERY_LEVEL)
                .setPackage(app.getPackageName()).putExtra("connectedDeviceList", connected));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42, row().getBatteryLevel());
    }

    @Test
    public void trackedKeyRingsAndReportsNearIntermediateFar() {
        BluetoothGatt gatt = pairAsBtSwitch(service(BluetoothLeService.IMMEDIATE_ALERT_SERVICE, BluetoothLeService.ALERT_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        ShadowBluetoothGatt shadowGatt = org.robolectric.shadow.api.Shadow.extract(gatt);
        // An immediate alert for this address should write the single byte 2 to the alert level
        // characteristic.
        app.sendBroadcast(new Intent(BroadcastReceiver_BLE_GATT.ACTION_IMMEDIATE_ALERT).setPackage(app.getPackageName())
                .putExtra("para_immediate_alert", true).putExtra("para_bt_address", ADDRESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{2}, shadowGatt.getLatestWrittenBytes());

        String[] expected = {app.getString(R.string.near), app.getString(R.string.intermediate), app.getString(R.string.far)};
        // Paired with expected by index: -50 is expected to read as near, -70 as intermediate and
        // -90 as far.
        int[] rssi = {-50, -70, -90};
        app.sendBroadcast(new Intent(BroadcastReceiver_BLE_GATT.ACTION_TRACK_DISTANCE).setPackage(app.getPackageName())
                .putExtra("para_bt_address", ADDRESS));
        for (int i = 0; i < rssi.length; i++) {
            shadowGatt.setRssi(rssi[i]);
            // Each step advances one second, so tracking reads the new RSSI and broadcasts a
            // distance before the last received intent is checked.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Intent distance = received.get(received.size() - 1);
            assertEquals(BroadcastReceiver_BLE_GATT.ACTION_DISTANCE_VALUE, distance.getAction());
            assertEquals(expected[i], distance.getStringExtra("para_distance"));
        }
    }
}
