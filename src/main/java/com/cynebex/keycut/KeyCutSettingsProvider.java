/*
 * Typed access to one named preference store, built on BasePreferencesProvider. loadDefaults
 * passes each setting key with its resource default to the base class, and loadDefaultActions does
 * the same for three keys per press id. Per-press keys are built by concatenation: a family prefix
 * ("pref_", "btpref_" or "kidspref_"), the press id, "_press", and then an optional "_broadcast"
 * or "_label" suffix. setPreference takes the full key without suffix, so it can write any family.
 * The dialog-answer getters and setters store the ANSWER_ASK, ANSWER_NO and ANSWER_YES codes that
 * HeadsetReceiverCopy reads.
 */
package com.cynebex.keycut;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynebex.preferences.BasePreferencesProvider;
import com.cynebex.utils.helpers.PackageHelper;

public final class KeyCutSettingsProvider extends BasePreferencesProvider
{
    public static final String SETTINGS_KEY = "keycut_preferences";
    // @formatter:off
    public static final String PREF_ENABLE_SERVICE =                "pref_enable_service";
    public static final String PREF_ENABLE_BOOT =                   "pref_enable_boot";
    public static final String PREF_ENABLE_NOTIFICATION =           "pref_enable_notification";
    public static final String PREF_ENABLE_NOTIFICATION_VISIBLE =   "pref_enable_notification_visible";
    public static final String PREF_IGNORE_PRESSES =                "pref_ignore_presses";
    public static final String PREF_HTC_REDIAL_FIX =                "pref_htc_redial_fix";
    public static final String PREF_DELAY_TIME =                    "pref_delay_time";
    public static final String PREF_LONG_DELAY_TIME =               "pref_long_delay_time";
    public static final String PREF_ENABLE_VIBRATE =                "pref_enable_vibrate";
    public static final String PREF_ENABLE_VIBRATE_LENGTH =         "pref_enable_vibrate_length";
    public static final String PREF_TURN_SCREEN_ON =                "pref_turn_screen_on";
    public static final String PREF_DISABLE_SCREEN_OFF =            "pref_disable_screen_off";
    public static final String PREF_FORCE_GLOBAL =                  "pref_force_global";
    public static final String PREF_MEDIA_APP =                     "pref_media_app";
    public static final String PREF_MEDIA_APP_LABEL =               "pref_media_app_label";
    public static final String PREF_HEADSET_DIALOG_ANSWER =         "pref_headset_dialog_answer";
    public static final String PREF_MIKEY_DIALOG_ANSWER =           "pref_mikey_dialog_answer";
    public static final String PREF_SVOICE_DIALOG =                 "pref_svoice_dialog";
    public static final String PREF_SPEECH_VOLUME =                 "pref_speech_volume";
    public static final String PREF_CUSTOM_VOLUME =                 "pref_custom_volume";

    public static final String[] PREF_VISIBLE_KEYS =
    {
        PREF_ENABLE_SERVICE,
        PREF_ENABLE_NOTIFICATION,
        PREF_ENABLE_NOTIFICATION_VISIBLE,
        PREF_FORCE_GLOBAL,
    };
    /**
     * Eighteen press ids, three long, nine numbered and six toolbox, and loadDefaultActions
     * registers defaults for all of them.
     */
    public static final String[] PREF_AVAILABLE_PRESSES =
    {
        "long1",
        "long2",
        "long3",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "toolbox_1",
        "toolbox_2",
        "toolbox_3",
        "toolbox_4",
        "toolbox_5",
        "toolbox_6",
    };
    /**
     * The same ids without the six toolbox entries, twelve in all.
     */
    public static final String[] PREF_AVAILABLE_PRESSES_SETTINGS =
    {
        "long1",
        "long2",
        "long3",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
    };
    // @formatter:on

    public KeyCutSettingsProvider()
    {
        // Store name handed to the base class, so every key below lives in that one store.
        super(SETTINGS_KEY);
    }

