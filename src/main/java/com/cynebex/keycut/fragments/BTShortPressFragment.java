/*
 * Lets the user bind one action to each Bluetooth press type, stored under keys of the form
 * "btpref_" + type + "_press". Clicking a matching preference normally opens ActionPickerTabs for
 * a result under request code 691, and onActivityResult saves the chosen broadcast action or
 * intent URI with its label. When launched with the "is_find_phone_alarm" argument, the first
 * click instead saves a fixed Find Phone Alarm broadcast and finishes the activity. The static
 * sCurrentKey carries the clicked key from the click to the result.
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
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BasePreferenceFragment;

public class BTShortPressFragment extends BasePreferenceFragment {
    /**
     * Static so the pending key survives if the fragment is recreated while the picker is open; an
     * empty string means no pick is pending.
     */
    private static String sCurrentKey = "";
    private boolean isFindPhoneAlarm = false;

    public BTShortPressFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.btshort_settings);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, so the alarm mode applies only after the view exists.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFindPhoneAlarm = bundle.getBoolean("is_find_phone_alarm");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug("Key: " + sCurrentKey + ", Request: " + requestCode + ", Result: " + resultCode);

        // 691 must match the request code passed to startActivityForResult in
        // onPreferenceTreeClick.
        if (requestCode == 691) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {


                    if (!sCurrentKey.equals("")) {
                        String action;
                        boolean broadcast;
                        String broadcastAction = data.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
                        // A broadcast extra takes priority; without it the whole returned intent
                        // is stored as a URI string.
                        broadcast = broadcastAction != null;

                        if (broadcast) {
                            action = broadcastAction;
                        } else {
                            action = data.toUri(0);
                        }
                        String intentFriendlyName = data.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL");
                        // From Android M (API 23) a CALL_PRIVILEGED action is rewritten to CALL
                        // before saving.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (action.contains("CALL_PRIVILEGED")) {
                                action = replaceIntent(action);
                            }
                        }
                        KeyCutApplication.getPrefs().setPreference(sCurrentKey, intentFriendlyName, action, broadcast);
                        refreshSummaries();
                    }
                }
                // The key is cleared after any result that carries data, even a cancelled one; a
                // result with null data leaves it set.
                sCurrentKey = "";
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        String key = preference.getKey();

        for (String prefKey : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS) {
            // For a press type "x", only the key "btpref_x_press" matches; other keys fall through
            // and return false.
            if (key.equals("btpref_" + prefKey + "_press")) {
                sCurrentKey = key;
                if (isFindPhoneAlarm) {
                    // Alarm mode skips the picker: it stores the fixed broadcast, resets both the
                    // pending key and the flag, and closes the hosting activity.
                    KeyCutApplication.getPrefs().setPreference(sCurrentKey, "Find Phone Alarm", "com.cynebex.actions.keycut.CLICK_WARNING", true);
                    refreshSummaries();
                    sCurrentKey = "";
                    isFindPhoneAlarm = false;
                    getActivity().finish();
                } else {
                    Intent i = new Intent(getActivity(), ActionPickerTabs.class);
                    i.putExtra("com.cynebex.actions.keycut.extra.CORE_KEY", sCurrentKey);
                    // The clicked key is also passed to the picker as the CORE_KEY extra.
                    startActivityForResult(i, 691);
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
    public void fragmentPause() {

    }

    @Override
    public void animateMenu(float progress) {

    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {
        refreshSummaries();
    }

    /**
     * Sets titles, not summaries: each press preference shows its stored label, or the
     * no-value-set text when the label is null or empty.
     */
    private void refreshSummaries() {
        for (String prefKey : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS) {
            Preference pref = findPreference("btpref_" + prefKey + "_press");
            if (pref != null) {
                // The label is looked up by the bare press type, not by the full "btpref_" key.
                String title = KeyCutApplication.getPrefs().getBTLabel(prefKey);
                if (title != null && !title.equals("")) {
                    pref.setTitle(title);
                } else {
                    pref.setTitle(R.string.no_value_set);
                }
            }
        }
    }

    /**
     * String.replace changes every occurrence, e.g. "...android.intent.action.CALL_PRIVILEGED..."
     * becomes "...android.intent.action.CALL...".
     */
    private String replaceIntent(String source) {
        return source.replace("android.intent.action.CALL_PRIVILEGED", "android.intent.action.CALL");
    }

}
