/*
 * Stand-in for the Room runtime 1.x RoomSQLiteQuery (not served by any registry): a query text
 * with its arguments, bound later to the compiled program by the SQLite layer.
 */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;

public class RoomSQLiteQuery implements SupportSQLiteQuery {
    private final String mQuery;
    /** Argument values by their 1-based index; null binds NULL. */
    private final Object[] mArgs;

    private RoomSQLiteQuery(String query, int argCount) {
        mQuery = query;
        mArgs = new Object[argCount + 1];
    }

    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        return new RoomSQLiteQuery(query, argumentCount);
    }

    @Override
    public String getSql() {
        return mQuery;
    }

    @Override
    public int getArgCount() {
        return mArgs.length - 1;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int index = 1; index < mArgs.length; index++) {
            Object arg = mArgs[index];
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof Long) {
                program.bindLong(index, (Long) arg);
            } else {
                program.bindString(index, (String) arg);
            }
        }
    }

    public void bindNull(int index) {
        mArgs[index] = null;
    }

    public void bindLong(int index, long value) {
        mArgs[index] = value;
    }

    public void bindString(int index, String value) {
        mArgs[index] = value;
    }

    /** Forgets the arguments; the query is not used again. */
    public void release() {
        java.util.Arrays.fill(mArgs, null);
    }
}
