/*
 * Concrete Room database behind AppDatabase: it builds the SQLite open helper, reports table
 * changes, empties all tables and hands out the DAO. createOpenHelper wraps a RoomOpenHelper whose
 * delegate creates the three tables plus Room's master table on first creation. The delegate also
 * turns foreign keys on at every open and, after a migration, checks that each table still matches
 * the expected schema. The invalidation tracker watches the same three tables, and btOperationDAO
 * lazily creates one shared DAO bound to this database.
 */
package com.cynebex.btkey.db.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.os.Build;

import com.cynebex.btkey.db.dao.BTOperationDAO;
import com.cynebex.btkey.db.dao.BTOperationDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked null check in btOperationDAO never sees a partly built DAO
   * published by another thread.
   */
  private volatile BTOperationDAO _bTOperationDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 must equal the @Database version. RoomOpenHelper compares the first hash string
    // with the one stored in room_master_table when opening and throws on a mismatch, so it must
    // stay identical to the value createAllTables inserts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // btAddress is the primary key, so each device address has exactly one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bledevices` (`btAddress` TEXT NOT NULL, `btName` TEXT, `rssi` INTEGER NOT NULL, `connectedStatus` INTEGER NOT NULL, `lastConnectedDateTime` TEXT, `lastDisconnectedDateTime` TEXT, `visibleStatus` INTEGER NOT NULL, `localLostType` INTEGER NOT NULL, `isFoundinLocalLost` INTEGER NOT NULL, `globalLostType` INTEGER NOT NULL, `isFoundinGlobalLost` INTEGER NOT NULL, `switchCategory` INTEGER NOT NULL, `batteryLevel` INTEGER NOT NULL, PRIMARY KEY(`btAddress`))");
        // btMACAddress references bledevices(btAddress) with NO ACTION. Once foreign keys are on,
        // this rejects log rows for unknown addresses and blocks deleting a device that still has
        // logs, while a null btMACAddress is allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `blelocationlog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `btMACAddress` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `dateTime` TEXT, FOREIGN KEY(`btMACAddress`) REFERENCES `bledevices`(`btAddress`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // switchCategory is the primary key, so there is at most one sound setting per category.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarmsoundsettings` (`switchCategory` INTEGER NOT NULL, `soundPath` TEXT, `is_localasset` INTEGER NOT NULL, PRIMARY KEY(`switchCategory`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps room_master_table at a single row holding the
        // current identity hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"93fa444aaf4a9d41c61b4fbc15c1ecae\")");
      }

      // Drops only the entity tables. room_master_table stays and is overwritten when
      // createAllTables runs again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `bledevices`");
        _db.execSQL("DROP TABLE IF EXISTS `blelocationlog`");
        _db.execSQL("DROP TABLE IF EXISTS `alarmsoundsettings`");
      }

      // Forwards first creation to the callbacks registered on the database builder, in
      // registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is set before the tracker and callbacks run so they can use it. foreign_keys is
      // enabled on every open because SQLite keeps that setting per connection and defaults it to
      // off.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // For each table, builds the expected columns, foreign keys and indices, then compares them
      // with what TableInfo.read finds in the file, throwing with both descriptions on any
      // difference. In each Column, the boolean is NOT NULL and the last number is the primary-key
      // position: 1 for the key column and 0 for the others. A change to an entity must be
      // mirrored here and in createAllTables.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBledevices = new HashMap<String, TableInfo.Column>(13);
        _columnsBledevices.put("btAddress", new TableInfo.Column("btAddress", "TEXT", true, 1));
        _columnsBledevices.put("btName", new TableInfo.Column("btName", "TEXT", false, 0));
        _columnsBledevices.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0));
        _columnsBledevices.put("connectedStatus", new TableInfo.Column("connectedStatus", "INTEGER", true, 0));
        _columnsBledevices.put("lastConnectedDateTime", new TableInfo.Column("lastConnectedDateTime", "TEXT", false, 0));
        _columnsBledevices.put("lastDisconnectedDateTime", new TableInfo.Column("lastDisconnectedDateTime", "TEXT", false, 0));
        _columnsBledevices.put("visibleStatus", new TableInfo.Column("visibleStatus", "INTEGER", true, 0));
        _columnsBledevices.put("localLostType", new TableInfo.Column("localLostType", "INTEGER", true, 0));
        _columnsBledevices.put("isFoundinLocalLost", new TableInfo.Column("isFoundinLocalLost", "INTEGER", true, 0));
        _columnsBledevices.put("globalLostType", new TableInfo.Column("globalLostType", "INTEGER", true, 0));
        _columnsBledevices.put("isFoundinGlobalLost", new TableInfo.Column("isFoundinGlobalLost", "INTEGER", true, 0));
        _columnsBledevices.put("switchCategory", new TableInfo.Column("switchCategory", "INTEGER", true, 0));
        _columnsBledevices.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBledevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBledevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBledevices = new TableInfo("bledevices", _columnsBledevices, _foreignKeysBledevices, _indicesBledevices);
        final TableInfo _existingBledevices = TableInfo.read(_db, "bledevices");
        if (! _infoBledevices.equals(_existingBledevices)) {
          throw new IllegalStateException("Migration didn't properly handle bledevices(com.cynebex.btkey.db.model.BLEDevice).\n"
                  + " Expected:\n" + _infoBledevices + "\n"
                  + " Found:\n" + _existingBledevices);
        }
        final HashMap<String, TableInfo.Column> _columnsBlelocationlog = new HashMap<String, TableInfo.Column>(5);
        _columnsBlelocationlog.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBlelocationlog.put("btMACAddress", new TableInfo.Column("btMACAddress", "TEXT", false, 0));
        _columnsBlelocationlog.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsBlelocationlog.put("lng", new TableInfo.Column("lng", "REAL", true, 0));
        _columnsBlelocationlog.put("dateTime", new TableInfo.Column("dateTime", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlelocationlog = new HashSet<TableInfo.ForeignKey>(1);
        // Must agree with the FOREIGN KEY clause in createAllTables, including the NO ACTION
        // update and delete rules, or validation fails.
        _foreignKeysBlelocationlog.add(new TableInfo.ForeignKey("bledevices", "NO ACTION", "NO ACTION", Arrays.asList("btMACAddress"), Arrays.asList("btAddress")));
        final HashSet<TableInfo.Index> _indicesBlelocationlog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlelocationlog = new TableInfo("blelocationlog", _columnsBlelocationlog, _foreignKeysBlelocationlog, _indicesBlelocationlog);
        final TableInfo _existingBlelocationlog = TableInfo.read(_db, "blelocationlog");
        if (! _infoBlelocationlog.equals(_existingBlelocationlog)) {
          throw new IllegalStateException("Migration didn't properly handle blelocationlog(com.cynebex.btkey.db.model.BTLocationLog).\n"
                  + " Expected:\n" + _infoBlelocationlog + "\n"
                  + " Found:\n" + _existingBlelocationlog);
        }
        final HashMap<String, TableInfo.Column> _columnsAlarmsoundsettings = new HashMap<String, TableInfo.Column>(3);
        _columnsAlarmsoundsettings.put("switchCategory", new TableInfo.Column("switchCategory", "INTEGER", true, 1));
        _columnsAlarmsoundsettings.put("soundPath", new TableInfo.Column("soundPath", "TEXT", false, 0));
        _columnsAlarmsoundsettings.put("is_localasset", new TableInfo.Column("is_localasset", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmsoundsettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarmsoundsettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarmsoundsettings = new TableInfo("alarmsoundsettings", _columnsAlarmsoundsettings, _foreignKeysAlarmsoundsettings, _indicesAlarmsoundsettings);
        final TableInfo _existingAlarmsoundsettings = TableInfo.read(_db, "alarmsoundsettings");
        if (! _infoAlarmsoundsettings.equals(_existingAlarmsoundsettings)) {
          throw new IllegalStateException("Migration didn't properly handle alarmsoundsettings(com.cynebex.btkey.db.model.AlarmSoundSettings).\n"
                  + " Expected:\n" + _infoAlarmsoundsettings + "\n"
                  + " Found:\n" + _existingAlarmsoundsettings);
        }
      }
    }, "93fa444aaf4a9d41c61b4fbc15c1ecae", "6c73971f4d2bf193130c186b59aaa712");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists every entity table so observers are notified after writes to any of them.
    return new InvalidationTracker(this, "bledevices","blelocationlog","alarmsoundsettings");
  }

  /**
   * Must run off the main thread, since assertNotMainThread throws there. Empties all three tables
   * in one transaction, then compacts the file.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On versions before Lollipop, foreign keys are turned off before the transaction starts,
    // because SQLite ignores a foreign_keys change made inside a transaction. On Lollipop and
    // later, checks are deferred to commit instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Log rows go first, though with checks deferred or disabled the order causes no constraint
      // failure. By commit, all three tables are empty.
      _db.execSQL("DELETE FROM `blelocationlog`");
      _db.execSQL("DELETE FROM `bledevices`");
      _db.execSQL("DELETE FROM `alarmsoundsettings`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Runs after endTransaction. The WAL checkpoint writes pending pages into the main file, and
      // VACUUM is skipped while an outer transaction is still open because SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BTOperationDAO btOperationDAO() {
    if (_bTOperationDAO != null) {
      return _bTOperationDAO;
    } else {
      synchronized(this) {
        if(_bTOperationDAO == null) {
          _bTOperationDAO = new BTOperationDAO_Impl(this);
        }
        return _bTOperationDAO;
      }
    }
  }
}