    @Override
    protected void loadDefaults()
    {
        getDefaultBoolean(PREF_ENABLE_SERVICE, R.bool.pref_enable_service_default);
        getDefaultBoolean(PREF_ENABLE_BOOT, R.bool.pref_enable_boot_default);
        getDefaultBoolean(PREF_ENABLE_NOTIFICATION, R.bool.pref_enable_notification_default);
        getDefaultBoolean(PREF_ENABLE_NOTIFICATION_VISIBLE, R.bool.pref_enable_notification_visible_default);
        getDefaultBoolean(PREF_HTC_REDIAL_FIX, R.bool.pref_htc_redial_fix_default);
        getDefaultInt(PREF_DELAY_TIME, R.integer.pref_delay_time_default);
        getDefaultInt(PREF_LONG_DELAY_TIME, R.integer.pref_long_delay_time_default);
        getDefaultBoolean(PREF_ENABLE_VIBRATE, R.bool.pref_enable_vibrate_default);
        getDefaultInt(PREF_ENABLE_VIBRATE_LENGTH, R.integer.pref_enable_vibrate_length_default);
        getDefaultBoolean(PREF_TURN_SCREEN_ON, R.bool.pref_turn_screen_on_default);
        getDefaultBoolean(PREF_DISABLE_SCREEN_OFF, R.bool.pref_disable_screen_off_default);
        getDefaultBoolean(PREF_FORCE_GLOBAL, R.bool.pref_force_global_default);
        getDefaultBoolean(PREF_IGNORE_PRESSES, R.bool.pref_ignore_presses_default);
        getDefaultString(PREF_MEDIA_APP, R.string.pref_media_app_default);
        // The label default comes from the no_app_selected string rather than a pref default
        // resource.
        getDefaultString(PREF_MEDIA_APP_LABEL, R.string.no_app_selected);
        // Both dialog answers share one default resource, and the receiver compares the stored
        // ints against its ANSWER_ codes.
        getDefaultInt(PREF_MIKEY_DIALOG_ANSWER, R.integer.pref_dialog_answer_default);
        getDefaultInt(PREF_HEADSET_DIALOG_ANSWER, R.integer.pref_dialog_answer_default);
        // Passes a literal true where the other entries pass a resource id.
        getDefaultBoolean(PREF_SVOICE_DIALOG, true);
        getDefaultInt(PREF_SPEECH_VOLUME, R.integer.pref_speech_volume_default);
        getDefaultBoolean(PREF_CUSTOM_VOLUME, R.bool.pref_custom_volume_default);

        // Press defaults are registered only for the "pref_" family; no defaults are loaded here
        // for "btpref_" or "kidspref_" keys.
        loadDefaultActions();
    }

    private void loadDefaultActions()
    {
        for (final String PREF_PRESSES : PREF_AVAILABLE_PRESSES)
        {
            // For id "long1" this yields pref_long1_press_broadcast, pref_long1_press and
            // pref_long1_press_label, which are the keys isBroadcast, getAction and getLabel read.
            getDefaultBoolean("pref_" + PREF_PRESSES + "_press_broadcast", R.bool.pref_is_broadcast_default);
            getDefaultString("pref_" + PREF_PRESSES + "_press", R.string.pref_action_default);
            getDefaultString("pref_" + PREF_PRESSES + "_press_label", R.string.pref_label_default);
        }
    }

    public boolean enableService()
    {
        return getBoolean(PREF_ENABLE_SERVICE);
    }

    public void disableService()
    {
        setBoolean(PREF_ENABLE_SERVICE, false);
    }

    public boolean enableBoot()
    {
        return getBoolean(PREF_ENABLE_BOOT);
    }

    public boolean enableNotification()
    {
        return getBoolean(PREF_ENABLE_NOTIFICATION);
    }

    public boolean enableNotificationVisible()
    {
        return getBoolean(PREF_ENABLE_NOTIFICATION_VISIBLE);
    }

    public boolean ignorePresses()
    {
        return getBoolean(PREF_IGNORE_PRESSES);
    }

    public boolean htcRedialFix()
    {
        return getBoolean(PREF_HTC_REDIAL_FIX);
    }

    public boolean forceGlobal()
    {
        // True only when both the stored flag and isSupercharged() hold; with the flag false,
        // isSupercharged() is not called at all.
        return getBoolean(PREF_FORCE_GLOBAL) && PackageHelper.isSupercharged();
    }

    public int delayTime()
    {
        return getInt(PREF_DELAY_TIME);
    }

    public int delayLongTime()
    {
        return getInt(PREF_LONG_DELAY_TIME);
    }

    public boolean vibrate()
    {
        return getBoolean(PREF_ENABLE_VIBRATE);
    }

    public int vibrateLength()
    {
        return getInt(PREF_ENABLE_VIBRATE_LENGTH);
    }

    public boolean turnScreenOn()
    {
        return getBoolean(PREF_TURN_SCREEN_ON);
    }

