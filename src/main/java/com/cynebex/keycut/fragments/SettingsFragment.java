package com.cynebex.keycut.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.KeyCutSettingsProvider;
import com.cynebex.keycut.R;
import com.cynebex.utils.fragments.BasePreferenceFragment;

/**
 * The drawer's settings screen over keycut_preferences: service, boot, notification, vibration,
 * screen and redial options. A change reloads the preferences and restarts KeyService; the keys
 * in PREF_VISIBLE_KEYS stop it first, as in KeyCutSettings.
 */
public class SettingsFragment extends BasePreferenceFragment {
    private CheckBoxPreference mTurnScreenOnPref;
    private CheckBoxPreference mDisableScreenOffPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        mTurnScreenOnPref = (CheckBoxPreference) findPreference(KeyCutSettingsProvider.PREF_TURN_SCREEN_ON);
        mDisableScreenOffPref = (CheckBoxPreference) findPreference(KeyCutSettingsProvider.PREF_DISABLE_SCREEN_OFF);
    }

    @Override
    public void fragmentResume() {
        refreshSummaries();
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {
        boolean serviceToggled = false;
        for (String s : KeyCutSettingsProvider.PREF_VISIBLE_KEYS) {
            if (s.equals(key)) {
                serviceToggled = true;
                break;
            }
        }

        KeyCutApplication.reloadPreferences();
        refreshSummaries();
        KeyCutApplication.restartService(serviceToggled);
    }

    private void refreshSummaries() {
        // addPreferencesFromResource stores the XML defaults, and that change arrives here before
        // onCreate has looked the two options up.
        if (mTurnScreenOnPref == null) return;
        // The two screen options exclude each other
        mTurnScreenOnPref.setEnabled(!mDisableScreenOffPref.isChecked());
        mDisableScreenOffPref.setEnabled(!mTurnScreenOnPref.isChecked());
    }
}
