/*
 * Builds a localized sentence with the current time, or with the battery level and charging state,
 * and speaks it through TextToSpeech. Each call to say shuts down any engine still held in sTts
 * and makes a new one. Speaking starts only in that engine's init callback, after the default
 * locale's language has been checked. A ShutdownListener bound to the engine shuts it down once
 * the sentence finishes or fails.
 */
package com.cynebex.keycut;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.format.DateFormat;

import com.cynebex.utils.Log;
import com.cynebex.utils.helpers.ToastHelper;

import java.util.Date;
import java.util.Locale;

/**
 * Speaks the time or the battery state through TextToSpeech. The engine is made for one sentence
 * and shut down once it is spoken.
 */
public final class SaySomething {
    private static final String UTTERANCE_ID = "com.cynebex.keycut.SAY_SOMETHING";
    /**
     * The engine of the latest sentence; say shuts it down before replacing it, so at most one
     * engine is kept here.
     */
    private static TextToSpeech sTts;

    private SaySomething() {
    }

    public static void sayTheTime() {
        Context context = KeyCutApplication.get();
        // DateFormat.getTimeFormat follows the user's 12 or 24 hour setting.
        String time = DateFormat.getTimeFormat(context).format(new Date());
        say(context.getString(R.string.say_the_time_text, time));
    }

    public static void sayMyBatteryStats() {
        Context context = KeyCutApplication.get();
        // A sticky broadcast: registering without a receiver returns the last battery state
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Integer division truncates: level 45 of scale 50 gives 45 * 100 / 50 = 90 percent, and a
        // scale of 0 or less falls back to the raw level.
        int percent = scale > 0 ? level * 100 / scale : level;
        // A full battery counts as charging, so it gets the charging sentence.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        say(context.getString(charging ? R.string.speak_battery_charging_text : R.string.speak_battery_text, percent));
    }

    private static void say(final String text) {
        Log.debug("Saying: " + text);
        if (sTts != null) {
            sTts.shutdown();
        }
        sTts = new TextToSpeech(KeyCutApplication.get(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Init is reported later through this callback; when it fails, the sentence is
                // dropped without a message.
                if (status != TextToSpeech.SUCCESS || sTts == null) {
                    return;
                }
                int language = sTts.isLanguageAvailable(Locale.getDefault());
                if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
                    ToastHelper.longToast(R.string.tts_language_not_available);
                    return;
                }
                // The listener keeps the engine it is given and shuts that engine down when the
                // utterance ends.
                sTts.setOnUtteranceProgressListener(new ShutdownListener(sTts));
                // QUEUE_FLUSH drops anything still queued on this engine, and the utterance id
                // lets the progress listener report this sentence.
                sTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
            }
        });
    }

    private static class ShutdownListener extends UtteranceProgressListener {
        private final TextToSpeech mTts;

        ShutdownListener(TextToSpeech tts) {
            mTts = tts;
        }

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            mTts.shutdown();
        }

        /**
         * Shutting down on error as well means a failed sentence still releases its engine.
         */
        @Override
        public void onError(String utteranceId) {
            mTts.shutdown();
        }
    }
}
