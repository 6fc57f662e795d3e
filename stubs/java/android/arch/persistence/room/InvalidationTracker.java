/*
 * Stand-in for the Room runtime 1.x InvalidationTracker (not served by any registry). The app
 * registers no table observers, so it only records its database and the tables it covers.
 */
package android.arch.persistence.room;

public class InvalidationTracker {
    final RoomDatabase mDatabase;
    final String[] mTableNames;

    public InvalidationTracker(RoomDatabase database, String... tableNames) {
        mDatabase = database;
        mTableNames = tableNames;
    }
}
