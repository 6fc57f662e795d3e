package com.cynebex.btkey.db.database;

import android.arch.persistence.room.Room;
import android.content.Context;

public class DBReference {

    public static AppDatabase appDatabase;

    /**
     * The first call builds the database instance; later calls reuse the static field.
     */
    public static AppDatabase getDBReference(Context context) {
        if (appDatabase == null) {
            appDatabase = Room.databaseBuilder(context,
                    AppDatabase.class, "BLEDB").allowMainThreadQueries().build();
        }
        return appDatabase;
    }
}
