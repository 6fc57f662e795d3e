/*
 * Exercises the key-finding screens end to end. Keys are either inserted through DBReference's
 * btOperationDAO or connected through BluetoothLeService and Robolectric's GATT shadow. The
 * KeyCutActivity drawer then opens the track or misplaced list, and started intents are followed
 * into TrackMyMswitchActivity, LocationActivity or BtKeyLocationActivity. Positions come from
 * fix(), which feeds the location manager shadow before a location-store service runs, and
 * markers() reads back what the map fragment holds. The static database reference is cleared
 * before and after each test, so no test sees another's rows, and BT is the active category
 * throughout.
 */
package com.cynebex.btkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynebex.btkey.broadcasts.BroadcastReceiver_BLE_GATT;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.services.BluetoothLeService;
import com.cynebex.btkey.services.ConnectedDeviceLocationStoreService;
import com.cynebex.btkey.services.DeviceLocationStoreService;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

/** Finding a key: tracking its distance, the lost lists, and the maps of where it was. */
@RunWith(RobolectricTestRunner.class)
public class FindKeyJobTest {
    /**
     * The address used by the single-key tests.
     */
    private static final String ADDRESS = "00:11:22:33:44:AA";
    /**
     * Numeric value of the BT category, written as the active category and given to each saved or
     * paired key.
     */
    private static final int BT = BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal();
    private Application app;
    private BluetoothAdapter adapter;

    @BeforeClass
    public static void server() {
        // Only obtains the shared server before any test runs; the returned instance is not kept.
        TestServer.get();
    }

    @Before
    public void setUp() {
        // The app keeps one database for its process; here each test is a new process
        DBReference.appDatabase = null;
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Set to BT before any activity or service reads the preferences.
        app.getSharedPreferences("com.cynebex.keycut", 0).edit().putInt("activeCategory", BT).commit();
        // Granted before any service or activity is started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void dropDatabase() {
        // Cleared again afterwards, so a later test class does not reuse this database.
        DBReference.appDatabase = null;
    }

