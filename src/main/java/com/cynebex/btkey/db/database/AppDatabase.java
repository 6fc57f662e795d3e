/*
 * Room database at schema version 1 over the device, location-log and alarm-sound entities,
 * exposing the single DAO through which all their queries run.
 */
package com.cynebex.btkey.db.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.cynebex.btkey.db.dao.BTOperationDAO;
import com.cynebex.btkey.db.model.AlarmSoundSettings;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.db.model.BTLocationLog;

@Database(entities = {BLEDevice.class, BTLocationLog.class, AlarmSoundSettings.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract BTOperationDAO btOperationDAO();
}
