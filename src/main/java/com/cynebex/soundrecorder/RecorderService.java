/*
 * Foreground service that records microphone audio into a timestamped .m4a file on external
 * storage, driven by start intents carrying an action code. The static helpers start the service
 * with a start or stop code. onStartCommand loads two cue sounds on first use, then calls
 * finaliseToggle, which either plays the start cue and records after its duration, or stops. The
 * recorder and file path are static, so isRecording reflects the state across instances. Stopping
 * releases the wake lock, swaps the ongoing notification for one that opens the file, plays the
 * stop cue and stops the service after it.
 */
package com.cynebex.soundrecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cynebex.keycut.R;
import com.cynebex.utils.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecorderService extends Service implements MediaRecorder.OnErrorListener {

    public static final String ACTION_NAME = "action_type";
    public static final int ACTION_START_RECORDING = 1;
    public static final int ACTION_STOP_RECORDING = 2;
    /**
     * Used as the default when the extra holds no int, which finaliseToggle treats as a stop.
     */
    public static final int ACTION_INVALID = 0;

    /**
     * Indices into mSoundResources, mSounds and mDurations, so they must match the order of
     * mSoundResources.
     */
    private static final int STOP = 0;
    private static final int START = 1;

    private static final String RECORDINGS_DIR = "/Recordings/";

    /**
     * Static so isRecording and the static helpers see them. mFilePath is kept after a stop for
     * the notifications and for deleting a failed file.
     */
    private static String mFilePath;
    private static MediaRecorder mRecorder;

    private NotificationManager mNotifiManager;
    private TelephonyManager mTeleManager;
    private PowerManager.WakeLock mWakeLock;
    private SoundPool mSoundPool;

    private final Handler mHandler = new Handler();

    private int[] mSoundResources = new int[]{
            R.raw.record_stop,
            R.raw.record_start,
    };

    private int[] mSounds = new int[2];
    /**
     * Cue lengths in milliseconds, measured with MediaPlayer and used to time the actions that
     * follow each cue.
     */
    private long[] mDurations = new long[2];

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any non-idle state, ringing or off-hook, stops the recording.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                finaliseToggle(false);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Drops any static recorder reference left from an earlier instance of the service.
        mRecorder = null;

        mNotifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mTeleManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SoundRecorder");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent is null when the system restarts the sticky service, and such a restart
        // toggles nothing.
        final Bundle bundle = intent == null ? null : intent.getExtras();

        if (bundle == null || !bundle.containsKey(ACTION_NAME)) {
            return super.onStartCommand(intent, flags, startId);
        }

        // The first command creates the pool and defers the toggle until loading finishes; later
        // commands toggle immediately.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);

            // i <= 1 covers both cue slots.
            for (int i = 0; i <= 1; i++) {
                mDurations[i] = getSoundDuration(mSoundResources[i]);
                mSounds[i] = mSoundPool.load(this, mSoundResources[i], 1);
            }

            // Toggle once the start sound has been loaded
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Only the start cue's load triggers the toggle, and it uses the bundle of the
                    // first command that created the pool.
                    if (sampleId == mSounds[START]) {
                        finaliseToggle(bundle.getInt(ACTION_NAME, ACTION_INVALID) == ACTION_START_RECORDING);
                    }
                }
            });
        } else {
            finaliseToggle(bundle.getInt(ACTION_NAME, ACTION_INVALID) == ACTION_START_RECORDING);
        }

        return Service.START_STICKY;
    }

    private void finaliseToggle(boolean recording) {
        if (recording) {
            if (mSoundPool != null) {
                mSoundPool.play(mSounds[START], 0.3f, 0.3f, 0, 0, 1);
            }

            // Clears pending work on the shared handler, including an earlier start or a stopSelf
            // scheduled by a stop, so the service stays alive for this new start.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    localStartRecording();
                }
            }, mDurations[START] + 100);
        } else {
            localStopRecording();
        }
    }

    @Override
    public void onDestroy() {
        mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        // The lock is held only while recording, so it is released only if still held.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Low memory stops and finalizes any running recording.
        finaliseToggle(false);
        super.onLowMemory();
    }

    private void localStartRecording() {
        String filePath = getFilePath();

        // Null means the recordings directory could not be created.
        if (filePath == null) {
            errorToast(this, R.string.voice_record_error_internal);
            return;
        }

        // A start while a recorder already exists does nothing, so a second start never opens a
        // second file.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 22050 Hz mono source, 24 kbit/s HE-AAC in an MPEG-4 container.
            mRecorder.setAudioSamplingRate(22050);
            mRecorder.setAudioEncodingBitRate(24000);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            mRecorder.setOutputFile(filePath);
            mRecorder.setOnErrorListener(this);

            try {
                mRecorder.prepare();
            } catch (IOException e) {
                errorToast(this, R.string.voice_record_error_internal);
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
                return;
            }

            try {
                mRecorder.start();
            } catch (RuntimeException e) {
                // start fails when the microphone is busy; the in-call mode picks the more
                // specific message.
                AudioManager audioMngr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                boolean isInCall = (audioMngr.getMode() == AudioManager.MODE_IN_CALL);

                if (isInCall) {
                    errorToast(this, R.string.voice_record_error_in_call);
                } else {
                    errorToast(this, R.string.voice_record_error_internal);
                }

                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
                return;
            }

            // Set only after a successful start, so the notifications show the file actually being
            // written.
            mFilePath = filePath;
            mWakeLock.acquire();
            showRecordingNotification();
        }
    }

    private long getSoundDuration(int id) {
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, id);
        long duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    private void localStopRecording() {
        if (mRecorder != null) {
            // MediaRecorder.stop throws when no valid audio was captured; that file is then
            // unusable.
            boolean stopped = true;
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.debug("RunTimeException localStopRecording");
                stopped = false;
            }
            mRecorder.release();
            mRecorder = null;

            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }

            if (stopped) {
                showStoppedNotification();
            } else {
                stopForeground(true);
                // Removes the unusable output file.
                new File(mFilePath).delete();
            }
        }

        if (mSoundPool != null) {
            // The stop cue plays at full volume even when nothing was recording.
            mSoundPool.play(mSounds[STOP], 1, 1, 0, 0, 1);
        }

        // Stops the service once the stop cue has had time to play; onDestroy then releases the
        // pool.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, mDurations[STOP] + 100);
    }

    private void showRecordingNotification() {

        Intent i = new Intent(this, RecorderService.class);
        i.putExtra(ACTION_NAME, ACTION_STOP_RECORDING);
        // Tapping the ongoing notification sends a stop command to this service.
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.notification_icon_voice_recorder)
               .setTicker(getString(R.string.notification_recording))
               .setContentTitle(getString(R.string.notification_recording))
               .setContentText(mFilePath)
               .setContentIntent(pendingIntent)
               .setAutoCancel(false)
               .setOngoing(true)
               .setStyle(new Notification.BigTextStyle()
                       .bigText(mFilePath));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.accent_color));
        }

        Notification notification = builder.build();

        // The id is derived from a string resource's hash, and the stopped notification reuses it
        // so it takes the same slot.
        startForeground(getString(R.string.voice_record).hashCode(), notification);
    }

    private void showStoppedNotification() {
        // Removes the ongoing recording notification before the finished one is posted.
        stopForeground(true);

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("audio/*");
        // setDataAndType replaces the type set above and points the viewer at the recorded file.
        intent.setDataAndType(Uri.fromFile(new File(mFilePath)), "audio/*");

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching pending intent with the
        // new file.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.notification_icon_voice_recorder)
               .setTicker(getString(R.string.notification_stopped))
               .setContentTitle(getString(R.string.notification_stopped))
               .setContentText(mFilePath)
               .setContentIntent(pendingIntent)
               .setAutoCancel(true)
               .setOngoing(false)
               .setStyle(new Notification.BigTextStyle()
                       .bigText(mFilePath));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.accent_color));
        }

        Notification notification = builder.build();

        mNotifiManager.notify(getString(R.string.voice_record).hashCode(), notification);
    }

    public static boolean isRecording() {
        // True from the moment the recorder is created until it is released, including the brief
        // setup before start.
        return mRecorder != null;
    }

    public static void startRecording(Context context) {
        String state = Environment.getExternalStorageState();
        // Starts the service only when storage is mounted; otherwise it shows a toast and starts
        // nothing.
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            Intent i = new Intent(context, RecorderService.class);
            i.putExtra(RecorderService.ACTION_NAME, RecorderService.ACTION_START_RECORDING);
            context.startService(i);
        } else {
            errorToast(context, R.string.voice_record_error_not_mounted);
        }
    }

    public static void stopRecording(Context context) {
        Intent i = new Intent(context, RecorderService.class);
        i.putExtra(RecorderService.ACTION_NAME, RecorderService.ACTION_STOP_RECORDING);
        context.startService(i);
    }

    private static void errorToast(Context context, int errorId) {
        Toast.makeText(context, errorId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The name comes from the current time in yyyy-MM-dd_HH-mm-ss form, so two calls within the
     * same second give the same path.
     */
    public static String getFilePath() {
        String filePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + RECORDINGS_DIR;
        File dir = new File(filePath);
        // Returns null only when the directory is missing and mkdirs fails.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String date = format.format(Calendar.getInstance().getTime());

        return filePath + date + ".m4a";
    }

    public static void toggleRecording(Context context) {
        // Decides from the static recorder, so it works without binding to the service.
        if (isRecording()) {
            RecorderService.stopRecording(context);
        } else {
            RecorderService.startRecording(context);
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        // Any recorder error shows a toast and runs the normal stop path.
        errorToast(this, R.string.voice_record_error_internal);
        finaliseToggle(false);
    }
}
