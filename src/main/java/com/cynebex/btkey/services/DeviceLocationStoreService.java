/*
 * Stores the phone's location against the Bluetooth device saved in shared preferences, then stops
 * itself. onCreate opens the "com.cynebex.keycut" preferences and takes one GPS fix.
 * onStartCommand reads bt_name and bt_address, formats today's date and the 24-hour time, and asks
 * DatabaseHelper for the last stored row for that address. It inserts a new BtKeyLocationBean row
 * when there is no row or the coordinates changed. Otherwise it updates only that row's date and
 * time.
 */
package com.cynebex.btkey.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cynebex.btkey.bean.BtKeyLocationBean;
import com.cynebex.btkey.common.DatabaseHelper;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.GPSTracker;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeviceLocationStoreService extends Service
{

    private static final String TAG = "DeviceLocationStoreService";
    private String location;
    private double latitude = ConstantUtil.DEFAULT_DOUBLE;
    private double longitude = ConstantUtil.DEFAULT_DOUBLE;
    private SharedPreferences mSharedPreferences;
    /**
     * Row count passed to getDataBasedonBTAddress; only the first returned row is examined.
     */
    private static final int NO_OF_RECORD = 1;

    GPSTracker gps;
    /**
     * HH yields 00–23, so 2:05 pm is stored as "14:05"; these formatters are static and shared by
     * all instances.
     */
    private static SimpleDateFormat twentyfourHourFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd");
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        LOG.log(TAG, "Service Created");
        // MODE_MULTI_PROCESS makes the preferences reload from disk when opened, so values written
        // by another process are seen.
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut",
                Context.MODE_MULTI_PROCESS);
        gps = new GPSTracker(DeviceLocationStoreService.this);
        if(gps.isGetGPSSupported())
        {
            if (gps.canGetLocation())
            {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        String getDate =  databaseFormat.format(new Date());
        String getTime = twentyfourHourFormat.format(new Date());
        // "NA" is the fallback when no device has been saved; such a start stores nothing.
        String getBTName = mSharedPreferences.getString("bt_name", "NA");
        String getBTAddress = mSharedPreferences.getString("bt_address", "NA");
        // getString returns the same "NA" literal object when a key is absent, so these reference
        // checks catch missing keys; coordinates equal to the default or to exactly 0 also block
        // storing.
        if (getBTName != "NA" && getBTAddress != "NA" && latitude != ConstantUtil.DEFAULT_DOUBLE &&
                latitude != 0 && longitude != ConstantUtil.DEFAULT_DOUBLE && longitude != 0 &&
        getDate != null && getTime != null)
        {
            LOG.log(TAG, "Device Name: " + getBTName);
            LOG.log(TAG, "Device Address: " + getBTAddress);
            LOG.log(TAG, "LATITUDE " + latitude);
            LOG.log(TAG, "LONGITUDE " + longitude);
            LOG.log(TAG, "Date " + getDate);
            LOG.log(TAG, "Time " + getTime);

            BtKeyLocationBean btKeyLocationBean = new BtKeyLocationBean();
            btKeyLocationBean.setBtName(getBTName);
            btKeyLocationBean.setBtAddress(getBTAddress);
            btKeyLocationBean.setLatitude(String.valueOf(latitude));
            btKeyLocationBean.setLongitude(String.valueOf(longitude));
            btKeyLocationBean.setDate(getDate);
            btKeyLocationBean.setTime(getTime);

            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            ArrayList<BtKeyLocationBean> previousRecord = databaseHelper.
                    getDataBasedonBTAddress(getBTAddress, DeviceLocationStoreService.NO_OF_RECORD);
            //Check latitude, longitude changed then only insert
            //other wise update date and time
            if (previousRecord != null && previousRecord.size() > 0)
            {
                // Coordinates are compared as strings, so 12.5 matches "12.5". A new row is added
                // when either differs; otherwise the last row just gets the new date and time.
                if (!previousRecord.get(0).getLatitude().equals(String.valueOf(latitude))
                        || !previousRecord.get(0).getLongitude().equals(String.valueOf(longitude)))
                {
                    // Insert returns the new row id, which is only logged.
                    long insertNo = databaseHelper.insert_data(btKeyLocationBean);
                    LOG.log(TAG, "Insert No: " + insertNo);
                }
                else
                {
                    // Same coordinates: the row keeps its id and only its date and time move
                    // forward, so a device that stays put keeps a single row.
                    LOG.log(TAG, "Record id " + previousRecord.get(0).getId() + " need to update.");
                    long updatedCount = databaseHelper.updateLocationDateTime(
                            previousRecord.get(0).getId(),getDate, getTime);
                    LOG.log(TAG, "Update record " + updatedCount);
                }
            }
            else
            {
                long insertNoFirst = databaseHelper.insert_data(btKeyLocationBean);
                LOG.log(TAG, "First Insert No: " + insertNoFirst);
            }
        }
        //return start_not_sticky
        stopSelf();
        // START_NOT_STICKY: after being killed the service is not recreated until it is started
        // again.
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOG.log(TAG, "Service Destroid");
    }

}
