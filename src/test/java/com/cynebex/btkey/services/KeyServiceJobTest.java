/*
 * Runs the Bluetooth key service under Robolectric. Keys are stored through DBReference's DAO. The
 * home screen, the boot receiver, the scheduled job or a direct start command then brings
 * BluetoothLeService up, and each test reads the outcome from shadows: the pending job, the
 * started-service queue, the GATT connections per device and the foreground notification. The
 * app-wide database handle is reset to null before and after every test. startedServices empties
 * the started-service queue, so calling it before an action means the next call sees only what
 * that action started.
 */
package com.cynebex.btkey.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.scheduler.MJobScheduler;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.BootReceiver;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.KeyCutApplication;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BluetoothLeService kept alive (the job, boot) in the foreground, and a key's press running its category's action. */
@RunWith(RobolectricTestRunner.class)
public class KeyServiceJobTest {
    /**
     * Two distinct addresses, so adapter.getRemoteDevice gives each key its own device shadow and
     * its own list of GATT connections to count.
     */
    private static final String BT_KEY = "00:11:22:33:44:B1";
    private static final String KIDS_KEY = "00:11:22:33:44:B2";
    private Application app;
    private BluetoothAdapter adapter;

    /**
     * Makes sure the shared server is up and its address property is set before the activity or
     * service runs in any test here.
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
        // The tests use this same adapter later, through getRemoteDevice, to reach the device
        // shadows whose GATT connections they inspect.
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Reset again after the test, so a handle opened here is not picked up by whatever runs next
     * in the same JVM.
     */
    @After
    public void dropDatabase() {
        DBReference.appDatabase = null;
    }

    /**
     * Inserts one key row with a fixed name. Category and status are the int values of the
     * BLEConstantUtils enums, which callers pass via getVal().
     */
    private void saveKey(String address, int category, int status) {
        BLEDevice key = new BLEDevice();
        key.setBtAddress(address);
        key.setBtName("Keys");
        key.setConnectedStatus(status);
        key.setSwitchCategory(category);
        DBReference.getDBReference(app).btOperationDAO().insertBLEDevices(key);
    }

