/*
 * Keeps a local SQLite log of clicks, one row per call to insert_log_table holding the action,
 * network status, post time and location. SQLiteOpenHelper creates the table on first open and,
 * when DATABASE_VERSION is higher than the stored version, onUpgrade drops and recreates it, so
 * all logged rows are lost on an upgrade. Each insert opens the writable database and closes it
 * again before returning.
 */
package com.cynebex.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynebex.log.LOG;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = "DatabaseHelper";
    //	table name
    private static final String TABLE_LOG="click_log_table";

    //	table col name
    private static final String CLICKID="_clickid";
    private static final String ACTION="action";
    private static final String NETWORK_STATUS="network_status";
    private static final String POST_DATA_TIME="post_date_time";
    private static final String LOCATION="location";


    private static final String DATABASE_NAME = "db_myswitch";
    // Datebase Version we start with 1 and upgrade it when ever database changed
    // or table in changed
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //This call is used to create a database
        try {
            // _clickid uses AUTOINCREMENT, so row ids are not reused after deletes; network_status
            // has INTEGER affinity, so numeric text such as "1" passed to insert_log_table is
            // stored as the integer 1.
            String CREATE_UPDATEMSG_TABLE = "CREATE TABLE "+TABLE_LOG+"("

                    +CLICKID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +ACTION + " VARCHAR(500),"
                    +NETWORK_STATUS + " INTEGER DEFAULT 0,"
                    +POST_DATA_TIME + " VARCHAR(255),"
                    +LOCATION+ " VARCHAR(255)" +");";

            LOG.log(TAG,CREATE_UPDATEMSG_TABLE);
            db.execSQL(CREATE_UPDATEMSG_TABLE);

        } catch (SQLException e) {
            // The error is only printed; the helper goes on without the table and later inserts
            // return -1.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {

            LOG.log(TAG,"DROP TABLE IF EXISTS " + TABLE_LOG);
            // Drop older table if exist
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);

            //Create tables again
            onCreate(db);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the helper's cached database, then catches and logs any SQLiteException from the
     * second close instead of throwing it to the caller.
     */
    public synchronized void close() {
        try {
            super.close();
            getWritableDatabase().close();
        } catch (SQLiteException e) {
            LOG.log(TAG,"Database close error");
        }

    }


    /**
     * Inserts a click log row. Returns the new row id, or -1 when action,
     * networkStatus or postDateTime is null or the insert fails. The database
     * is closed afterwards.
     */
    public synchronized long insert_log_table(String action, String networkStatus, String postDateTime,String location) {

        SQLiteDatabase db = this.getWritableDatabase();

        long result = -1;
        ContentValues logRowValues = new ContentValues();

        try {

            if ((action != null) && (networkStatus != null)
                    && (postDateTime != null)) {

                logRowValues.put("action", action);
                logRowValues.put("network_status", networkStatus);
                logRowValues.put("post_date_time", postDateTime);
                // location is not checked, so a null location is stored as NULL, while the other
                // three values must be non-null for any row to be written.
                logRowValues.put("location",location);

                if (logRowValues != null) {
                    result = db.insert(TABLE_LOG, null, logRowValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (logRowValues != null) {
                logRowValues.clear();
            }

            // Closing here means the next call reopens the database through getWritableDatabase,
            // and callers need no separate close after an insert.
            if (db.isDbLockedByCurrentThread() || db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

}
