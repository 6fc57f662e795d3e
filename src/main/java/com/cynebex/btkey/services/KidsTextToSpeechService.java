/*
 * Speaks, and may also show, a near or far message for a device whose connection status arrives in
 * the start intent. Each start copies para_bt_name and para_connection_status into fields, shuts
 * down any previous TextToSpeech engine and creates a new one. The init callback picks a language,
 * chooses kids_near for CONNECTED or kids_far for SAVED, and speaks it. On Android M and later it
 * also shows the text in an overlay dialog when overlay permission is granted. onDestroy releases
 * the engine.
 */
package com.cynebex.btkey.services;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.helpers.ToastHelper;

import java.util.Locale;

public class KidsTextToSpeechService extends Service
{

    private static final String TAG = KidsTextToSpeechService.class.getSimpleName();
    private TextToSpeech tts;
    private String btName = "";
    /**
     * Starts at 0 and keeps its value across starts whose intent lacks the extra; a value of -1
     * suppresses speaking.
     */
    private int connectionStatus;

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
        LOG.log(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LOG.log(TAG, "onStartCommand");
        // A START_STICKY restart can bring a null intent, in which case the previous btName and
        // connectionStatus are reused.
        if (intent != null && intent.hasExtra("para_bt_name"))
        {
            btName = intent.getStringExtra("para_bt_name");
        }
        if (intent != null && intent.hasExtra("para_connection_status"))
        {
            connectionStatus = intent.getIntExtra("para_connection_status", -1);
        }
        // Only one engine is kept: the old one is stopped and released before it is replaced.
        if (tts != null)
        {
            tts.stop();
            tts.shutdown();
        }
        // The one-element array lets the listener see the engine it belongs to; comparing it with
        // tts drops init callbacks from engines already replaced by a later start.
        final TextToSpeech[] engine = new TextToSpeech[1];
        tts = engine[0] = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status == TextToSpeech.SUCCESS && engine[0] == tts)
                {
                    // Falls back to US English when the default locale is missing or unsupported;
                    // if that also fails, a toast is shown and nothing is spoken.
                    int result = tts.setLanguage(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                    {
                        result = tts.setLanguage(Locale.US);
                    }
                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED)
                    {
                        // Speaks only with a non-empty name and a status other than -1; a status
                        // that is neither CONNECTED nor SAVED speaks an empty string.
                        if (!btName.isEmpty() && connectionStatus != -1)
                        {
                            String textToSpeech = "";
                            if (connectionStatus == BLEConstantUtils.ConnectionState.CONNECTED.getVal())
                            {
                                textToSpeech = getResources().getString(R.string.kids_near);
                            }
                            else if (connectionStatus == BLEConstantUtils.ConnectionState.SAVED.getVal())
                            {
                                textToSpeech = getResources().getString(R.string.kids_far);
                            }
                            tts.speak(textToSpeech, TextToSpeech.QUEUE_FLUSH, null);

                            // Below M this block is skipped, so no dialog is shown; from M on the
                            // dialog needs draw-over-apps permission.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                if (Settings.canDrawOverlays(KidsTextToSpeechService.this))
                                {
                                    showAlertDialog(textToSpeech);
                                }
                            }

                        }
                    }
                    else
                    {
                        ToastHelper.longToast(R.string.tts_language_not_available);
                    }
                }
            }
        });

        // START_STICKY lets the system recreate the service after it is killed, with a null
        // intent.
        return Service.START_STICKY;
    }

    /**
     * Builds a non-cancelable themed dialog with a single OK button; shown from a service, it
     * needs an overlay window type.
     */
    void showAlertDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, com.cynebex.utils.R.style.Theme_Custom_AlertDialog_Light));
        builder.setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // TYPE_SYSTEM_ALERT is used before O and TYPE_APPLICATION_OVERLAY from O on, the overlay
        // type apps are allowed from O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        else
        {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOG.log(TAG, "onDestroy");
        if (tts != null)
        {
            tts.stop();
            tts.shutdown();
        }
    }

}
