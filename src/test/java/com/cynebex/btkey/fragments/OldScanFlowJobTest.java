/*
 * Runs the older single-key flow end to end on Robolectric's Bluetooth shadows. A scan button on
 * FindBLEFragment opens BlankBLEScanContainner, and its ScanBLEFragment lists a simulated key. The
 * test then connects to the key through BluetoothLeService, rings it, opens the map and
 * disconnects. setUp turns on Bluetooth LE, grants fine location and enables the shadow adapter,
 * and the static database handle is cleared before and after each test. The order of steps
 * matters: fire the scan callback, click the row, start the service from the intent the click
 * recorded, add the alert service to the GATT shadow, and only then simulate the connection.
 */
package com.cynebex.btkey.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.btkey.BlankBLEScanContainner;
import com.cynebex.btkey.BtKeyLocationActivity;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.services.BluetoothLeService;
import com.cynebex.keycut.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;

/** The older single-key flow: FindBLEFragment → BlankBLEScanContainner → ScanBLEFragment. */
@RunWith(RobolectricTestRunner.class)
public class OldScanFlowJobTest {
    private static final String ADDRESS = "00:11:22:33:44:99";
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // The app keeps one database for its process; here each test is a new process
        DBReference.appDatabase = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void dropDatabase() {
        // Clears the static handle again so the next test cannot see rows this test wrote.
        DBReference.appDatabase = null;
    }

    /**
     * Drains the whole queue of started-service intents and returns the last one aimed at the
     * given class, or null if there was none; later calls only see services started after this
     * one.
     */
    private Intent started(Class<?> service) {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) last = i;
        }
        return last;
    }

    @Test
    public void keyIsScannedConnectedRungAndLetGo() {
        // The fragment is hosted in a plain FragmentActivity and added with commitNow, so its view
        // exists before the button is clicked.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindBLEFragment find = new FindBLEFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
        find.getView().findViewById(R.id.btn_start_scan).performClick();
        // Robolectric records the activity start but does not launch it, so the test builds the
        // scan screen itself from this intent.
        Intent scanScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(BlankBLEScanContainner.class.getName(), scanScreen.getComponent().getClassName());

        BlankBLEScanContainner activity = Robolectric.buildActivity(BlankBLEScanContainner.class, scanScreen).setup().get();
        ScanBLEFragment scan = (ScanBLEFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rel_blank_containner);
        BluetoothDevice key = adapter.getRemoteDevice(ADDRESS);
        shadowOf(key).setName("Keys");
        // Delivers one advertisement of the named key to the callback the scan screen registered;
        // the idle that follows runs the main-looper work that updates the list.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(key, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is found by position as the second child of rel_mainContaint.
        ListView list = (ListView) ((ViewGroup) scan.getView().findViewById(R.id.rel_mainContaint)).getChildAt(1);
        // Without a measure and layout pass the ListView creates no child views, and getChildAt(0)
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Keys", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Runs work the row click posts to the main looper with a delay of up to 600 ms, which
        // includes starting BluetoothLeService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A started service is only recorded, so it is created and given one start command here
        // from the intent the click sent.
        Robolectric.buildService(BluetoothLeService.class, started(BluetoothLeService.class)).create().startCommand(0, 1);
        BluetoothGatt gatt = shadowOf(key).getBluetoothGatts().get(0);
        BluetoothGattService alert = new BluetoothGattService(BluetoothLeService.IMMEDIATE_ALERT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        alert.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.ALERT_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        // The alert service is added before the connection change, so it can be found once the
        // link comes up.
        shadowGatt.addDiscoverableService(alert);
        shadowOf(key).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.getView().findViewById(R.id.btn_disconnect).isEnabled());
        // The default of -1 makes a missing "is_connected" preference fail the check instead of
        // passing by chance.
        assertEquals(BluetoothProfile.STATE_CONNECTED, app.getSharedPreferences("com.cynebex.keycut", 0).getInt("is_connected", -1));

        // the finder rings the key
        scan.getView().findViewById(R.id.imgv_finder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The ring shows up as a write of the single byte 2 to the alert level characteristic.
        assertArrayEquals(new byte[]{2}, shadowGatt.getLatestWrittenBytes());

        scan.getView().findViewById(R.id.imgv_show_map).performClick();
        assertEquals(BtKeyLocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        scan.getView().findViewById(R.id.btn_disconnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, scan.getView().findViewById(R.id.btn_disconnect).isEnabled());
        // Disconnecting must both disable the button and close the GATT link.
        assertTrue(shadowGatt.isClosed());
    }
}
