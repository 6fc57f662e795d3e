/*
 * Stores timestamped location records for Bluetooth keys in one SQLite table managed by
 * SQLiteOpenHelper. onCreate builds the table, and onUpgrade drops and rebuilds it, which discards
 * all stored rows. The three data methods are synchronized on this helper, so they never overlap
 * on one instance. Their main paths close the database handle in a finally block. Every column
 * except _id is TEXT, so ordering by date and time compares strings.
 */
package com.cynebex.btkey.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cynebex.btkey.bean.BtKeyLocationBean;
import com.cynebex.log.LOG;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {


    private final static String TAG="DatabaseHelper";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops every stored
     * location.
     */
    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_NAME="db_mSwitch_bt_key";
    private static final String TABLE_BT_LOCATION="bt_location";

    // common column names
    private static final String AUTOINCRIMENT_ID= "_id";
    private static final String BT_NAME= "bt_name";
    private static final String BT_ADDRESS= "bt_address";
    private static final String LATITUDE= "latitude";
    private static final String LONGITUDE= "longitude";
    private static final String DATE= "date";
    private static final String TIME= "time";


    //table
    private static final String CREATE_BT_LOCATION_TABLE="CREATE TABLE " + TABLE_BT_LOCATION + "("
            + AUTOINCRIMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + BT_NAME + " TEXT,"
            + BT_ADDRESS + " TEXT,"
            + LATITUDE + " TEXT,"
            + LONGITUDE + " TEXT,"
            + DATE + " TEXT,"
            + TIME + " TEXT" + ");";

    public DatabaseHelper(Context context)
    {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQL errors are printed and swallowed, so a failed create leaves no table and the later
        // methods fail on their own calls.
        try{
            LOG.log(TAG,CREATE_BT_LOCATION_TABLE);
            db.execSQL(CREATE_BT_LOCATION_TABLE);
        }
        catch(SQLException se){
            se.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try{
            String string_drop_bt_location_table = "DROP TABLE IF EXISTS " + TABLE_BT_LOCATION;

            LOG.log(TAG,string_drop_bt_location_table);
            db.execSQL(string_drop_bt_location_table);
            // Recreating right after the drop leaves an empty table with the current schema
            // instead of no table.
            onCreate(db);
        }

        catch(SQLException se){
            se.printStackTrace();
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert. It returns -1 when the database cannot be
     * opened, when the bean is null, or when the insert throws.
     */
    public synchronized long insert_data(BtKeyLocationBean btKeyLocationBean){

        SQLiteDatabase database=null;

        long id=-1;

        try{
            database=this.getWritableDatabase();
        }
        catch (Exception e){
            e.printStackTrace();
            return -1;
        }

        ContentValues contentValues=new ContentValues();

        try{
            if(btKeyLocationBean !=null) {

                contentValues.put(BT_NAME, btKeyLocationBean.getBtName());
                contentValues.put(BT_ADDRESS, btKeyLocationBean.getBtAddress());
                contentValues.put(LATITUDE,btKeyLocationBean.getLatitude());
                contentValues.put(LONGITUDE,btKeyLocationBean.getLongitude());
                contentValues.put(DATE, btKeyLocationBean.getDate());
                contentValues.put(TIME, btKeyLocationBean.getTime());

                if(contentValues != null)
                    id=database.insert(TABLE_BT_LOCATION,null,contentValues);
            }

        }
        catch(Exception e){
            id=-1;
            e.printStackTrace();
        }
        finally {
            contentValues.clear();
            // The handle is closed after every insert, so the next call opens it again through
            // getWritableDatabase.
            if(database.isDbLockedByCurrentThread() || database.isOpen())
                database.close();
        }

        return id;
    }
    /**
     * Returns at most limit rows for one address, newest first by date and then by time. For
     * example, limit 5 with 8 matching rows gives the 5 newest. An address with no rows gives an
     * empty list. An open failure, a null cursor or an SQLException gives null, so callers must
     * handle both results.
     */
    public synchronized ArrayList<BtKeyLocationBean> getDataBasedonBTAddress(String bt_address,int limit){

        ArrayList<BtKeyLocationBean> btKeyLocationBeanArrayList=new ArrayList<>();
        SQLiteDatabase database=null;
        Cursor cursor=null;

        try{
            database=this.getReadableDatabase();
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        // the address is bound as an argument instead of being concatenated into the query
        String selectQuery="SELECT * FROM " + TABLE_BT_LOCATION + " WHERE "+ BT_ADDRESS +" = ? ORDER BY "+ DATE+" DESC "+" , "+ TIME+" DESC "+" "+" LIMIT "+ limit+";";

        LOG.log(TAG,"selectQuery " +selectQuery);

        try{
            // String.valueOf turns a null address into the text "null", which is bound instead of
            // SQL NULL.
            cursor =database.rawQuery(selectQuery,new String[]{String.valueOf(bt_address)});

            if(cursor != null) {
                if(cursor.moveToFirst()){
                    do{
                        BtKeyLocationBean btKeyLocationBean=new BtKeyLocationBean();
                        btKeyLocationBean.setId(cursor.getString(cursor.getColumnIndex(AUTOINCRIMENT_ID)));
                        btKeyLocationBean.setBtName(cursor.getString(cursor.getColumnIndex(BT_NAME)));
                        btKeyLocationBean.setBtAddress(cursor.getString(cursor.getColumnIndex(BT_ADDRESS)));
                        btKeyLocationBean.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE)));
                        btKeyLocationBean.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE)));
                        btKeyLocationBean.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                        btKeyLocationBean.setTime(cursor.getString(cursor.getColumnIndex(TIME)));

                        btKeyLocationBeanArrayList.add(btKeyLocationBean);
                    }while (cursor.moveToNext());
                }
                cursor.close();
                return btKeyLocationBeanArrayList;
            }
            else
                Log.i("DBHelper", "No cursor found");
        }

        catch (SQLException sql){
            sql.printStackTrace();
        }
        finally {
            if(database.isDbLockedByCurrentThread() || database.isOpen())
                database.close();
        }

        return null;
    }
    /**
     * Rewrites date and time for the row whose _id equals id. It returns the number of rows
     * changed, which is 0 for an unknown id. It returns -1 when the database cannot be opened,
     * when an argument is null, or when the update throws.
     */
    public synchronized long updateLocationDateTime(String id,String date,String time){

        long count = -1;
        SQLiteDatabase db =null;

        try {
            db = this.getWritableDatabase();
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }

        // Null arguments return -1 before any values are built or any update runs.
        if(null == id || date == null || time == null)
            return -1;

        ContentValues values = null;

        try{
            values = new ContentValues();

            values.put(DATE, date);
            values.put(TIME, time);

            count = db.update(TABLE_BT_LOCATION, values, AUTOINCRIMENT_ID + " = ?", new String[]{id});
        }

        catch(Exception e){
            e.printStackTrace();
        }

        finally{
            if(values != null)
                values.clear();
            if(db.isDbLockedByCurrentThread() || db.isOpen())
                db.close();
        }
        return count;
    }
}
