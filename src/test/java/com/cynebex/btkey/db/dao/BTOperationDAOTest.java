/*
 * Exercises the key DAO against a database cleared before and after each test. A stored key moves
 * between the connected and misplaced lists as its connection state and lost flags change, and its
 * timestamps, battery level and name persist. Location logs come back newest first, limited in
 * number, and tied to their key by a constraint that fixes the order of deletion. Alarm-sound rows
 * are kept one per category, with the default row falling back to its local asset.
 */
package com.cynebex.btkey.db.dao;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;

import com.cynebex.btkey.common.AlarmSettingRelatedDBOperations;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.common.BatteryRelatedDBOperation;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.AlarmSoundSettings;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.db.model.BTLocationLog;

import org.junit.Test;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE key's data layer as the screens and receivers use it: every call goes through
 * DBReference (a new database object each time, as in the app) into the checked-in _Impl code.
 */
@RunWith(RobolectricTestRunner.class)
public class BTOperationDAOTest {
    /**
     * Shared fixture values: the stored key's address, plus the connection-state and
     * switch-category codes used in the queries.
     */
    private static final String KEY = "C4:7C:8D:6A:12:01";
    private static final int CONNECTED = BLEConstantUtils.ConnectionState.CONNECTED.getVal();
    private static final int SAVED = BLEConstantUtils.ConnectionState.SAVED.getVal();
    private static final int BT = BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal();
    private static final int KIDS = BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal();

    private final Application app = RuntimeEnvironment.getApplication();

    private BTOperationDAO dao() {
        return DBReference.getDBReference(app).btOperationDAO();
    }

    /** Saves a key the way BroadcastReceiver_BLE_GATT does on its first connection. */
    private void saveConnectedKey() {
        // The fixed connect time is compared later to show that a reconnect overwrites it while
        // the disconnect time is kept.
        BLEDevice device = new BLEDevice();
        device.setBtAddress(KEY);
        device.setBtName("iTag");
        device.setConnectedStatus(CONNECTED);
        device.setLastConnectedDateTime("2024-05-01 09:00:00");
        device.setSwitchCategory(BT);
        dao().insertBLEDevices(device);
    }

    /**
     * True if any device in the list has the address.
     */
    private static boolean has(List<BLEDevice> list, String address) {
        for (BLEDevice d : list) if (address.equals(d.getBtAddress())) return true;
        return false;
    }

    @Before
    @After
    public void freshDatabase() {
        // The app keeps one database for its process; here each test is a new process
        DBReference.appDatabase = null;
    }

    @Test
    public void savedKeyMovesBetweenConnectedAndMisplacedLists() {
        saveConnectedKey();
        List<BLEDevice> found = dao().findBLEDevicesWithMACAddress(KEY);
        assertEquals(1, found.size());
        assertEquals("iTag", found.get(0).getBtName());
        assertEquals(BT, found.get(0).getSwitchCategory());
        // The connected list is filtered by both state and switch category, so the same key is
        // missing under KIDS.
        assertTrue(has(dao().getAllConnectedDevices(CONNECTED, BT), KEY));
        assertFalse(has(dao().getAllConnectedDevices(CONNECTED, KIDS), KEY));

        // battery reading of a connected key, then the refresh broadcast
        new BatteryRelatedDBOperation(app).updateBatterLevel(80, KEY);
        // The stored level is read back, and the last broadcast sent must be the
        // battery-update-complete action.
        assertEquals(80, new BatteryRelatedDBOperation(app).getAllConnectedBLEDevices().get(0).getBatteryLevel());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.mswitch.btkey.ACTION_BATTERY_UPDATE_COMPLETE", sent.get(sent.size() - 1).getAction());

        // out of range: saved, so it shows in the misplaced list and no longer as connected
        assertEquals(1, dao().updateStatusTODisconnect(SAVED, "2024-05-01 10:00:00", KEY));
        // Disconnecting leaves no connected devices, and the key shows in the misplaced list for
        // its own category only.
        assertTrue(dao().getAllDevicesBasedOnConnectionStatus(CONNECTED).isEmpty());
        assertTrue(has(dao().getMisplacedBLEDeviceList(SAVED, BT), KEY));
        assertFalse(has(dao().getMisplacedBLEDeviceList(SAVED, KIDS), KEY));

        // back in range: only a lost flag keeps it in the misplaced list
        dao().updateStatusTOConnect(CONNECTED, "2024-05-01 11:00:00", KEY);
        assertFalse(has(dao().getMisplacedBLEDeviceList(SAVED, BT), KEY));
        // Either a local or a global lost flag puts the connected key back in the misplaced list,
        // and removing the local flag takes it out again.
        dao().changeLocalLostType(BLEConstantUtils.LostStatus.ADDED_TO_LOCAL_LOST.getVal(), KEY);
        assertTrue(has(dao().getMisplacedBLEDeviceList(SAVED, BT), KEY));
        dao().changeLocalLostType(BLEConstantUtils.LostStatus.REMOVE_FROM_LOCAL_LOST.getVal(), KEY);
        assertFalse(has(dao().getMisplacedBLEDeviceList(SAVED, BT), KEY));
        dao().changeGlobalLostType(BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal(), KEY);
        assertTrue(has(dao().getMisplacedBLEDeviceList(SAVED, BT), KEY));

        // The reconnect set the state and the connect time and left the disconnect time as it was.
        BLEDevice stored = dao().findBLEDevicesWithMACAddress(KEY).get(0);
        assertEquals(CONNECTED, stored.getConnectedStatus());
        assertEquals("2024-05-01 11:00:00", stored.getLastConnectedDateTime());
        assertEquals("2024-05-01 10:00:00", stored.getLastDisconnectedDateTime());
        assertEquals(BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal(), stored.getGlobalLostType());

        // The rename reports one updated row, and the new name shows in the full device list.
        assertEquals(1, dao().renameBLE("Car keys", KEY));
        assertEquals("Car keys", dao().getAllBLEDevices().get(0).getBtName());
    }