    public boolean disableScreenOff()
    {
        return getBoolean(PREF_DISABLE_SCREEN_OFF);
    }

    public boolean isBroadcast(@NonNull final String PREF_PRESS)
    {
        // For press id "3" this reads pref_3_press_broadcast.
        return getBoolean("pref_" + PREF_PRESS + "_press_broadcast");
    }

    @NonNull
    public String getAction(@NonNull final String PREF_PRESS)
    {
        return getString("pref_" + PREF_PRESS + "_press");
    }

    public boolean isBTBroadcast(@NonNull final String PREF_PRESS)
    {
        // Same key scheme with the "btpref_" prefix, e.g. btpref_1_press_broadcast.
        return getBoolean("btpref_" + PREF_PRESS + "_press_broadcast");
    }

    @NonNull
    public String getBTAction(@NonNull final String PREF_PRESS)
    {
        return getString("btpref_" + PREF_PRESS + "_press");
    }

    @NonNull
    public String getBTLabel(@NonNull final String PREF_PRESS)
    {
        return getString("btpref_" + PREF_PRESS + "_press_label");
    }

    public boolean isKidsBroadcast(@NonNull final String PREF_PRESS)
    {
        // Same key scheme with the "kidspref_" prefix.
        return getBoolean("kidspref_" + PREF_PRESS + "_press_broadcast");
    }

    @NonNull
    public String getKidsAction(@NonNull final String PREF_PRESS)
    {
        return getString("kidspref_" + PREF_PRESS + "_press");
    }

    @NonNull
    public String getKidsLabel(@NonNull final String PREF_PRESS)
    {
        return getString("kidspref_" + PREF_PRESS + "_press_label");
    }

    @NonNull
    public String getLabel(@NonNull final String PREF_PRESS)
    {
        return getString("pref_" + PREF_PRESS + "_press_label");
    }

    /**
     * PREFIX is the full base key, e.g. "pref_2_press", which writes pref_2_press_broadcast,
     * pref_2_press and pref_2_press_label; a null label is stored as an empty string.
     */
    public void setPreference(@NonNull final String PREFIX, @Nullable final String LABEL, @NonNull final String ACTION, boolean BROADCAST)
    {
        setBoolean(PREFIX + "_broadcast", BROADCAST);
        setString(PREFIX, ACTION);
        setString(PREFIX + "_label", LABEL == null ? "" : LABEL);
    }

    @NonNull
    public String getMediaApp()
    {
        return getString(PREF_MEDIA_APP);
    }

    public void setMediaApp(@NonNull final String PACKAGE, @Nullable final String LABEL)
    {
        setString(PREF_MEDIA_APP, PACKAGE);
        // A null label is stored as an empty string, so getMediaAppLabel's string read still has a
        // value to return.
        setString(PREF_MEDIA_APP_LABEL, LABEL == null ? "" : LABEL);
    }

    @NonNull
    public String getMediaAppLabel()
    {
        return getString(PREF_MEDIA_APP_LABEL);
    }

    /**
     * Returns the code stored by setHeadsetDialogAnswer or the loaded default, compared by
     * HeadsetReceiverCopy with its ANSWER_ codes.
     */
    public int getHeadsetDialogAnswer()
    {
        return getInt(PREF_HEADSET_DIALOG_ANSWER);
    }

    public void setHeadsetDialogAnswer(final int answer)
    {
        setInt(PREF_HEADSET_DIALOG_ANSWER, answer);
    }

    public int getMiKeyDialogAnswer()
    {
        return getInt(PREF_MIKEY_DIALOG_ANSWER);
    }

    public void setMiKeyDialogAnswer(final int answer)
    {
        setInt(PREF_MIKEY_DIALOG_ANSWER, answer);
    }

    public boolean shouldShowSVoiceDialog()
    {
        boolean enabled = getBoolean(PREF_SVOICE_DIALOG);

        // Reading has a side effect: if the dialog is still enabled but SVoice is not, the flag is
        // cleared for good. Every later call then returns false even if SVoice is enabled again.
        if (enabled && !PackageHelper.isSVoiceEnabled())
        {
            dontShowSVoiceDialog();
            return false;
        }

        return enabled;
    }

    public void dontShowSVoiceDialog()
    {
        setBoolean(PREF_SVOICE_DIALOG, false);
    }

    public boolean useCustomVolume()
    {
        return getBoolean(PREF_CUSTOM_VOLUME);
    }

    public int getSpeechVolume()
    {
        return getInt(PREF_SPEECH_VOLUME);
    }
}