    /**
     * Returns the class names of all queued service starts, in start order, and leaves the queue
     * empty. Some callers ignore the result and use it only to discard earlier starts.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService pops one start per call and returns null once the queue is empty,
        // which ends the loop.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** A connected key makes the home screen schedule MJobScheduler; each run restarts the service, which reconnects the keys and logs where they are. */
    @Test
    public void jobKeepsTheServiceRunningInTheForeground() {
        // One key is CONNECTED and one only SAVED. Both later get exactly one GATT connection,
        // which shows the service reconnects saved keys as well as connected ones.
        saveKey(BT_KEY, BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal(), BLEConstantUtils.ConnectionState.CONNECTED.getVal());
        saveKey(KIDS_KEY, BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal(), BLEConstantUtils.ConnectionState.SAVED.getVal());
        // setup() runs create, start and resume, and scheduling the job happens during these.
        Robolectric.buildActivity(KeyCutActivity.class).setup();
        // Job id 101 is the one the activity schedules under. getPendingJob returns null if
        // nothing is scheduled with that id, and the next line would then fail.
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(101);
        assertEquals(MJobScheduler.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());
        // Drops the services the activity started, so the read after onStartJob sees the job's own
        // start first.
        startedServices();

        MJobScheduler scheduler = Robolectric.buildService(MJobScheduler.class).create().get();
        // The job is given null parameters. The shadow records the reschedule flag the job passes
        // to jobFinished, which the next assertion reads.
        scheduler.onStartJob(null);
        assertTrue(shadowOf(scheduler).getIsRescheduleNeeded());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), start.getComponent().getClassName());

        // Building the service with the job's intent means onStartCommand sees the same action and
        // extras the job sent.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, start).create().startCommand(0, 1).get();
        // A recorded foreground notification means the service called startForeground during its
        // start command.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, shadowOf(adapter.getRemoteDevice(BT_KEY)).getBluetoothGatts().size());
        assertEquals(1, shadowOf(adapter.getRemoteDevice(KIDS_KEY)).getBluetoothGatts().size());
        // The services started while the service came up include both location-logging services.
        List<String> logging = startedServices();
        assertTrue(logging.contains(ConnectedDeviceLocationStoreService.class.getName()));
        assertTrue(logging.contains(DeviceLocationStoreService.class.getName()));
    }

    @Test
    public void bootStartsTheServiceInTheForeground() {
        // onReceive is called directly with the boot action, with no broadcast dispatch involved.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = null;
        // Keeps the last BluetoothLeService start and skips any other services the receiver
        // started. If there is none, start stays null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (BluetoothLeService.class.getName().equals(i.getComponent().getClassName())) start = i;
        }
        assertEquals("com.mswitch.btkey.ACTION_BOOT", start.getAction());
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    /**
     * Sends the service a start command carrying a BLEDevice under "operatedBLEDevice". It then
     * reports a successful connection through the device shadow and idles the main looper so
     * posted work finishes. It returns the first GATT connection opened for that address. Each
     * call passes its own startId.
     */
    private BluetoothGatt connect(ServiceController<BluetoothLeService> service, String address, int category, int startId) {
        BLEDevice pairing = new BLEDevice();
        pairing.setBtAddress(address);
        pairing.setSwitchCategory(category);
        service.withIntent(new Intent(app, BluetoothLeService.class).putExtra("operatedBLEDevice", pairing)).startCommand(0, startId);
        BluetoothDevice key = adapter.getRemoteDevice(address);
        shadowOf(key).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(key).getBluetoothGatts().get(0);
    }

    private void press(BluetoothGatt gatt, int times) {
        // The characteristic carries only the KEY_PRESS UUID and no value. It is handed to the
        // service's registered callback as if the key had notified it.
        BluetoothGattCharacteristic keyPress = new BluetoothGattCharacteristic(BluetoothLeService.KEY_PRESS,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        for (int i = 0; i < times; i++) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback().onCharacteristicChanged(gatt, keyPress);
        }
        // Advances the main looper clock by three seconds, so work the press handling posted with
        // a delay inside that window runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A press runs what the BT short-press settings bind for a BT key, and the Kids ones for a Kids key. */
    @Test
    public void keyPressRunsTheActionOfItsCategory() {
        // The number in each preference key matches the press count used below: one press on the
        // BT key is expected to give CLICK_WARNING, two presses on the Kids key give CAB.
        KeyCutApplication.getPrefs().setPreference("btpref_1_press", "Find phone", "com.cynebex.actions.keycut.CLICK_WARNING", false);
        KeyCutApplication.getPrefs().setPreference("kidspref_2_press", "Cab", "com.cynebex.actions.keycut.CAB", false);
        final List<String> actions = new ArrayList<>();
        // Records the "action" extra of every click broadcast in arrival order. The assertions
        // read only the newest entry.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getStringExtra("action"));
            }
        }, new IntentFilter("myswitch.intent.action.click"));
        // Created without an intent, because each connect call supplies its own start intent.
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class).create();
        BluetoothGatt btKey = connect(service, BT_KEY, BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal(), 1);
        BluetoothGatt kidsKey = connect(service, KIDS_KEY, BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal(), 2);
        startedServices();

        press(btKey, 1);
        assertEquals("com.cynebex.actions.keycut.CLICK_WARNING", actions.get(actions.size() - 1));
        // Besides the click broadcast, the find-phone action starts PlayFindSoundServices.
        assertTrue(startedServices().contains(PlayFindSoundServices.class.getName()));
        press(kidsKey, 2);
        assertEquals("com.cynebex.actions.keycut.CAB", actions.get(actions.size() - 1));
    }
}
