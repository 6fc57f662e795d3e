package com.cynebex.btkey.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cynebex.btkey.common.AlarmSettingRelatedDBOperations;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.common.PlaySound;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.AlarmSoundSettings;
import com.cynebex.keycut.R;

import java.util.List;

/**
 * Plays the alarm for the kids switch category. It falls back to the default category's sound,
 * then to the bundled alarm_sound.
 */
public class PlayKidsSwitchWarningSoundServices extends Service
{


    private static final String TAG = PlayKidsSwitchWarningSoundServices.class.getSimpleName();
    private PlaySound playSound;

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
        playSound = new PlaySound(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        List<AlarmSoundSettings> allSoundPresentinDB = DBReference.getDBReference(PlayKidsSwitchWarningSoundServices.this).
                btOperationDAO().getAllSoundPresentinDB();

        if (allSoundPresentinDB != null && allSoundPresentinDB.size() > 0)
        {
            // Rows are scanned in DAO order. The first usable kids-switch row or the first default
            // row decides what plays.
            for (AlarmSoundSettings alarmSoundSettings : allSoundPresentinDB)
            {

                // A kids-switch row without a usable external path does not return, so the scan
                // goes on to later rows.
                if (alarmSoundSettings.getSwitchCategory() == BLEConstantUtils.AlarmSettings.KIDS_MSWITCH.getVal())
                {
                    if (alarmSoundSettings.getSoundPath() != null && !alarmSoundSettings.getSoundPath().isEmpty()
                            && !alarmSoundSettings.isIs_localasset())
                    {
                        //play sound from external resource if uri preset in local database
                        //check uri present in device or not
                        if (checkURIResource(this, Uri.parse(alarmSoundSettings.getSoundPath())))
                        {
                            // Any running sound is stopped before the new one starts, so two never
                            // overlap.
                            playSound.stopSound();
                            playSound.playSoundFromExternalResource(alarmSoundSettings.getSoundPath());
                        }
                        else
                        {
                            // play default profile sound if there is no system sound is choosed
                            // for profile settings in db
                            checkDBForSingleProfile();
                        }
                        return Service.START_STICKY;
                    }
                }
                else if (alarmSoundSettings.getSwitchCategory() == BLEConstantUtils.AlarmSettings.DEFAULT.getVal())
                {
                    // play default profile sound if there is no system sound is choosed
                    // for profile settings in db
                    checkDBForSingleProfile();
                    // A default row reached before any usable kids-switch row wins, even if one
                    // follows.
                    return Service.START_STICKY;
                }
            }
        }
        // No rows, or none usable: nothing plays, yet the service stays started.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy()
    {
        playSound.stopSound();
    }


    /**
     * Plays the default category's external sound if its URI still resolves, else the bundled
     * alarm_sound.
     */
    public void checkDBForSingleProfile()
    {
        String getSoundPath = getSoundPathfromDB(BLEConstantUtils.AlarmSettings.DEFAULT.getVal());
        if (getSoundPath != null)
        {
            //check uri present in device or not
            if (checkURIResource(this, Uri.parse(getSoundPath)))
            {
                playSound.stopSound();
                playSound.playSoundFromExternalResource(getSoundPath);
            }
            else
            {
                //play app default sound if there is no system sound is choosed
                // for profile settings in db
                playSound.stopSound();
                playSound.playSoundFromRaw(R.raw.alarm_sound);
            }
        }
        else
        {
            //play app default sound if there is no system sound is choosed
            // for profile settings in db
            playSound.stopSound();
            playSound.playSoundFromRaw(R.raw.alarm_sound);
        }
    }

    private String getSoundPathfromDB(int category)
    {
        // Only a non-empty path that is not a local asset counts. Anything else yields null, which
        // triggers the bundled sound.
        AlarmSoundSettings alarmSoundSettings = new AlarmSettingRelatedDBOperations(PlayKidsSwitchWarningSoundServices.this).getAlarmSoundOnCategory(category);
        if (alarmSoundSettings.getSoundPath() != null && !alarmSoundSettings.getSoundPath().isEmpty()
                && !alarmSoundSettings.isIs_localasset())
        {
            return alarmSoundSettings.getSoundPath();
        }
        return null;
    }


    /**
     * check URI resource present in device or not
     */
    public static boolean checkURIResource(Context context, Uri uri)
    {
        Cursor cursor = null;
        boolean isExists = false;
        try
        {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                isExists = true;
            }
            return isExists;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

}
