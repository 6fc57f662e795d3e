/*
 * Plays the alarm sound set for the MULTI category each time it is started, falling back to the
 * bundled alarm_sound_multiple resource. onStartCommand reads the MULTI setting, accepts its path
 * only when it is non-empty and not a local asset, and checks through the content resolver that
 * the URI resolves to a row. It then stops current playback before starting the chosen sound.
 * onDestroy stops playback.
 */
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
import com.cynebex.btkey.db.model.AlarmSoundSettings;
import com.cynebex.keycut.R;

public class PlayMultiSwitchWarningSoundServices extends Service
{

    private static final String TAG = PlayMultiSwitchWarningSoundServices.class.getSimpleName();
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
        // Null means no usable external path: an empty path or a local-asset entry both lead to
        // the raw fallback.
        String getSoundPath = getSoundPathfromDB(BLEConstantUtils.AlarmSettings.MULTI.getVal());
        if (getSoundPath != null)
        {
            //check uri present in device or not
            if (checkURIResource(this, Uri.parse(getSoundPath)))
            {
                // stopSound is called before every play, in all three branches.
                playSound.stopSound();
                playSound.playSoundFromExternalResource(getSoundPath);
            }
            else
            {
                //play app default sound if there is no system sound is choosed
                // for profile settings in db
                playSound.stopSound();
                playSound.playSoundFromRaw(R.raw.alarm_sound_multiple);
            }
        }
        else
        {
            //play app default sound if there is no system sound is choosed
            // for profile settings in db
            playSound.stopSound();
            playSound.playSoundFromRaw(R.raw.alarm_sound_multiple);
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy()
    {
        playSound.stopSound();
    }


    private String getSoundPathfromDB(int category)
    {
        // The returned settings object is used without a null check.
        AlarmSoundSettings alarmSoundSettings = new AlarmSettingRelatedDBOperations(PlayMultiSwitchWarningSoundServices.this).getAlarmSoundOnCategory(category);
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
            // A URI counts as present only if the query returns a cursor with at least one row;
            // any exception, such as a SecurityException, yields false.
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
            // Runs on every path, including both returns, so the cursor is always closed.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

}
