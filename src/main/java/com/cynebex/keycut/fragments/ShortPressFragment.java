/*
 * Shows one preference per key-press type, each titled with the label of the action assigned to
 * it. Clicking one stores its key in sCurrentKey and opens ActionPickerTabs with request code 691.
 * onActivityResult turns the returned intent into a stored string, either a broadcast action or an
 * intent URI, and saves it with its label through KeyCutApplication.getPrefs(). When the fragment
 * is opened with is_find_phone_alarm, a click assigns the find-phone alarm broadcast directly and
 * closes the activity. Titles are refreshed on resume and whenever shared preferences change.
 */
package com.cynebex.keycut.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.cynebex.actions.ActionPickerTabs;
import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.KeyCutSettingsProvider;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BasePreferenceFragment;

public class ShortPressFragment extends BasePreferenceFragment {
    /**
     * Static, so the pending key survives if the fragment instance is recreated while the picker
     * is open. An empty string means no pick is pending.
     */
    private static String sCurrentKey = "";
    /**
     * Set from the arguments, and cleared after one assignment.
     */
    private  boolean isFindPhoneAlarm = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.short_settings);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();

        if(bundle != null)
        {
            isFindPhoneAlarm = bundle.getBoolean("is_find_phone_alarm");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.debug("Key: " + sCurrentKey + ", Request: " + requestCode + ", Result: " + resultCode);
        // A null intent skips this block, so sCurrentKey keeps its value.
        if (requestCode == 691 && intent != null) {
            if (resultCode == Activity.RESULT_OK && !sCurrentKey.equals("")) {
                String result = intent.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
                // When the picker returns a broadcast action, that action string is stored;
                // otherwise the whole intent is stored as a URI.
                boolean isBroadcast = result != null;

                if (!isBroadcast) { // Not a broadcast: store the intent as a URI
                    result = intent.toUri(0);
                }
                String label = intent.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL");

                // On M and later, a result containing "CALL_PRIVILEGED" has
                // android.intent.action.CALL_PRIVILEGED rewritten to android.intent.action.CALL
                // before it is saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        result.contains("CALL_PRIVILEGED")) {
                    result = replaceIntent(result);
                }
                KeyCutApplication.getPrefs().setPreference(sCurrentKey, label, result, isBroadcast);
                refreshSummaries();
            }
            sCurrentKey = "";
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference
            preference) {
        final String key = preference.getKey();
        for (String pref : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS) {
            // Preference keys follow the pattern "pref_" + name + "_press"; clicks on any other
            // key fall through and return false.
            if (key.equals("pref_" + pref + "_press")) {
                sCurrentKey = key;
                if(isFindPhoneAlarm)
                {
                    // Assigns the alarm broadcast to the clicked key, then clears both pending
                    // flags before the activity closes.
                    KeyCutApplication.getPrefs().setPreference(sCurrentKey, "Find Phone Alarm", "com.cynebex.actions.keycut.CLICK_WARNING", true);
                    refreshSummaries();
                    sCurrentKey = "";
                    isFindPhoneAlarm = false;
                    getActivity().finish();
                }
                else {
                    final Intent intent = new Intent(getActivity(), ActionPickerTabs.class);
                    intent.putExtra("com.cynebex.actions.keycut.extra.CORE_KEY", sCurrentKey);
                    startActivityForResult(intent, 691);
                }
                    return true;
            }
        }
        return false;
    }

    @Override
    public void fragmentResume() {
        refreshSummaries();
    }

    @Override
    public void animateMenu(float progress) {
    }

    @Override
    public void fragmentPause() {
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {
        refreshSummaries();
    }

    /**
     * Uses the stored label as each press's title, or no_value_set when the label is empty or
     * missing.
     */
    private void refreshSummaries() {
        for (String pref : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS) {
            final Preference mPref = findPreference("pref_" + pref + "_press");
            if (mPref != null) {
                String label = KeyCutApplication.getPrefs().getLabel(pref);
                if (label != null && !label.equals("")) {
                    mPref.setTitle(label);
                } else {
                    mPref.setTitle(R.string.no_value_set);
                }
            }
        }
    }
    /**
     * Returns true when any press's label exactly equals actionNameToFind.
     */
    public boolean findAction(String actionNameToFind){

        for (String pref : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS) {
            final Preference mPref = findPreference("pref_" + pref + "_press");
            String label = KeyCutApplication.getPrefs().getLabel(pref);
            if (label != null && !label.equals("")) {
                LOG.log("ShortPressFragment",label);
               if (label.equals(actionNameToFind))
                   return true;
            }
        }
        return false;
    }

    /*
     * Swaps the privileged call action for the plain call action.
     * Used on Android M and later.
     */
    private String replaceIntent(String result) {
        return result.replace(
                "android.intent.action.CALL_PRIVILEGED",
                "android.intent.action.CALL");
    }

}
