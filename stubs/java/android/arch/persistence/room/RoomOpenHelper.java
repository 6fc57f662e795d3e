/*
 * Stand-in for the Room runtime 1.x RoomOpenHelper (not served by any registry). The open-helper
 * callback the generated AppDatabase_Impl builds: it creates the tables of a new file, and on
 * every open checks that the file was made for this schema (identity hash in room_master_table)
 * before handing it to the generated delegate. Migrations are not supported: the app has one
 * schema version.
 */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.database.Cursor;

public class RoomOpenHelper extends SupportSQLiteOpenHelper.Callback {
    private final Delegate mDelegate;
    private final String mIdentityHash;
    private final String mLegacyHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash, String legacyHash) {
        super(delegate.version);
        mDelegate = delegate;
        mIdentityHash = identityHash;
        mLegacyHash = legacyHash;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        mDelegate.createAllTables(db);
        mDelegate.onCreate(db);
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                + " is needed, and none is provided.");
    }

    @Override
    public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        checkIdentity(db);
        mDelegate.onOpen(db);
    }

    /**
     * A file with a room_master_table must carry this schema's hash. A file without one (not made
     * here) is accepted only if its tables match the schema, and is then stamped with the hash.
     */
    private void checkIdentity(SupportSQLiteDatabase db) {
        if (hasMasterTable(db)) {
            String identityHash = null;
            Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1");
            try {
                if (cursor.moveToFirst()) {
                    identityHash = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
            if (!mIdentityHash.equals(identityHash) && !mLegacyHash.equals(identityHash)) {
                throw new IllegalStateException("Room cannot verify the data integrity. Looks like"
                        + " you've changed schema but forgot to update the version number.");
            }
        } else {
            mDelegate.validateMigration(db);
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)",
                    new Object[]{mIdentityHash});
        }
    }

    private static boolean hasMasterTable(SupportSQLiteDatabase db) {
        Cursor cursor = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new Object[]{"room_master_table"});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The generated schema code: makes, drops, opens and checks the tables. */
    public abstract static class Delegate {
        public final int version;

        public Delegate(int version) {
            this.version = version;
        }

        protected abstract void dropAllTables(SupportSQLiteDatabase database);

        protected abstract void createAllTables(SupportSQLiteDatabase database);

        protected abstract void onOpen(SupportSQLiteDatabase database);

        protected abstract void onCreate(SupportSQLiteDatabase database);

        /** Throws when the tables on disk differ from the schema. */
        protected abstract void validateMigration(SupportSQLiteDatabase db);
    }
}
