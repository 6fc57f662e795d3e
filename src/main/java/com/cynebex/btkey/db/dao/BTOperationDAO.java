/*
 * Declares the Room queries over three tables: Bluetooth devices keyed by address, their location
 * logs, and one alarm sound setting per switch category. Room supplies the implementation. The int
 * returned by @Update and by UPDATE and DELETE queries is the number of affected rows, so 0 means
 * no row matched the address or key.
 */
package com.cynebex.btkey.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.cynebex.btkey.db.model.AlarmSoundSettings;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.db.model.BTLocationLog;

import java.util.List;

@Dao
public interface BTOperationDAO {
    @Query("SELECT * FROM bledevices WHERE connectedStatus = :connectionStatus")
    public List<BLEDevice> getAllDevicesBasedOnConnectionStatus(int connectionStatus);

    @Query("SELECT * FROM bledevices WHERE connectedStatus = :connectionStatus AND switchCategory = :activeCategory")
    public List<BLEDevice> getAllConnectedDevices(int connectionStatus, int activeCategory);

    /**
     * The default conflict strategy aborts, so inserting an address that already exists throws
     * instead of replacing the row.
     */
    @Insert
    public void insertBLEDevices(BLEDevice bleDevice);

    @Query("SELECT * FROM bledevices WHERE btAddress = :btMACAddress")
    public List<BLEDevice> findBLEDevicesWithMACAddress(String btMACAddress);

    /**
     * Matches on switchCategory, the primary key. A return of 0 means no setting exists yet for
     * that category, so insertAlarmSound is needed instead.
     */
    @Update
    public int updateAlarmSound(AlarmSoundSettings alarmSoundSettings);

    @Insert
    public void insertAlarmSound(AlarmSoundSettings alarmSoundSettings);

    /**
     * Returns null when no row has that category.
     */
    @Query("SELECT * FROM alarmsoundsettings WHERE switchCategory = :category")
    public AlarmSoundSettings getAlarmSoundBasedOnCategory(int category);

    @Query("SELECT * FROM alarmsoundsettings")
    public List<AlarmSoundSettings> getAllSoundPresentinDB();

    /**
     * The parentheses make the category filter apply to all three conditions. A device is listed
     * if it has the given status or either lost flag is 1, and only when it is in the active
     * category.
     */
    @Query("SELECT * FROM bledevices WHERE (connectedStatus = :connectionStatus OR localLostType = 1 or globalLostType = 1) AND switchCategory = :activeCategory")
    public List<BLEDevice> getMisplacedBLEDeviceList(int connectionStatus, int activeCategory);

    @Query("SELECT * FROM bledevices")
    public List<BLEDevice> getAllBLEDevices();

    /**
     * With foreign keys on and NO ACTION on delete, this fails while blelocationlog rows still
     * reference the address, so removeBTLocationLogfrmDB must run first.
     */
    @Query("DELETE FROM bledevices WHERE btAddress = :btMACAddress")
    public int removeBLEfrmDB(String btMACAddress);

    @Query("DELETE FROM blelocationlog WHERE btMACAddress = :btMACAddress")
    public int removeBTLocationLogfrmDB(String btMACAddress);

    @Query("UPDATE bledevices SET localLostType = :lostTypeValue WHERE btAddress = :btMACAddress")
    public int changeLocalLostType(int lostTypeValue, String btMACAddress);

    @Query("UPDATE bledevices SET globalLostType = :lostTypeValue WHERE btAddress = :btMACAddress")
    public int changeGlobalLostType(int lostTypeValue, String btMACAddress);

    @Query("UPDATE bledevices SET btName = :bluetoothName WHERE btAddress = :btMACAddress")
    public int renameBLE(String bluetoothName, String btMACAddress);

    @Query("UPDATE bledevices SET connectedStatus = :connectionStatus, lastConnectedDateTime = :lastConnectionDateTime WHERE btAddress = :btMACAddress")
    public int updateStatusTOConnect(int connectionStatus, String lastConnectionDateTime, String btMACAddress);

    @Query("UPDATE bledevices SET batteryLevel = :batteryLevel WHERE btAddress = :btMACAddress")
    public int updateBatteryLevel(int batteryLevel, String btMACAddress);

    @Query("UPDATE bledevices SET connectedStatus = :connectionStatus, lastDisconnectedDateTime = :lastDisConnectionDateTime WHERE btAddress = :btMACAddress")
    public int updateStatusTODisconnect(int connectionStatus, String lastDisConnectionDateTime, String btMACAddress);

    /**
     * dateTime is TEXT, so newest-first means descending string order, and at most limit rows come
     * back.
     */
    @Query("SELECT * FROM blelocationlog WHERE btMACAddress = :btMACAddress ORDER BY dateTime DESC LIMIT :limit")
    public List<BTLocationLog> getLocationLogBasedonDate(String btMACAddress, int limit);

    @Insert
    public void insertBLELocationLog(BTLocationLog bleLocationLog);

    @Query("DELETE FROM alarmsoundsettings WHERE switchCategory = :category")
    public int removeCategorywithSound(int category);
}
