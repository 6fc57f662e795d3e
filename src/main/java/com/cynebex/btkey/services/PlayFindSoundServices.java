package com.cynebex.btkey.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cynebex.btkey.common.PlaySound;
import com.cynebex.keycut.R;

/**
 * The find-phone alarm: rings the bundled alarm sound in a loop until stopped. A key press bound
 * to CLICK_WARNING starts it and the next such press stops it (KeyCutApplication.checkSetting).
 */
public class PlayFindSoundServices extends Service {

    private PlaySound playSound;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playSound = new PlaySound(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playSound.stopSound();
        playSound.playSoundFromRaw(R.raw.alarm_sound);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playSound.stopSound();
    }
}