    @Test
    public void locationLogIsNewestFirstAndMustGoBeforeItsKey() {
        saveConnectedKey();
        dao().insertBLELocationLog(new BTLocationLog(KEY, 52.1, 4.3, "2024-05-01 09:05:00"));
        // The rows are inserted out of time order, with the latest time second, so the query shows
        // it sorts by time descending and applies the limit of 2.
        dao().insertBLELocationLog(new BTLocationLog(KEY, 52.2, 4.4, "2024-05-01 09:15:00"));
        dao().insertBLELocationLog(new BTLocationLog(KEY, 52.3, 4.5, "2024-05-01 09:10:00"));

        List<BTLocationLog> log = dao().getLocationLogBasedonDate(KEY, 2);
        assertEquals(2, log.size());
        assertEquals("2024-05-01 09:15:00", log.get(0).getDateTime());
        assertEquals(52.2, log.get(0).getLat(), 0);
        assertEquals(4.4, log.get(0).getLng(), 0);
        assertEquals("2024-05-01 09:10:00", log.get(1).getDateTime());
        // Ids are generated by the database, positive and different for each row.
        assertTrue(log.get(0).getId() > 0 && log.get(0).getId() != log.get(1).getId());

        try {
            // A log row whose key address is not stored must be rejected by the constraint.
            dao().insertBLELocationLog(new BTLocationLog("00:00:00:00:00:00", 1, 1, "2024-05-01 09:20:00"));
            fail("a log row for an unknown key was accepted");
        } catch (SQLiteConstraintException expected) {
        }
        try {
            // A key that still has log rows cannot be deleted.
            dao().removeBLEfrmDB(KEY);
            fail("a key with log rows was deleted");
        } catch (SQLiteConstraintException expected) {
        }
        // the forget path of BroadcastReceiver_BLE_GATT: log first, then the key
        assertEquals(3, dao().removeBTLocationLogfrmDB(KEY));
        assertEquals(1, dao().removeBLEfrmDB(KEY));
        assertTrue(dao().findBLEDevicesWithMACAddress(KEY).isEmpty());
        assertTrue(dao().getLocationLogBasedonDate(KEY, 10).isEmpty());
    }

    @Test
    public void alarmSoundRowsPerCategory() {
        AlarmSettingRelatedDBOperations ops = new AlarmSettingRelatedDBOperations(app);
        int def = BLEConstantUtils.AlarmSettings.DEFAULT.getVal();
        int bt = BLEConstantUtils.AlarmSettings.BLUETOOTH_MSWITCH.getVal();
        // After seeding, the default category uses its local asset and the BT category has no row
        // at all.
        ops.insertDefaultCategoryAssetSound();
        ops.insertMultiCategoryAssetSound();
        assertTrue(ops.getAlarmSoundOnCategory(def).isIs_localasset());
        assertNull(ops.getAlarmSoundOnCategory(bt));

        // Choosing a path turns off the local-asset flag; onlyRemoveSoundPath clears the path back
        // to empty and turns the flag back on while keeping the row.
        ops.updateAlarmSound(def, "content://sounds/1");
        AlarmSoundSettings chosen = ops.getAlarmSoundOnCategory(def);
        assertEquals("content://sounds/1", chosen.getSoundPath());
        assertFalse(chosen.isIs_localasset());
        ops.onlyRemoveSoundPath(def);
        assertEquals("", ops.getAlarmSoundOnCategory(def).getSoundPath());
        assertTrue(ops.getAlarmSoundOnCategory(def).isIs_localasset());

        ops.insertNewCategoryWithSound(bt, "content://sounds/2");
        // Three rows: default, multi and the new BT row; removing BT leaves two.
        assertEquals(3, dao().getAllSoundPresentinDB().size());
        ops.removeCategorywithSound(bt);
        assertNull(ops.getAlarmSoundOnCategory(bt));
        assertEquals(2, dao().getAllSoundPresentinDB().size());
    }
}
