/*
 * Stand-in for the Room runtime 1.x RoomDatabase (not served by any registry). Base of the
 * checked-in AppDatabase_Impl: it opens the database through the SupportSQLiteOpenHelper that the
 * Impl makes, runs its queries and transactions, and refuses main-thread access unless the
 * builder allowed it.
 */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import java.util.List;

public abstract class RoomDatabase {
    /** Read by the generated open delegate; this app adds no callbacks, so it stays null. */
    protected List<Callback> mCallbacks;
    /** Set by the generated delegate each time the database is opened. */
    protected volatile SupportSQLiteDatabase mDatabase;
    private SupportSQLiteOpenHelper mOpenHelper;
    private final InvalidationTracker mInvalidationTracker;
    private boolean mAllowMainThreadQueries;

    public RoomDatabase() {
        mInvalidationTracker = createInvalidationTracker();
    }

    void init(DatabaseConfiguration configuration) {
        mOpenHelper = createOpenHelper(configuration);
        mAllowMainThreadQueries = configuration.allowMainThreadQueries;
    }

    protected abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config);

    protected abstract InvalidationTracker createInvalidationTracker();

    public abstract void clearAllTables();

    public SupportSQLiteOpenHelper getOpenHelper() {
        return mOpenHelper;
    }

    /** Called on every open. No observer is ever added to the tracker, so there is nothing to sync. */
    protected void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
    }

    public void assertNotMainThread() {
        if (mAllowMainThreadQueries) {
            return;
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since"
                    + " it may potentially lock the UI for a long period of time.");
        }
    }

    public Cursor query(SupportSQLiteQuery query) {
        assertNotMainThread();
        return mOpenHelper.getWritableDatabase().query(query);
    }

    SupportSQLiteStatement compileStatement(String sql) {
        assertNotMainThread();
        return mOpenHelper.getWritableDatabase().compileStatement(sql);
    }

    public void beginTransaction() {
        assertNotMainThread();
        mOpenHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        mOpenHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        mOpenHelper.getWritableDatabase().endTransaction();
    }

    /** Made by Room.databaseBuilder. */
    public static class Builder<T extends RoomDatabase> {
        private final Class<T> mDatabaseClass;
        private final String mName;
        private final Context mContext;
        private boolean mAllowMainThreadQueries;

        Builder(Context context, Class<T> klass, String name) {
            mContext = context;
            mDatabaseClass = klass;
            mName = name;
        }

        public Builder<T> allowMainThreadQueries() {
            mAllowMainThreadQueries = true;
            return this;
        }

        public T build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Cannot provide null context for the database.");
            }
            DatabaseConfiguration configuration = new DatabaseConfiguration(mContext, mName,
                    new FrameworkSQLiteOpenHelperFactory(), mAllowMainThreadQueries);
            T db = Room.getGeneratedImplementation(mDatabaseClass);
            db.init(configuration);
            return db;
        }
    }

    /** Hooks around creating and opening the database. */
    public abstract static class Callback {
        public void onCreate(SupportSQLiteDatabase db) {
        }

        public void onOpen(SupportSQLiteDatabase db) {
        }
    }
}
