/*
 * Records one location entry for each connected BLE device whenever the service is started, then
 * stops itself. onCreate takes a single GPS fix into latitude and longitude. onStartCommand loads
 * every device whose status is CONNECTED. For each device with an address it writes a
 * BTLocationLog stamped with the current date-time, unless its stored previous log already has the
 * same coordinates.
 */
package com.cynebex.btkey.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.common.DateConversion;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.db.model.BTLocationLog;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.GPSTracker;
import com.cynebex.log.LOG;

import java.util.List;

public class ConnectedDeviceLocationStoreService extends Service
{

    private static final String TAG = ConnectedDeviceLocationStoreService.class.getSimpleName();
    private String location;
    /**
     * Stays at ConstantUtil.DEFAULT_DOUBLE when GPS is unsupported or gives no fix; onStartCommand
     * then writes nothing for any device.
     */
    private double latitude = ConstantUtil.DEFAULT_DOUBLE;
    private double longitude = ConstantUtil.DEFAULT_DOUBLE;

    GPSTracker gps;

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
        gps = new GPSTracker(this);
        if (gps.isGetGPSSupported())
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

        List<BLEDevice> allBLEDevices = DBReference.getDBReference(this).btOperationDAO().getAllDevicesBasedOnConnectionStatus(BLEConstantUtils.ConnectionState.CONNECTED.getVal());
        if (allBLEDevices != null && allBLEDevices.size() > 0)
        {
            for (BLEDevice bleDevice : allBLEDevices)
            {
                // A latitude or longitude of exactly 0 is rejected just like the default value, so
                // no entry is written for it.
                if (bleDevice.getBtAddress() != null &&
                        latitude != ConstantUtil.DEFAULT_DOUBLE && latitude != 0 &&
                        longitude != ConstantUtil.DEFAULT_DOUBLE && longitude != 0)
                {
                    // Asks for 1 previous log for this address; only index 0 is compared below.
                    List<BTLocationLog> previousRecord = DBReference.getDBReference(this).btOperationDAO().getLocationLogBasedonDate(bleDevice.getBtAddress(), 1);
                    BTLocationLog btLocationLog = new BTLocationLog(bleDevice.getBtAddress(), latitude, longitude, DateConversion.getCurrentDateTime());
                    if (previousRecord != null && previousRecord.size() > 0)
                    {
                        //if device in same location then dont save the data
                        if (previousRecord.get(0).getLat() != latitude || previousRecord.get(0).getLng() != longitude)
                        {
                            // A device with no earlier log always gets its first row here.
                            DBReference.getDBReference(this).btOperationDAO().insertBLELocationLog(btLocationLog);
                        }
                    }
                    else
                    {
                        DBReference.getDBReference(this).btOperationDAO().insertBLELocationLog(btLocationLog);
                    }
                }
            }
        }
        //return start_not_sticky
        stopSelf();
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOG.log(TAG, "Service Destroid");
    }

}