    private void fix(double lat, double lng) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled first; simulateLocation then reports this fix through the
        // location manager.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(locations).simulateLocation(fix);
    }

    private void saveKey(String address, int category, int status) {
        BLEDevice key = new BLEDevice();
        key.setBtAddress(address);
        // substring(15) keeps the last two characters of a 17-character address, so one ending in
        // ":01" is named "Key 01".
        key.setBtName("Key " + address.substring(15));
        key.setConnectedStatus(status);
        key.setSwitchCategory(category);
        // Written straight to the database without pairing, so the key is listed with whatever
        // status is given.
        DBReference.getDBReference(app).btOperationDAO().insertBLEDevices(key);
    }

    private KeyCutActivity openDrawerRow(int id) {
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        // Scans every drawer entry and clicks each one whose id matches; the click position is i +
        // 1, one past the adapter index, with the matching id passed along.
        for (int i = 0; i < activity.getNavDrawerAdapter().getCount(); i++) {
            if (activity.getNavDrawerAdapter().getId(i) == id) activity.getDrawerList().performItemClick(null, i + 1, id);
        }
        // What the click starts is posted to the main looper, so idle() lets it run before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent startedActivity(Class<?> activity) {
        Intent last = null;
        // Drains the whole queue of started intents and keeps the last one for the class; intents
        // of other classes are consumed too, so a later call finds none of them.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) last = i;
        }
        return last;
    }

    private static RecyclerView laidOut(View list) {
        // measure(0, 0) passes unspecified specs, and the layout to 480 by 1600 makes the
        // RecyclerView bind rows so getChildAt returns them; it must be repeated after the adapter
        // changes.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return (RecyclerView) list;
    }

    private static List<MarkerOptions> markers(FragmentActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0].getMarkers();
    }

    /** Drawer "track" with one BT key connected: the key rings and its distance is shown until it goes out of range. */
    @Test
    public void trackedKeyRingsAndShowsHowFarItIs() {
        BLEDevice pairing = new BLEDevice();
        pairing.setBtAddress(ADDRESS);
        pairing.setSwitchCategory(BT);
        // Starts the service with the key to pair, which opens a GATT connection to that device.
        Robolectric.buildService(BluetoothLeService.class, new Intent(app, BluetoothLeService.class).putExtra("operatedBLEDevice", pairing))
                .create().startCommand(0, 1);
        BluetoothDevice key = adapter.getRemoteDevice(ADDRESS);
        // The first GATT opened to the key; the bytes written to it and the RSSI it reports are
        // checked and set below.
        ShadowBluetoothGatt gatt = Shadow.extract(shadowOf(key).getBluetoothGatts().get(0));
        // The immediate-alert service with its alert-level characteristic is offered for
        // discovery, so there is something to write to after connecting.
        BluetoothGattService alert = new BluetoothGattService(BluetoothLeService.IMMEDIATE_ALERT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        alert.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.ALERT_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        gatt.addDiscoverableService(alert);
        // Reports the connection as up, then idle() lets the service handle it.
        shadowOf(key).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        openDrawerRow(14);
        // Row 14 starts TrackMyMswitchActivity for the one connected key, and startedActivity
        // picks that intent from the queue.
        TrackMyMswitchActivity track = Robolectric.buildActivity(TrackMyMswitchActivity.class, startedActivity(TrackMyMswitchActivity.class)).setup().get();
        // Opening the track screen writes the single byte 2 to the alert level; the value is
        // compared as it stands.
        assertArrayEquals(new byte[]{2}, gatt.getLatestWrittenBytes());
        TextView status = track.findViewById(R.id.txtv_status_text);
        // The looper is advanced 1.5 s after the first value and 1 s after each later one, so the
        // screen's readings have run before the text is checked: -50 gives near, -70 intermediate,
        // -95 far.
        gatt.setRssi(-50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(app.getString(R.string.near_msg), status.getText().toString());
        gatt.setRssi(-70);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.intermediate_msg), status.getText().toString());
        gatt.setRssi(-95);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.far_msg), status.getText().toString());

        // After a disconnect, the status text falls back to not connected.
        shadowOf(key).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.not_connected_msg), status.getText().toString());
    }

    /** Two BT keys connected (and a Kids one): the track list offers the two; a tap tracks the one tapped. */
    @Test
    public void trackListOffersTheConnectedKeysOfTheCategory() {
        int connected = BLEConstantUtils.ConnectionState.CONNECTED.getVal();
        // Two BT keys and one Kids key, all connected; only the two BT keys are offered.
        saveKey("00:11:22:33:44:01", BT, connected);
        saveKey("00:11:22:33:44:02", BT, connected);
        saveKey("00:11:22:33:44:03", BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal(), connected);
        KeyCutActivity activity = openDrawerRow(14);
        RecyclerView list = laidOut(activity.findViewById(R.id.recyl_bt_track_list));
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping the second row tracks the second saved key, so the rows follow the order in
        // which the keys were saved.
        list.getChildAt(1).performClick();
        BLEDevice tracked = (BLEDevice) startedActivity(TrackMyMswitchActivity.class).getSerializableExtra("operatedBLEDevice");
        assertEquals("00:11:22:33:44:02", tracked.getBtAddress());
    }

    private int misplacedListReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Matching by class-name prefix also counts receivers declared inside the fragment
            // class, nested or anonymous.
            if (wrapper.getIntentFilter().hasAction(BroadcastReceiver_BLE_GATT.ACTION_BLE_GATT_CONNECTED)
                    && wrapper.getBroadcastReceiver().getClass().getName().startsWith("com.cynebex.btkey.fragments.MisplacedBTSwitchFragment")) {
                count++;
            }
        }
        return count;
    }

    /** A connected key's position is logged; out of range it is in the misplaced list, marked lost, and its map shows where it was. */
    @Test
    public void misplacedKeyIsMarkedLostAndShownWhereItWas() {
        // A connected key in the database, plus a fix for the store service to log for it.
        saveKey(ADDRESS, BT, BLEConstantUtils.ConnectionState.CONNECTED.getVal());
        fix(52.37, 4.89);
        // The service records where the connected key is; the disconnect broadcast below then
        // makes it misplaced.
        Robolectric.buildService(ConnectedDeviceLocationStoreService.class).create().startCommand(0, 1);
        BluetoothDevice key = adapter.getRemoteDevice(ADDRESS);
        // setPackage keeps the broadcast inside the app; the establish type marks it as a normal
        // disconnect.
        app.sendBroadcast(new Intent(BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED).setPackage(app.getPackageName())
                .putExtra("operatedBLEDevice", key).putExtra("switchCategory", BT)
                .putExtra("connectionEstablishType", BLEConstantUtils.ConnectionEstablishType.NORMAL_DISCONNECT.getVal()));
        shadowOf(Looper.getMainLooper()).idle();

        KeyCutActivity activity = openDrawerRow(15);
        RecyclerView list = laidOut(activity.findViewById(R.id.recyl_bt_misplaced_list));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.disconnected), ((TextView) list.getChildAt(0).findViewById(R.id.txtv_bt_status)).getText().toString());
        // The local and global lost toggles each update the key's database row, which is read
        // right after.
        list.getChildAt(0).findViewById(R.id.imgv_add_to_local_lost).performClick();
        list.getChildAt(0).findViewById(R.id.imgv_add_to_global_lost).performClick();
        BLEDevice row = DBReference.getDBReference(app).btOperationDAO().findBLEDevicesWithMACAddress(ADDRESS).get(0);
        assertEquals(BLEConstantUtils.LostStatus.ADDED_TO_LOCAL_LOST.getVal(), row.getLocalLostType());
        assertEquals(BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal(), row.getGlobalLostType());

        // The toggles reload the list, so it is laid out again before its row is tapped to open
        // the map.
        laidOut(list).getChildAt(0).performClick();
        Intent map = startedActivity(LocationActivity.class);
        assertEquals(ADDRESS, map.getStringExtra("para_bt_address"));
        List<MarkerOptions> markers = markers(Robolectric.buildActivity(LocationActivity.class, map).setup().get());
        assertEquals(1, markers.size());
        // The single marker sits at the coordinates given to fix(), within 1e-9 degrees.
        assertEquals(52.37, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(4.89, markers.get(0).getPosition().longitude, 1e-9);
    }

    /** The list reloads itself on each lost toggle and key event; it used to register its receiver once more each time. */
    @Test
    public void misplacedListFollowsTheKeyWithOneReceiver() {
        // Stored as SAVED rather than connected, which is enough for the key to be listed as
        // misplaced.
        saveKey(ADDRESS, BT, BLEConstantUtils.ConnectionState.SAVED.getVal());
        KeyCutActivity activity = openDrawerRow(15);
        RecyclerView list = laidOut(activity.findViewById(R.id.recyl_bt_misplaced_list));
        list.getChildAt(0).findViewById(R.id.imgv_add_to_local_lost).performClick();
        // One toggle has already reloaded the list, and still only one receiver is registered.
        assertEquals(1, misplacedListReceivers());

        // back in range: kept in the list for being marked lost, now as connected and trackable
        app.sendBroadcast(new Intent(BroadcastReceiver_BLE_GATT.ACTION_GATT_CONNECTED).setPackage(app.getPackageName())
                .putExtra("operatedBLEDevice", adapter.getRemoteDevice(ADDRESS)).putExtra("switchCategory", BT)
                .putExtra("connectionEstablishType", -1));
        // The connected broadcast, with establish type -1 as given, makes the list reload again;
        // the receiver count must stay at one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, misplacedListReceivers());
        // Laid out again, because the reload replaced the rows.
        laidOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.connected), ((TextView) list.getChildAt(0).findViewById(R.id.txtv_bt_status)).getText().toString());
        // As a connected key, the row now shows its track button.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgv_track_location).getVisibility());

        // unmarked: a connected key leaves the list
        list.getChildAt(0).findViewById(R.id.imgv_add_to_local_lost).performClick();
        // The second toggle unmarks the key; being connected and no longer lost, it drops out,
        // leaving the empty-list message.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtv_empty_list_msg).getVisibility());
    }

    /** The older map: the last connected key's positions as DeviceLocationStoreService logs them; a move of one coordinate is a new place. */
    @Test
    public void lastConnectedKeyPositionsAreShownOnTheOlderMap() {
        // The older map reads the last connected key's address and name from preferences.
        app.getSharedPreferences("com.cynebex.keycut", 0).edit().putString("bt_address", ADDRESS).putString("bt_name", "Keys").commit();
        fix(52.37, 4.89);
        // Two runs at the same fix add one place; the run after the latitude moves by 0.01 adds a
        // second, giving 2 markers.
        Robolectric.buildService(DeviceLocationStoreService.class).create().startCommand(0, 1);
        Robolectric.buildService(DeviceLocationStoreService.class).create().startCommand(0, 1);
        fix(52.38, 4.89);
        Robolectric.buildService(DeviceLocationStoreService.class).create().startCommand(0, 1);

        List<MarkerOptions> markers = markers(Robolectric.buildActivity(BtKeyLocationActivity.class).setup().get());
        assertEquals(2, markers.size());
        // Only checks that a title is set; its text is not compared.
        assertNotNull(markers.get(0).getTitle());
    }
}
