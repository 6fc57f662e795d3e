/*
 * Stores and reads Bluetooth LE device rows, per-device location logs and per-category alarm sound
 * settings in three SQLite tables through an Android Room database. Writes go through pre-built
 * insert and update adapters or reusable shared statements, and each write runs in its own short
 * transaction that commits only when the statement finishes without throwing. Reads build a pooled
 * query, bind its arguments, walk the cursor and copy each column into a new model object.
 * Booleans are stored as 1 or 0. Every shared statement and pooled query is released in a finally
 * block so it can be reused on the next call.
 */
package com.cynebex.btkey.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.cynebex.btkey.db.model.AlarmSoundSettings;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.db.model.BTLocationLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BTOperationDAO by hand-mapping each method to fixed SQL; the column names in the SQL
 * must match the table schema, or the cursor lookups throw at read time.
 */
public class BTOperationDAO_Impl implements BTOperationDAO {
    /**
     * The single database handle that every method uses for transactions and queries; it is also
     * passed to each adapter and shared statement so they compile against the same connection.
     */
    private final RoomDatabase __db;
    /**
     * Holds the INSERT for bledevices and the binding of a BLEDevice's thirteen fields;
     * insertBLEDevices is its only caller.
     */
    private final EntityInsertionAdapter __insertionAdapterOfBLEDevice;
    /**
     * Holds the INSERT for blelocationlog, whose id slot goes through nullif so a zero id is
     * stored as NULL.
     */
    private final EntityInsertionAdapter __insertionAdapterOfBTLocationLog;
    /**
     * Holds the INSERT for alarmsoundsettings; insertAlarmSound is its only caller.
     */
    private final EntityInsertionAdapter __insertionAdapterOfAlarmSoundSettings;
    /**
     * Holds the UPDATE that rewrites one alarmsoundsettings row matched by switchCategory;
     * updateAlarmSound uses it and returns its affected-row count.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlarmSoundSettings;
    /**
     * Each SharedSQLiteStatement below wraps one fixed UPDATE or DELETE that is reused across
     * calls through acquire and release, so callers must always release what they acquire.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatusTOConnect;
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatusTODisconnect;
    private final SharedSQLiteStatement __preparedStmtOfChangeLocalLostType;
    private final SharedSQLiteStatement __preparedStmtOfChangeGlobalLostType;
    private final SharedSQLiteStatement __preparedStmtOfRenameBLE;
    private final SharedSQLiteStatement __preparedStmtOfUpdateBatteryLevel;
    private final SharedSQLiteStatement __preparedStmtOfRemoveBLEfrmDB;
    private final SharedSQLiteStatement __preparedStmtOfRemoveBTLocationLogfrmDB;
    private final SharedSQLiteStatement __preparedStmtOfRemoveCategorywithSound;

    /**
     * Builds every adapter and shared statement up front; only the SQL text is supplied here, and
     * Room compiles each statement when it is first acquired.
     */
    public BTOperationDAO_Impl(RoomDatabase __db) {
        super();
        this.__db = __db;
        __insertionAdapterOfBLEDevice = new EntityInsertionAdapter<BLEDevice>(__db) {
            public String createQuery() {
                // The thirteen column names fix the order of the thirteen placeholders, so bind
                // must set index 1 to btAddress through index 13 to batteryLevel in exactly this
                // sequence. INSERT OR ABORT makes SQLite throw when a constraint rejects the row,
                // for example a duplicate key.
                return "INSERT OR ABORT INTO `bledevices`(`btAddress`,`btName`,`rssi`,`connectedStatus`,`lastConnectedDateTime`,`lastDisconnectedDateTime`,`visibleStatus`,`localLostType`,`isFoundinLocalLost`,`globalLostType`,`isFoundinGlobalLost`,`switchCategory`,`batteryLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Copies one BLEDevice into the statement; nullable String fields are bound as SQL
            // NULL when absent, because bindString does not accept a null value.
            public void bind(SupportSQLiteStatement stmt, BLEDevice value) {
                if (value.getBtAddress() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getBtAddress());
                }
                if (value.getBtName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBtName());
                }
                // rssi and connectedStatus are Java ints widened to long; they are always bound
                // and never NULL, so a default 0 on the object is stored as 0.
                stmt.bindLong(3, value.getRssi());
                stmt.bindLong(4, value.getConnectedStatus());
                if (value.getLastConnectedDateTime() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLastConnectedDateTime());
                }
                if (value.getLastDisconnectedDateTime() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLastDisconnectedDateTime());
                }
                // visibleStatus and localLostType are bound as plain integers, with no range check
                // made here.
                stmt.bindLong(7, value.getVisibleStatus());
                stmt.bindLong(8, value.getLocalLostType());
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false;
                // the readers below turn any non-zero value back into true.
                _tmp = value.isFoundinLocalLost() ? 1 : 0;
                stmt.bindLong(9, _tmp);
                // globalLostType is bound as given; getMisplacedBLEDeviceList later tests this
                // column against 1.
                stmt.bindLong(10, value.getGlobalLostType());
                final int _tmp_1;
                // Same 1/0 encoding as isFoundinLocalLost, for the global flag in slot 11.
                _tmp_1 = value.isFoundinGlobalLost() ? 1 : 0;
                stmt.bindLong(11, _tmp_1);
                // switchCategory links a device to a category; getAllConnectedDevices and
                // getMisplacedBLEDeviceList filter on this value.
                stmt.bindLong(12, value.getSwitchCategory());
                stmt.bindLong(13, value.getBatteryLevel());
            }
        };
        __insertionAdapterOfBTLocationLog = new EntityInsertionAdapter<BTLocationLog>(__db) {
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL, which lets SQLite assign the row
                // id when the column is an integer primary key. Any other id is stored as given:
                // id 0 becomes NULL, while id 7 stays 7.
                return "INSERT OR ABORT INTO `blelocationlog`(`id`,`btMACAddress`,`lat`,`lng`,`dateTime`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, BTLocationLog value) {
                // The id is always bound, even when it is 0; the nullif in the SQL, not this code,
                // decides whether it becomes NULL.
                stmt.bindLong(1, value.getId());
                // The MAC address is nullable; a NULL here cannot be matched later by the
                // "btMACAddress = ?" lookups, since SQL equality with NULL is never true.
                if (value.getBtMACAddress() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBtMACAddress());
                }
                // Latitude and longitude are bound as doubles without rounding or range checks.
                stmt.bindDouble(3, value.getLat());
                stmt.bindDouble(4, value.getLng());
                // dateTime is kept as text, so its string format decides the sort order used by
                // getLocationLogBasedonDate.
                if (value.getDateTime() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDateTime());
                }
            }
        };
        __insertionAdapterOfAlarmSoundSettings = new EntityInsertionAdapter<AlarmSoundSettings>(__db)
        {
            @Override
            public String createQuery()
            {
                // Three columns map to three placeholders: switchCategory, soundPath and
                // is_localasset, in that order.
                return "INSERT OR ABORT INTO `alarmsoundsettings`(`switchCategory`,`soundPath`,`is_localasset`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlarmSoundSettings value)
            {
                // switchCategory is bound first and always present as an int.
                stmt.bindLong(1, value.getSwitchCategory());
                // A missing sound path is stored as NULL rather than an empty string.
                if (value.getSoundPath() == null)
                {
                    stmt.bindNull(2);
                }
                else
                {
                    stmt.bindString(2, value.getSoundPath());
                }

                final int _tmp;

                // The flag is stored as 1 for true and 0 for false.
                _tmp = value.isIs_localasset() ? 1 : 0;
                stmt.bindLong(3, _tmp);
            }
        };
        __updateAdapterOfAlarmSoundSettings = new EntityDeletionOrUpdateAdapter<AlarmSoundSettings>(__db)
        {
            @Override
            public String createQuery()
            {
                // The row is found by switchCategory in the WHERE clause and also rewritten with
                // the same column, so the fourth placeholder must carry the same category as the
                // first. UPDATE OR ABORT throws if the new values break a constraint.
                return "UPDATE OR ABORT `alarmsoundsettings` SET `switchCategory` = ?,`soundPath` = ?,`is_localasset` = ? WHERE `switchCategory` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlarmSoundSettings value)
            {
                // Slots 1 to 3 bind the new column values in the same order as the SET list.
                stmt.bindLong(1, value.getSwitchCategory());
                if (value.getSoundPath() == null)
                {
                    stmt.bindNull(2);
                }
                else
                {
                    stmt.bindString(2, value.getSoundPath());
                }

                final int _tmp;

                // Same 1/0 encoding as the insert adapter, so reads decode both alike.
                _tmp = value.isIs_localasset() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                // Slot 4 is the WHERE key; it reuses getSwitchCategory, so an update can change
                // the sound path and flag but never move a row to another category.
                stmt.bindLong(4, value.getSwitchCategory());
            }
        };
        __preparedStmtOfUpdateStatusTOConnect = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Writes the status and connect time together, leaving lastDisconnectedDateTime
                // untouched; the three placeholders take status, time and address in that order.
                String _query = "UPDATE bledevices SET connectedStatus = ?, lastConnectedDateTime = ? WHERE btAddress = ?";
                return _query;
            }
        };
        __preparedStmtOfUpdateStatusTODisconnect = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Mirror of the connect statement, but it writes lastDisconnectedDateTime and
                // keeps lastConnectedDateTime as it was.
                String _query = "UPDATE bledevices SET connectedStatus = ?, lastDisconnectedDateTime = ? WHERE btAddress = ?";
                return _query;
            }
        };
        __preparedStmtOfChangeLocalLostType = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Changes only localLostType for one address; placeholder 1 is the new value and
                // placeholder 2 the address.
                String _query = "UPDATE bledevices SET localLostType = ? WHERE btAddress = ?";
                return _query;
            }
        };
        __preparedStmtOfChangeGlobalLostType = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Changes only globalLostType for one address, with the same placeholder order as
                // the local variant.
                String _query = "UPDATE bledevices SET globalLostType = ? WHERE btAddress = ?";
                return _query;
            }
        };
        __preparedStmtOfRenameBLE = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Sets the display name for one address; binding null clears it to NULL.
                String _query = "UPDATE bledevices SET btName = ? WHERE btAddress = ?";
                return _query;
            }
        };
        __preparedStmtOfUpdateBatteryLevel = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Overwrites batteryLevel for one address with no range check.
                String _query = "UPDATE bledevices SET batteryLevel = ? WHERE btAddress = ?";
                return _query;
            }
        };
        __preparedStmtOfRemoveBLEfrmDB = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Deletes device rows for one address; this statement names only bledevices, and
                // location rows for the address are removed through removeBTLocationLogfrmDB.
                String _query = "DELETE FROM bledevices WHERE btAddress = ?";
                return _query;
            }
        };
        __preparedStmtOfRemoveBTLocationLogfrmDB = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Deletes every location log row whose btMACAddress equals the bound value,
                // however many there are.
                String _query = "DELETE FROM blelocationlog WHERE btMACAddress = ?";
                return _query;
            }
        };
        __preparedStmtOfRemoveCategorywithSound = new SharedSQLiteStatement(__db)
        {
            @Override
            public String createQuery()
            {
                // Deletes the alarm sound row or rows for one category.
                String _query = "DELETE FROM alarmsoundsettings WHERE switchCategory = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts one device inside a transaction; if the insert throws, for example on a duplicate
     * key under OR ABORT, setTransactionSuccessful is skipped and endTransaction rolls the write
     * back before the exception reaches the caller.
     */
    public void insertBLEDevices(BLEDevice blebtDevices) {
        __db.beginTransaction();
        try {
            // The adapter acquires its shared statement, calls bind above, executes the insert and
            // releases the statement.
            __insertionAdapterOfBLEDevice.insert(blebtDevices);
            // Marks the transaction for commit; it must come after the insert, because only a
            // successful insert should be kept.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on both success and failure, so the transaction opened above is always closed;
            // it commits only if setTransactionSuccessful ran.
            __db.endTransaction();
        }
    }

    /**
     * Inserts one location log row in its own transaction; an id of 0 on the object lets SQLite
     * pick the id through nullif.
     */
    @Override
    public void insertBLELocationLog(BTLocationLog bleLocationLog) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfBTLocationLog.insert(bleLocationLog);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
    /**
     * Inserts one alarm sound row transactionally; a row with a clashing key makes the insert
     * throw and nothing is written.
     */
    public void insertAlarmSound(AlarmSoundSettings alarmSoundSettings)
    {
        __db.beginTransaction();
        try
        {
            __insertionAdapterOfAlarmSoundSettings.insert(alarmSoundSettings);
            __db.setTransactionSuccessful();
        }
        finally
        {
            __db.endTransaction();
        }
    }
    /**
     * Updates the row whose switchCategory matches the object's category and returns how many rows
     * changed: 1 when a matching row exists, 0 when none does, in which case nothing is inserted.
     */
    public int updateAlarmSound(AlarmSoundSettings alarmSoundSettings)
    {
        __db.beginTransaction();
        try
        {
            // The counter starts at 0 and takes the adapter's affected-row count; with a single
            // entity, the result is that one count.
            int _total = 0;

            _total += __updateAdapterOfAlarmSoundSettings.handle(alarmSoundSettings);
            __db.setTransactionSuccessful();

            // The return is inside try, so the finally block still ends the transaction and
            // commits it before the value reaches the caller.
            return _total;
        }
        finally
        {
            __db.endTransaction();
        }
    }


    /**
     * Sets the connected status and connect time for one address and returns the number of rows
     * changed, 0 when the address is not stored.
     */
    public int updateStatusTOConnect(int connectedStatus, String lastConnectedDateTime, String btAddress) {
        // Acquire hands out the shared compiled statement, or a fresh one if another caller is
        // already using it; it must be paired with release in the finally block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusTOConnect.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, connectedStatus);
            _argIndex = 2;
            // A null time is bound as NULL, which clears lastConnectedDateTime for the matched
            // row.
            if (lastConnectedDateTime == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, lastConnectedDateTime);
            }
            _argIndex = 3;
            // A null address is bound as NULL; because "btAddress = NULL" is never true in SQL, no
            // row is updated and the method returns 0.
            if (btAddress == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btAddress);
            }
            // executeUpdateDelete returns the count of changed rows; this is the method's result.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction so the statement is returned for reuse only once
            // the transaction is closed; skipping it would leave later callers compiling new
            // statements.
            __preparedStmtOfUpdateStatusTOConnect.release(_stmt);
        }
    }

    /**
     * Same flow as updateStatusTOConnect, but it writes the disconnect time; it returns the number
     * of rows changed.
     */
    public int updateStatusTODisconnect(int connectedStatus, String lastDisconnectedDateTime, String btAddress) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusTODisconnect.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, connectedStatus);
            _argIndex = 2;
            // A null disconnect time clears the column to NULL for the matched address.
            if (lastDisconnectedDateTime == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, lastDisconnectedDateTime);
            }
            _argIndex = 3;
            if (btAddress == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btAddress);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStatusTODisconnect.release(_stmt);
        }
    }

    /**
     * Changes localLostType for one address in a transaction and returns the number of rows
     * changed, 0 when the address is missing or null.
     */
    public int changeLocalLostType(int localLostType, String btAddress) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfChangeLocalLostType.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // The int is widened to long for binding; any int value is accepted.
            _stmt.bindLong(_argIndex, localLostType);
            _argIndex = 2;
            if (btAddress == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btAddress);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfChangeLocalLostType.release(_stmt);
        }
    }

    /**
     * Same pattern as changeLocalLostType, for the globalLostType column.
     */
    public int changeGlobalLostType(int globalLostType, String btAddress) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfChangeGlobalLostType.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, globalLostType);
            _argIndex = 2;
            if (btAddress == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btAddress);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfChangeGlobalLostType.release(_stmt);
        }
    }

    /**
     * Renames one device and returns the number of rows changed; a null btName stores NULL rather
     * than skipping the update.
     */
    public int renameBLE(String btName, String btAddress) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRenameBLE.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // The name is placeholder 1 and the address placeholder 2, matching the SET-then-WHERE
            // order of the SQL.
            if (btName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btName);
            }
            _argIndex = 2;
            if (btAddress == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btAddress);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfRenameBLE.release(_stmt);
        }
    }

    /**
     * Stores a new battery level for one address and returns the number of rows changed.
     */
    public int updateBatteryLevel(int batteryLevel, String btAddress) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBatteryLevel.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, batteryLevel);
            _argIndex = 2;
            if (btAddress == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btAddress);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateBatteryLevel.release(_stmt);
        }
    }

    /**
     * Deletes the device row for one address in a transaction and returns the number of rows
     * removed, 0 for an unknown or null address.
     */
    public int removeBLEfrmDB(String btAddress) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveBLEfrmDB.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (btAddress == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btAddress);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveBLEfrmDB.release(_stmt);
        }
    }

    /**
     * Deletes all location rows for one MAC address and returns how many were removed; for an
     * address with, say, 12 logged points, it returns 12.
     */
    public int removeBTLocationLogfrmDB(String btMACAddress) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveBTLocationLogfrmDB.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (btMACAddress == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, btMACAddress);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveBTLocationLogfrmDB.release(_stmt);
        }
    }

    /**
     * Deletes the alarm sound settings for one category and returns the number of rows removed.
     */
    @Override
    public int removeCategorywithSound(int switchCategory)
    {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveCategorywithSound.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // The category is the only argument; there is no null case because it is a primitive
            // int.
            _stmt.bindLong(_argIndex, switchCategory);
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveCategorywithSound.release(_stmt);
        }
    }

    /**
     * Reads every device row into a new list; an empty table yields an empty list, never null. No
     * transaction is opened because this is a single read.
     */
    @Override
    public List<BLEDevice> getAllBLEDevices() {
        final String _sql = "SELECT * FROM bledevices";
        // RoomSQLiteQuery.acquire takes a pooled query object sized for 0 arguments; it must be
        // released in finally so the pool can reuse it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The cursor is opened before try, and every later step sits inside try so that close and
        // release run even if a column lookup or setter throws.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is missing from the result.
            final int _cursorIndexOfBtAddress = _cursor.getColumnIndexOrThrow("btAddress");
            final int _cursorIndexOfBtName = _cursor.getColumnIndexOrThrow("btName");
            final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
            final int _cursorIndexOfConnectedStatus = _cursor.getColumnIndexOrThrow("connectedStatus");
            final int _cursorIndexOfLastConnectedDateTime = _cursor.getColumnIndexOrThrow("lastConnectedDateTime");
            final int _cursorIndexOfLastDisconnectedDateTime = _cursor.getColumnIndexOrThrow("lastDisconnectedDateTime");
            final int _cursorIndexOfVisibleStatus = _cursor.getColumnIndexOrThrow("visibleStatus");
            final int _cursorIndexOfLocalLostType = _cursor.getColumnIndexOrThrow("localLostType");
            final int _cursorIndexOfIsFoundinLocalLost = _cursor.getColumnIndexOrThrow("isFoundinLocalLost");
            final int _cursorIndexOfGlobalLostType = _cursor.getColumnIndexOrThrow("globalLostType");
            final int _cursorIndexOfIsFoundinGlobalLostLost = _cursor.getColumnIndexOrThrow("isFoundinGlobalLost");
            final int _cursorIndexOfSwitchCategory = _cursor.getColumnIndexOrThrow("switchCategory");
            final int _cursorIndexOfBatteryLevel = _cursor.getColumnIndexOrThrow("batteryLevel");
            // The list is presized to the row count, so adding rows does not grow it.
            final List<BLEDevice> _result = new ArrayList<BLEDevice>(_cursor.getCount());
            // moveToNext starts before the first row and returns false past the last, so each row
            // is visited once, in the order SQLite returns them.
            while(_cursor.moveToNext()) {
                final BLEDevice _item;
                _item = new BLEDevice();
                final String _tmpBtAddress;
                // getString returns null for a NULL column, so missing addresses, names or times
                // arrive as null on the object.
                _tmpBtAddress = _cursor.getString(_cursorIndexOfBtAddress);
                _item.setBtAddress(_tmpBtAddress);
                final String _tmpBtName;
                _tmpBtName = _cursor.getString(_cursorIndexOfBtName);
                _item.setBtName(_tmpBtName);
                final int _tmpRssi;
                // With Android's SQLite cursor, a NULL in an integer column reads as 0 through
                // getInt.
                _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
                _item.setRssi(_tmpRssi);
                final int _tmpConnectedStatus;
                _tmpConnectedStatus = _cursor.getInt(_cursorIndexOfConnectedStatus);
                _item.setConnectedStatus(_tmpConnectedStatus);
                final String _tmpLastConnectedDateTime;
                _tmpLastConnectedDateTime = _cursor.getString(_cursorIndexOfLastConnectedDateTime);
                _item.setLastConnectedDateTime(_tmpLastConnectedDateTime);
                final String _tmpLastDisconnectedDateTime;
                _tmpLastDisconnectedDateTime = _cursor.getString(_cursorIndexOfLastDisconnectedDateTime);
                _item.setLastDisconnectedDateTime(_tmpLastDisconnectedDateTime);
                final int _tmpVisibleStatus;
                _tmpVisibleStatus = _cursor.getInt(_cursorIndexOfVisibleStatus);
                _item.setVisibleStatus(_tmpVisibleStatus);
                final int _tmpLocalLostType;
                _tmpLocalLostType = _cursor.getInt(_cursorIndexOfLocalLostType);
                _item.setLocalLostType(_tmpLocalLostType);
                final boolean _tmpIsFoundinLocalLost;
                final int _tmp;
                // The stored 1/0 flag is turned back into a boolean by testing for non-zero, so a
                // stored 2 would also read as true.
                _tmp = _cursor.getInt(_cursorIndexOfIsFoundinLocalLost);
                _tmpIsFoundinLocalLost = _tmp != 0;
                _item.setFoundinLocalLost(_tmpIsFoundinLocalLost);
                final int _tmpGlobalLostType;
                _tmpGlobalLostType = _cursor.getInt(_cursorIndexOfGlobalLostType);
                _item.setGlobalLostType(_tmpGlobalLostType);
                final boolean _tmpIsFoundinGlobalLostLost;
                final int _tmp_1;
                // Same non-zero test for the global flag; the local variable names differ from the
                // column name, but the lookup uses "isFoundinGlobalLost".
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFoundinGlobalLostLost);
                _tmpIsFoundinGlobalLostLost = _tmp_1 != 0;
                _item.setFoundinGlobalLost(_tmpIsFoundinGlobalLostLost);
                final int _tmpSwitchCategory;
                _tmpSwitchCategory = _cursor.getInt(_cursorIndexOfSwitchCategory);
                _item.setSwitchCategory(_tmpSwitchCategory);
                final int _tmpBatteryLevel;
                _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                _item.setBatteryLevel(_tmpBatteryLevel);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor frees its window, and releasing the statement returns it to the
            // query pool; both run whether the loop finished or threw.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the devices whose connectedStatus and switchCategory both equal the given values; no
     * match yields an empty list.
     */
    public List<BLEDevice> getAllConnectedDevices(int connectedStatus, int switchCategory) {
        // Both conditions are joined by AND, so a device with the right status but another
        // category is left out.
        final String _sql = "SELECT * FROM bledevices WHERE connectedStatus = ? AND switchCategory = ?";
        // The pooled query is sized for two arguments, matching the two placeholders bound just
        // below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, connectedStatus);
        _argIndex = 2;
        _statement.bindLong(_argIndex, switchCategory);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfBtAddress = _cursor.getColumnIndexOrThrow("btAddress");
            final int _cursorIndexOfBtName = _cursor.getColumnIndexOrThrow("btName");
            final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
            final int _cursorIndexOfConnectedStatus = _cursor.getColumnIndexOrThrow("connectedStatus");
            final int _cursorIndexOfLastConnectedDateTime = _cursor.getColumnIndexOrThrow("lastConnectedDateTime");
            final int _cursorIndexOfLastDisconnectedDateTime = _cursor.getColumnIndexOrThrow("lastDisconnectedDateTime");
            final int _cursorIndexOfVisibleStatus = _cursor.getColumnIndexOrThrow("visibleStatus");
            final int _cursorIndexOfLocalLostType = _cursor.getColumnIndexOrThrow("localLostType");
            final int _cursorIndexOfIsFoundinLocalLost = _cursor.getColumnIndexOrThrow("isFoundinLocalLost");
            final int _cursorIndexOfGlobalLostType = _cursor.getColumnIndexOrThrow("globalLostType");
            final int _cursorIndexOfIsFoundinGlobalLostLost = _cursor.getColumnIndexOrThrow("isFoundinGlobalLost");
            final int _cursorIndexOfSwitchCategory = _cursor.getColumnIndexOrThrow("switchCategory");
            final int _cursorIndexOfBatteryLevel = _cursor.getColumnIndexOrThrow("batteryLevel");
            // Row mapping from here down is the same as in getAllBLEDevices, so a schema change
            // must be copied into every reader.
            final List<BLEDevice> _result = new ArrayList<BLEDevice>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BLEDevice _item;
                _item = new BLEDevice();
                final String _tmpBtAddress;
                _tmpBtAddress = _cursor.getString(_cursorIndexOfBtAddress);
                _item.setBtAddress(_tmpBtAddress);
                final String _tmpBtName;
                _tmpBtName = _cursor.getString(_cursorIndexOfBtName);
                _item.setBtName(_tmpBtName);
                final int _tmpRssi;
                _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
                _item.setRssi(_tmpRssi);
                final int _tmpConnectedStatus;
                _tmpConnectedStatus = _cursor.getInt(_cursorIndexOfConnectedStatus);
                _item.setConnectedStatus(_tmpConnectedStatus);
                final String _tmpLastConnectedDateTime;
                _tmpLastConnectedDateTime = _cursor.getString(_cursorIndexOfLastConnectedDateTime);
                _item.setLastConnectedDateTime(_tmpLastConnectedDateTime);
                final String _tmpLastDisconnectedDateTime;
                _tmpLastDisconnectedDateTime = _cursor.getString(_cursorIndexOfLastDisconnectedDateTime);
                _item.setLastDisconnectedDateTime(_tmpLastDisconnectedDateTime);
                final int _tmpVisibleStatus;
                _tmpVisibleStatus = _cursor.getInt(_cursorIndexOfVisibleStatus);
                _item.setVisibleStatus(_tmpVisibleStatus);
                final int _tmpLocalLostType;
                _tmpLocalLostType = _cursor.getInt(_cursorIndexOfLocalLostType);
                _item.setLocalLostType(_tmpLocalLostType);
                final boolean _tmpIsFoundinLocalLost;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFoundinLocalLost);
                _tmpIsFoundinLocalLost = _tmp != 0;
                _item.setFoundinLocalLost(_tmpIsFoundinLocalLost);
                final int _tmpGlobalLostType;
                _tmpGlobalLostType = _cursor.getInt(_cursorIndexOfGlobalLostType);
                _item.setGlobalLostType(_tmpGlobalLostType);
                final boolean _tmpIsFoundinGlobalLostLost;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFoundinGlobalLostLost);
                _tmpIsFoundinGlobalLostLost = _tmp_1 != 0;
                _item.setFoundinGlobalLost(_tmpIsFoundinGlobalLostLost);
                final int _tmpSwitchCategory;
                _tmpSwitchCategory = _cursor.getInt(_cursorIndexOfSwitchCategory);
                _item.setSwitchCategory(_tmpSwitchCategory);
                final int _tmpBatteryLevel;
                _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                _item.setBatteryLevel(_tmpBatteryLevel);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows whose btAddress equals the argument as a list, empty when none match,
     * rather than a single device.
     */
    public List<BLEDevice> findBLEDevicesWithMACAddress(String btAddress) {
        final String _sql = "SELECT * FROM bledevices WHERE btAddress = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null address is bound as NULL, which no row can equal, so the method then returns an
        // empty list.
        if (btAddress == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, btAddress);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfBtAddress = _cursor.getColumnIndexOrThrow("btAddress");
            final int _cursorIndexOfBtName = _cursor.getColumnIndexOrThrow("btName");
            final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
            final int _cursorIndexOfConnectedStatus = _cursor.getColumnIndexOrThrow("connectedStatus");
            final int _cursorIndexOfLastConnectedDateTime = _cursor.getColumnIndexOrThrow("lastConnectedDateTime");
            final int _cursorIndexOfLastDisconnectedDateTime = _cursor.getColumnIndexOrThrow("lastDisconnectedDateTime");
            final int _cursorIndexOfVisibleStatus = _cursor.getColumnIndexOrThrow("visibleStatus");
            final int _cursorIndexOfLocalLostType = _cursor.getColumnIndexOrThrow("localLostType");
            final int _cursorIndexOfIsFoundinLocalLost = _cursor.getColumnIndexOrThrow("isFoundinLocalLost");
            final int _cursorIndexOfGlobalLostType = _cursor.getColumnIndexOrThrow("globalLostType");
            final int _cursorIndexOfIsFoundinGlobalLostLost = _cursor.getColumnIndexOrThrow("isFoundinGlobalLost");
            final int _cursorIndexOfSwitchCategory = _cursor.getColumnIndexOrThrow("switchCategory");
            final int _cursorIndexOfBatteryLevel = _cursor.getColumnIndexOrThrow("batteryLevel");
            // Each match becomes one BLEDevice with all thirteen fields copied from the cursor.
            final List<BLEDevice> _result = new ArrayList<BLEDevice>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BLEDevice _item;
                _item = new BLEDevice();
                final String _tmpBtAddress;
                _tmpBtAddress = _cursor.getString(_cursorIndexOfBtAddress);
                _item.setBtAddress(_tmpBtAddress);
                final String _tmpBtName;
                _tmpBtName = _cursor.getString(_cursorIndexOfBtName);
                _item.setBtName(_tmpBtName);
                final int _tmpRssi;
                _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
                _item.setRssi(_tmpRssi);
                final int _tmpConnectedStatus;
                _tmpConnectedStatus = _cursor.getInt(_cursorIndexOfConnectedStatus);
                _item.setConnectedStatus(_tmpConnectedStatus);
                final String _tmpLastConnectedDateTime;
                _tmpLastConnectedDateTime = _cursor.getString(_cursorIndexOfLastConnectedDateTime);
                _item.setLastConnectedDateTime(_tmpLastConnectedDateTime);
                final String _tmpLastDisconnectedDateTime;
                _tmpLastDisconnectedDateTime = _cursor.getString(_cursorIndexOfLastDisconnectedDateTime);
                _item.setLastDisconnectedDateTime(_tmpLastDisconnectedDateTime);
                final int _tmpVisibleStatus;
                _tmpVisibleStatus = _cursor.getInt(_cursorIndexOfVisibleStatus);
                _item.setVisibleStatus(_tmpVisibleStatus);
                final int _tmpLocalLostType;
                _tmpLocalLostType = _cursor.getInt(_cursorIndexOfLocalLostType);
                _item.setLocalLostType(_tmpLocalLostType);
                final boolean _tmpIsFoundinLocalLost;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFoundinLocalLost);
                _tmpIsFoundinLocalLost = _tmp != 0;
                _item.setFoundinLocalLost(_tmpIsFoundinLocalLost);
                final int _tmpGlobalLostType;
                _tmpGlobalLostType = _cursor.getInt(_cursorIndexOfGlobalLostType);
                _item.setGlobalLostType(_tmpGlobalLostType);
                final boolean _tmpIsFoundinGlobalLostLost;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFoundinGlobalLostLost);
                _tmpIsFoundinGlobalLostLost = _tmp_1 != 0;
                _item.setFoundinGlobalLost(_tmpIsFoundinGlobalLostLost);
                final int _tmpSwitchCategory;
                _tmpSwitchCategory = _cursor.getInt(_cursorIndexOfSwitchCategory);
                _item.setSwitchCategory(_tmpSwitchCategory);
                final int _tmpBatteryLevel;
                _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                _item.setBatteryLevel(_tmpBatteryLevel);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns devices in one category that either have the given connectedStatus or have
     * localLostType or globalLostType equal to 1.
     */
    public List<BLEDevice> getMisplacedBLEDeviceList(int connectedStatus, int switchCategory) {
        // The parentheses make the OR group bind before AND. For example, a row with status 1,
        // localLostType 1 and category 2 is returned for arguments (0, 2) through the
        // localLostType test, but not for (0, 3), because the category does not match.
        final String _sql = "SELECT * FROM bledevices WHERE (connectedStatus = ? OR localLostType = 1 or globalLostType = 1) AND switchCategory = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Placeholder 1 is the status inside the OR group; placeholder 2 is the category outside
        // it.
        _statement.bindLong(_argIndex, connectedStatus);
        _argIndex = 2;
        _statement.bindLong(_argIndex, switchCategory);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfBtAddress = _cursor.getColumnIndexOrThrow("btAddress");
            final int _cursorIndexOfBtName = _cursor.getColumnIndexOrThrow("btName");
            final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
            final int _cursorIndexOfConnectedStatus = _cursor.getColumnIndexOrThrow("connectedStatus");
            final int _cursorIndexOfLastConnectedDateTime = _cursor.getColumnIndexOrThrow("lastConnectedDateTime");
            final int _cursorIndexOfLastDisconnectedDateTime = _cursor.getColumnIndexOrThrow("lastDisconnectedDateTime");
            final int _cursorIndexOfVisibleStatus = _cursor.getColumnIndexOrThrow("visibleStatus");
            final int _cursorIndexOfLocalLostType = _cursor.getColumnIndexOrThrow("localLostType");
            final int _cursorIndexOfIsFoundinLocalLost = _cursor.getColumnIndexOrThrow("isFoundinLocalLost");
            final int _cursorIndexOfGlobalLostType = _cursor.getColumnIndexOrThrow("globalLostType");
            final int _cursorIndexOfIsFoundinGlobalLostLost = _cursor.getColumnIndexOrThrow("isFoundinGlobalLost");
            final int _cursorIndexOfSwitchCategory = _cursor.getColumnIndexOrThrow("switchCategory");
            final int _cursorIndexOfBatteryLevel = _cursor.getColumnIndexOrThrow("batteryLevel");
            // Mapping matches getAllBLEDevices; the lost-type values are copied as stored, not
            // reinterpreted.
            final List<BLEDevice> _result = new ArrayList<BLEDevice>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BLEDevice _item;
                _item = new BLEDevice();
                final String _tmpBtAddress;
                _tmpBtAddress = _cursor.getString(_cursorIndexOfBtAddress);
                _item.setBtAddress(_tmpBtAddress);
                final String _tmpBtName;
                _tmpBtName = _cursor.getString(_cursorIndexOfBtName);
                _item.setBtName(_tmpBtName);
                final int _tmpRssi;
                _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
                _item.setRssi(_tmpRssi);
                final int _tmpConnectedStatus;
                _tmpConnectedStatus = _cursor.getInt(_cursorIndexOfConnectedStatus);
                _item.setConnectedStatus(_tmpConnectedStatus);
                final String _tmpLastConnectedDateTime;
                _tmpLastConnectedDateTime = _cursor.getString(_cursorIndexOfLastConnectedDateTime);
                _item.setLastConnectedDateTime(_tmpLastConnectedDateTime);
                final String _tmpLastDisconnectedDateTime;
                _tmpLastDisconnectedDateTime = _cursor.getString(_cursorIndexOfLastDisconnectedDateTime);
                _item.setLastDisconnectedDateTime(_tmpLastDisconnectedDateTime);
                final int _tmpVisibleStatus;
                _tmpVisibleStatus = _cursor.getInt(_cursorIndexOfVisibleStatus);
                _item.setVisibleStatus(_tmpVisibleStatus);
                final int _tmpLocalLostType;
                _tmpLocalLostType = _cursor.getInt(_cursorIndexOfLocalLostType);
                _item.setLocalLostType(_tmpLocalLostType);
                final boolean _tmpIsFoundinLocalLost;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFoundinLocalLost);
                _tmpIsFoundinLocalLost = _tmp != 0;
                _item.setFoundinLocalLost(_tmpIsFoundinLocalLost);
                final int _tmpGlobalLostType;
                _tmpGlobalLostType = _cursor.getInt(_cursorIndexOfGlobalLostType);
                _item.setGlobalLostType(_tmpGlobalLostType);
                final boolean _tmpIsFoundinGlobalLostLost;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFoundinGlobalLostLost);
                _tmpIsFoundinGlobalLostLost = _tmp_1 != 0;
                _item.setFoundinGlobalLost(_tmpIsFoundinGlobalLostLost);
                final int _tmpSwitchCategory;
                _tmpSwitchCategory = _cursor.getInt(_cursorIndexOfSwitchCategory);
                _item.setSwitchCategory(_tmpSwitchCategory);
                final int _tmpBatteryLevel;
                _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                _item.setBatteryLevel(_tmpBatteryLevel);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all devices with the given connectedStatus in any category; compared with
     * getAllConnectedDevices, it drops the switchCategory filter.
     */
    public List<BLEDevice> getAllDevicesBasedOnConnectionStatus(int connectedStatus) {
        // One placeholder, bound below as a long.
        final String _sql = "SELECT * FROM bledevices WHERE connectedStatus = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, connectedStatus);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfBtAddress = _cursor.getColumnIndexOrThrow("btAddress");
            final int _cursorIndexOfBtName = _cursor.getColumnIndexOrThrow("btName");
            final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
            final int _cursorIndexOfConnectedStatus = _cursor.getColumnIndexOrThrow("connectedStatus");
            final int _cursorIndexOfLastConnectedDateTime = _cursor.getColumnIndexOrThrow("lastConnectedDateTime");
            final int _cursorIndexOfLastDisconnectedDateTime = _cursor.getColumnIndexOrThrow("lastDisconnectedDateTime");
            final int _cursorIndexOfVisibleStatus = _cursor.getColumnIndexOrThrow("visibleStatus");
            final int _cursorIndexOfLocalLostType = _cursor.getColumnIndexOrThrow("localLostType");
            final int _cursorIndexOfIsFoundinLocalLost = _cursor.getColumnIndexOrThrow("isFoundinLocalLost");
            final int _cursorIndexOfGlobalLostType = _cursor.getColumnIndexOrThrow("globalLostType");
            final int _cursorIndexOfIsFoundinGlobalLostLost = _cursor.getColumnIndexOrThrow("isFoundinGlobalLost");
            final int _cursorIndexOfSwitchCategory = _cursor.getColumnIndexOrThrow("switchCategory");
            final int _cursorIndexOfBatteryLevel = _cursor.getColumnIndexOrThrow("batteryLevel");
            // The result list is presized to the cursor's row count, as in the other readers.
            final List<BLEDevice> _result = new ArrayList<BLEDevice>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BLEDevice _item;
                _item = new BLEDevice();
                final String _tmpBtAddress;
                _tmpBtAddress = _cursor.getString(_cursorIndexOfBtAddress);
                _item.setBtAddress(_tmpBtAddress);
                final String _tmpBtName;
                _tmpBtName = _cursor.getString(_cursorIndexOfBtName);
                _item.setBtName(_tmpBtName);
                final int _tmpRssi;
                _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
                _item.setRssi(_tmpRssi);
                final int _tmpConnectedStatus;
                _tmpConnectedStatus = _cursor.getInt(_cursorIndexOfConnectedStatus);
                _item.setConnectedStatus(_tmpConnectedStatus);
                final String _tmpLastConnectedDateTime;
                _tmpLastConnectedDateTime = _cursor.getString(_cursorIndexOfLastConnectedDateTime);
                _item.setLastConnectedDateTime(_tmpLastConnectedDateTime);
                final String _tmpLastDisconnectedDateTime;
                _tmpLastDisconnectedDateTime = _cursor.getString(_cursorIndexOfLastDisconnectedDateTime);
                _item.setLastDisconnectedDateTime(_tmpLastDisconnectedDateTime);
                final int _tmpVisibleStatus;
                _tmpVisibleStatus = _cursor.getInt(_cursorIndexOfVisibleStatus);
                _item.setVisibleStatus(_tmpVisibleStatus);
                final int _tmpLocalLostType;
                _tmpLocalLostType = _cursor.getInt(_cursorIndexOfLocalLostType);
                _item.setLocalLostType(_tmpLocalLostType);
                final boolean _tmpIsFoundinLocalLost;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFoundinLocalLost);
                _tmpIsFoundinLocalLost = _tmp != 0;
                _item.setFoundinLocalLost(_tmpIsFoundinLocalLost);
                final int _tmpGlobalLostType;
                _tmpGlobalLostType = _cursor.getInt(_cursorIndexOfGlobalLostType);
                _item.setGlobalLostType(_tmpGlobalLostType);
                final boolean _tmpIsFoundinGlobalLostLost;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFoundinGlobalLostLost);
                _tmpIsFoundinGlobalLostLost = _tmp_1 != 0;
                _item.setFoundinGlobalLost(_tmpIsFoundinGlobalLostLost);
                final int _tmpSwitchCategory;
                _tmpSwitchCategory = _cursor.getInt(_cursorIndexOfSwitchCategory);
                _item.setSwitchCategory(_tmpSwitchCategory);
                final int _tmpBatteryLevel;
                _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                _item.setBatteryLevel(_tmpBatteryLevel);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns at most result location rows for one MAC address, newest first by dateTime; for
     * result 5 and 8 stored rows, it returns the 5 with the greatest dateTime text.
     */
    public List<BTLocationLog> getLocationLogBasedonDate(String btMACAddress, int result) {
        // dateTime is compared as stored text, so newest-first depends on a format whose text
        // order follows time order. In SQLite, a negative LIMIT means no limit, and a LIMIT of 0
        // returns no rows.
        final String _sql = "SELECT * FROM blelocationlog WHERE btMACAddress = ? ORDER BY dateTime DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null MAC address binds NULL, matches nothing and produces an empty list.
        if (btMACAddress == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, btMACAddress);
        }
        _argIndex = 2;
        // The row limit is the second placeholder and is bound as a long.
        _statement.bindLong(_argIndex, result);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfBtMACAddress = _cursor.getColumnIndexOrThrow("btMACAddress");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
            final int _cursorIndexOfDateTime = _cursor.getColumnIndexOrThrow("dateTime");
            final List<BTLocationLog> _result = new ArrayList<BTLocationLog>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BTLocationLog _item;
                _item = new BTLocationLog();
                final int _tmpId;
                // The id is read back as an int, the same type used when binding it through
                // nullif.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpBtMACAddress;
                _tmpBtMACAddress = _cursor.getString(_cursorIndexOfBtMACAddress);
                _item.setBtMACAddress(_tmpBtMACAddress);
                final double _tmpLat;
                // Latitude and longitude are read as doubles, mirroring bindDouble in the insert
                // adapter.
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _item.setLat(_tmpLat);
                final double _tmpLng;
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                _item.setLng(_tmpLng);
                final String _tmpDateTime;
                _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                _item.setDateTime(_tmpDateTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the settings for one category, or null when no row matches; if several rows share
     * the category, only the first one returned is used.
     */
    public AlarmSoundSettings getAlarmSoundBasedOnCategory(int switchCategory) {
        final String _sql = "SELECT * FROM alarmsoundsettings WHERE switchCategory = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, switchCategory);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfSwitchCategory = _cursor.getColumnIndexOrThrow("switchCategory");
            final int _cursorIndexOfSoundPath = _cursor.getColumnIndexOrThrow("soundPath");
            final int _cursorIndexOfIsLocalasset = _cursor.getColumnIndexOrThrow("is_localasset");
            final AlarmSoundSettings _result;
            // moveToFirst is false on an empty cursor, which selects the null branch.
            if(_cursor.moveToFirst()) {
                _result = new AlarmSoundSettings();
                final int _tmpSwitchCategory;
                _tmpSwitchCategory = _cursor.getInt(_cursorIndexOfSwitchCategory);
                _result.setSwitchCategory(_tmpSwitchCategory);
                final String _tmpSoundPath;
                // A NULL soundPath comes back as null, so callers must handle a row with no path.
                _tmpSoundPath = _cursor.getString(_cursorIndexOfSoundPath);
                _result.setSoundPath(_tmpSoundPath);
                final boolean _tmpIs_localasset;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLocalasset);
                // Non-zero reads as true, so a stored 1 becomes true and a 0 becomes false.
                _tmpIs_localasset = _tmp != 0;
                _result.setIs_localasset(_tmpIs_localasset);
            } else {
                // A missing row returns null rather than a default object, so callers must check
                // for null before use.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads every alarm sound row into a list; an empty table gives an empty list.
     */
    @Override
    public List<AlarmSoundSettings> getAllSoundPresentinDB()
    {
        final String _sql = "SELECT * FROM alarmsoundsettings";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfSwitchCategory = _cursor.getColumnIndexOrThrow("switchCategory");
            final int _cursorIndexOfSoundPath = _cursor.getColumnIndexOrThrow("soundPath");
            final int _cursorIndexOfIsLocalasset = _cursor.getColumnIndexOrThrow("is_localasset");
            // The list is presized from getCount, and each row adds one AlarmSoundSettings.
            final List<AlarmSoundSettings> _result = new ArrayList<AlarmSoundSettings>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AlarmSoundSettings _item;
                _item = new AlarmSoundSettings();
                final int _tmpSwitchCategory;
                _tmpSwitchCategory = _cursor.getInt(_cursorIndexOfSwitchCategory);
                _item.setSwitchCategory(_tmpSwitchCategory);
                final String _tmpSoundPath;
                _tmpSoundPath = _cursor.getString(_cursorIndexOfSoundPath);
                _item.setSoundPath(_tmpSoundPath);
                final boolean _tmpIs_localasset;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLocalasset);
                // The same non-zero test as getAlarmSoundBasedOnCategory turns the stored flag
                // into a boolean.
                _tmpIs_localasset = _tmp != 0;
                _item.setIs_localasset(_tmpIs_localasset);
                _result.add(_item);
            }
            return _result;
        }
        finally
        {
            // The cursor is closed and the pooled query released even if the mapping above throws.
            _cursor.close();
            _statement.release();
        }
    }


}
