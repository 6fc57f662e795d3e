package com.cynebex.btkey.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.cynebex.log.LOG;

import java.io.IOException;

/**
 * Plays one alarm sound over and over until stopSound. The warning-sound services keep one each;
 * a new sound must be preceded by stopSound, as only the last player is kept.
 */
public class PlaySound {

    private static final String TAG = "PlaySound";
    private Context context;
    private MediaPlayer mediaPlayer;

    public PlaySound(Context context) {
        this.context = context;
    }

    public void playSoundFromRaw(int rawResId) {
        // MediaPlayer.create returns an already prepared player, or null if the file can't be read
        mediaPlayer = MediaPlayer.create(context, rawResId);
        if (mediaPlayer == null) {
            LOG.log(TAG, "Can not play raw sound " + rawResId);
            return;
        }
        start();
    }

    /**
     * uriPath is the content URI string stored by AlarmSettingsActivity.
     */
    public void playSoundFromExternalResource(String uriPath) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.parse(uriPath));
            mediaPlayer.prepare();
        } catch (IOException e) {
            LOG.log(TAG, "Can not play " + uriPath + " " + e);
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        start();
    }

    private void start() {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(100, 100);
        mediaPlayer.start();
    }

    public void stopSound() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }
}
