/*
 * Drives the drawer's key screen, ScanBLEFragmentThreeStatus inside KeyCutActivity, on
 * Robolectric's Bluetooth shadows, and checks its database rows and its sectioned list. Each test
 * starts with Bluetooth LE on, fine location granted, an enabled adapter and the active category
 * preference set to the BT switch. The database handle is cleared before and after each test. The
 * helpers open the screen through the drawer, lay out the RecyclerView so its rows exist, and read
 * a row's header or device name. Scenarios cover scanning and pairing a key as a BT switch and
 * forgetting it, renaming a saved key, a saved key seen again during a scan, the header pair
 * button, and what happens to connected keys that go out of range.
 */
package com.cynebex.btkey.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.cynebex.btkey.broadcasts.BroadcastReceiver_BLE_GATT;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.services.BluetoothLeService;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Scan and pair: the drawer's key screen (ScanBLEFragmentThreeStatus) on Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ScanPairJobTest {
    private static final String ADDRESS = "00:11:22:33:44:66";
    private Application app;
    private BluetoothAdapter adapter;

    /**
     * Called once, before any test in the class runs.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void setUp() {
        // The app keeps one database for its process; here each test is a new process
        DBReference.appDatabase = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // commit writes synchronously, so the category is stored before any activity in a test is
        // built.
        app.getSharedPreferences("com.cynebex.keycut", 0).edit()
                .putInt("activeCategory", BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()).commit();
    }

    @After
    public void dropDatabase() {
        DBReference.appDatabase = null;
    }

    /**
     * Finds the drawer entry whose adapter id is 8 and clicks it, then idles the main looper so
     * the fragment transaction has run before the fragment is read from frame_container.
     */
    private ScanBLEFragmentThreeStatus openKeyScreen(KeyCutActivity activity) {
        for (int i = 0; i < activity.getNavDrawerAdapter().getCount(); i++) {
            if (activity.getNavDrawerAdapter().getId(i) == 8) {
                // The list position given is the adapter index plus one, so the drawer list's
                // positions run one ahead of its adapter's indices; the view is null because only
                // the position and id are used.
                activity.getDrawerList().performItemClick(null, i + 1, 8);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (ScanBLEFragmentThreeStatus) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Measures and lays out the list at 480 by 1600 so the RecyclerView binds its rows; it must be
     * called again after the data changes to see the new rows.
     */
    private static RecyclerView laidOut(ScanBLEFragmentThreeStatus fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view_scan_result);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Drains every queued started-service intent and keeps the last one for the given class, or
     * null; the drained intents are gone for later calls.
     */
    private Intent started(Class<?> service) {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) last = i;
        }
        return last;
    }

    /**
     * A header row carries section_name and a device row carries txtv_bt_device_name, so the same
     * helper reads either kind of row.
     */
    private static String name(RecyclerView list, int row) {
        TextView header = list.getChildAt(row).findViewById(R.id.section_name);
        return (header != null ? header : (TextView) list.getChildAt(row).findViewById(R.id.txtv_bt_device_name)).getText().toString();
    }

    @Test
    public void scannedKeyIsPairedAsBtSwitchAndForgotten() {
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        ScanBLEFragmentThreeStatus fragment = openKeyScreen(activity);
        BluetoothDevice key = adapter.getRemoteDevice(ADDRESS);
        shadowOf(key).setName("Keys");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(key, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = laidOut(fragment);
        // Two items: the "new devices" section header and the one scanned key.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.new_devices), name(list, 0));
        assertEquals("Keys", name(list, 1));

        // tap: the action sheet offers BT or Kids switch
        list.getChildAt(1).performClick();
        // Runs delayed main-looper work for 600 ms so the action sheet dialog is showing before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The sheet's first content child is the option panel, and its first child is the BT
        // switch choice.
        android.view.ViewGroup sheet = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        android.view.ViewGroup panel = (android.view.ViewGroup) sheet.getChildAt(0);
        assertEquals(app.getString(R.string.btmSwitch), ((TextView) panel.getChildAt(0)).getText().toString());
        panel.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing the BT switch starts BluetoothLeService; the test builds it and sends one start
        // command, since Robolectric only records the start.
        Intent start = started(BluetoothLeService.class);
        Robolectric.buildService(BluetoothLeService.class, start).create().startCommand(0, 1);
        BluetoothGattService battery = new BluetoothGattService(BluetoothLeService.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        battery.getCharacteristic(BluetoothLeService.BATTERY_LEVEL).setValue(new byte[]{42});
        ((ShadowBluetoothGatt) Shadow.extract(shadowOf(key).getBluetoothGatts().get(0))).addDiscoverableService(battery);
        shadowOf(key).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Advances four seconds so delayed work after connecting has run, including the battery
        // read that sets the level to 42.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // The key's row must now carry the category chosen in the sheet and the battery byte read
        // from the GATT.
        BLEDevice row = DBReference.getDBReference(app).btOperationDAO().findBLEDevicesWithMACAddress(ADDRESS).get(0);
        assertEquals(BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal(), row.getSwitchCategory());
        assertEquals(42, row.getBatteryLevel());
        // Laid out again because the adapter's rows changed from a new-devices section to a
        // connected one.
        list = laidOut(fragment);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.connected_devices), name(list, 0));
        assertEquals("42%", ((TextView) list.getChildAt(1).findViewById(R.id.txtv_bt_battery_level)).getText().toString());
        assertEquals(app.getString(R.string.btmSwitchtext2), ((TextView) list.getChildAt(1).findViewById(R.id.txtv_bt_category_name)).getText().toString());

        // tap the connected key: it is let go and forgotten
        list.getChildAt(1).performClick();
        // Tapping a connected key is expected to delete its row, after which the list shows
        // nothing, not even a header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(DBReference.getDBReference(app).btOperationDAO().findBLEDevicesWithMACAddress(ADDRESS).isEmpty());
        assertEquals(0, laidOut(fragment).getAdapter().getItemCount());
    }

    /**
     * Inserts a key row directly through the DAO in the SAVED state with the KIDS_SWITCH category,
     * so tests can start from a known saved key without pairing.
     */
    private void saveKey(String address, String name) {
        BLEDevice saved = new BLEDevice();
        saved.setBtAddress(address);
        saved.setBtName(name);
        saved.setConnectedStatus(BLEConstantUtils.ConnectionState.SAVED.getVal());
        saved.setSwitchCategory(BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal());
        DBReference.getDBReference(app).btOperationDAO().insertBLEDevices(saved);
    }

    @Test
    public void savedKeyIsRenamedFromItsRow() {
        saveKey(ADDRESS, "Keys");
        ScanBLEFragmentThreeStatus fragment = openKeyScreen(Robolectric.buildActivity(KeyCutActivity.class).setup().get());
        RecyclerView list = laidOut(fragment);
        assertEquals(app.getString(R.string.saved_devices), name(list, 0));
        assertEquals(app.getString(R.string.kidsmSwitchtext2), ((TextView) list.getChildAt(1).findViewById(R.id.txtv_bt_category_name)).getText().toString());

        // A long click opens a rename dialog whose text field starts with the stored name.
        list.getChildAt(1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText newName = dialog.findViewById(R.id.edt_switch_newName);
        assertEquals("Keys", newName.getText().toString());
        newName.setText("Bike keys");
        // The positive button saves the new name; the idle lets the list refresh before both the
        // row and the list are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bike keys", DBReference.getDBReference(app).btOperationDAO().findBLEDevicesWithMACAddress(ADDRESS).get(0).getBtName());
        assertEquals("Bike keys", name(laidOut(fragment), 1));
    }

    /** Scanner_BLE.start() while scanning used to stop the scan: a saved key seen again restarted it. */
    @Test
    public void savedKeySeenInAScanIsOfferedAgainAndTheScanGoesOn() {
        saveKey(ADDRESS, "Keys");
        ScanBLEFragmentThreeStatus fragment = openKeyScreen(Robolectric.buildActivity(KeyCutActivity.class).setup().get());
        // The one scan callback is kept so the test can deliver later advertisements on the same
        // scan.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice saved = adapter.getRemoteDevice(ADDRESS);
        shadowOf(saved).setName("Keys");
        scan.onLeScan(saved, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Seeing a saved key during a scan deletes its row, so the key is offered again as a new
        // device.
        assertTrue(DBReference.getDBReference(app).btOperationDAO().findBLEDevicesWithMACAddress(ADDRESS).isEmpty());

        // Exactly one registered callback and the "scanning" label show the scan kept running
        // after the saved key was seen.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        assertEquals(app.getString(R.string.scanning), ((TextView) fragment.getView().findViewById(R.id.btn_scan)).getText().toString());
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(other).setName("Wallet");
        scan.onLeScan(other, -70, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = laidOut(fragment);
        // Three items: the new-devices header, then Keys and Wallet in the order they were seen.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.new_devices), name(list, 0));
        assertEquals("Keys", name(list, 1));
        assertEquals("Wallet", name(list, 2));
    }

    /** The drawer header's pair button opens the key screen under its own title and row; a new scan runs its full period. */
    @Test
    public void headerPairButtonOpensTheKeyScreenAndItsScanRunsItsPeriod() {
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        activity.findViewById(R.id.btn_btmSwitch_pair).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScanBLEFragmentThreeStatus fragment = (ScanBLEFragmentThreeStatus) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(app.getString(R.string.bt_switch_title), activity.getSupportActionBar().getTitle().toString());
        // The drawer position must point at the entry with id 8, the same one openKeyScreen
        // clicks.
        assertEquals(8, activity.getNavDrawerAdapter().getId(activity.getDrawerPosition()));

        // stopped and started again 2 s into a scan: the first scan's 7.5 s end doesn't cut the new one short
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Button scan = fragment.getView().findViewById(R.id.btn_scan);
        scan.performClick();
        scan.performClick();
        // The first scan started when the screen opened at 0 s, the restart happened at 2 s, and
        // this check comes at 8 s: after the 7.5 s mark of the first scan, but before the 9.5 s
        // end of the restarted one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(app.getString(R.string.scanning), scan.getText().toString());
        // At 10 s the restarted scan's 7.5 s period is over, so the button is back to its idle
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.btn_scan_text), scan.getText().toString());
    }

    /** Out of range, a connected key moves to Saved, unless it is marked lost: then only the lost lists show it. */
    @Test
    public void keysOutOfRangeMoveToSavedUnlessMarkedLost() {
        String lost = "00:11:22:33:44:67";
        saveKey(ADDRESS, "Keys");
        saveKey(lost, "Bag");
        // Both keys are marked CONNECTED with a timestamp string, and only the second is also
        // flagged as lost locally.
        DBReference.getDBReference(app).btOperationDAO().updateStatusTOConnect(BLEConstantUtils.ConnectionState.CONNECTED.getVal(), "2024-05-01 09:00:00", ADDRESS);
        DBReference.getDBReference(app).btOperationDAO().updateStatusTOConnect(BLEConstantUtils.ConnectionState.CONNECTED.getVal(), "2024-05-01 09:00:00", lost);
        DBReference.getDBReference(app).btOperationDAO().changeLocalLostType(BLEConstantUtils.LostStatus.ADDED_TO_LOCAL_LOST.getVal(), lost);
        ScanBLEFragmentThreeStatus fragment = openKeyScreen(Robolectric.buildActivity(KeyCutActivity.class).setup().get());
        RecyclerView list = laidOut(fragment);
        // Three items: the connected header and the two connected keys.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.connected_devices), name(list, 0));

        for (String address : new String[]{ADDRESS, lost}) {
            // setPackage keeps the broadcast within this app; each one carries the device, the
            // KIDS_SWITCH category and a normal disconnect type.
            app.sendBroadcast(new Intent(BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED).setPackage(app.getPackageName())
                    .putExtra("operatedBLEDevice", adapter.getRemoteDevice(address))
                    .putExtra("switchCategory", BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal())
                    .putExtra("connectionEstablishType", BLEConstantUtils.ConnectionEstablishType.NORMAL_DISCONNECT.getVal()));
        }
        shadowOf(Looper.getMainLooper()).idle();
        list = laidOut(fragment);
        // Two items: the saved header and Keys; the key flagged as lost is not shown in either
        // section.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.saved_devices), name(list, 0));
        assertEquals("Keys", name(list, 1));
    }
}
