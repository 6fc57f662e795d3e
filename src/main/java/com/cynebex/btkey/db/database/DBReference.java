package com.cynebex.btkey.db.database;

import android.arch.persistence.room.Room;
import android.content.Context;

public class DBReference {

    public static AppDatabase appDatabase;

    /**
     * Every call builds a new database instance and replaces the static field.
     */
    public static AppDatabase getDBReference(Context context) {
        appDatabase = Room.databaseBuilder(context,
                AppDatabase.class, "BLEDB").allowMainThreadQueries().build();
        return appDatabase;
    }
}
