/*
 * Builds the advanced settings screen from an XML resource and keeps the titles, summaries and
 * enabled state of two checkboxes in line with the unlock state, the platform level and whether
 * the app runs as a system app. refreshSummaries is the single place that sets this state, and it
 * runs on resume and after every shared-preference change. While the app is locked, any click on
 * this screen is consumed and shows the unlocker dialog instead.
 */
package com.cynebex.keycut.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;

import com.cynebex.keycut.R;
import com.cynebex.utils.PlayStoreUtils;
import com.cynebex.utils.fragments.BasePreferenceFragment;
import com.cynebex.utils.helpers.AdMobHelper;
import com.cynebex.utils.helpers.AlertDialogHelper;
import com.cynebex.utils.helpers.PackageHelper;

public class AdvancedSettingsFragment extends BasePreferenceFragment {
    private CheckBoxPreference mForceGlobalPref;
    private CheckBoxPreference mIgnorePressesPref;
    /**
     * Key of the preference that opens the Play Store about intent when clicked.
     */
    public static final String PREF_SYSTEM_APP = "pref_system_app";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before findPreference runs, or both lookups return null
        // and refreshSummaries fails on first use.
        addPreferencesFromResource(R.xml.advanced_settings);

        mForceGlobalPref = (CheckBoxPreference) findPreference("pref_force_global");
        mIgnorePressesPref = (CheckBoxPreference) findPreference("pref_ignore_presses");
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {
        refreshSummaries();
    }

    @Override
    public void fragmentResume() {

        refreshSummaries();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        String key = preference.getKey();


        // The lock check comes before any key check, so while locked even the PREF_SYSTEM_APP item
        // shows the unlocker dialog and nothing else.
        if (!AdMobHelper.get().isUnlocked()) {
            AlertDialogHelper.unlockerDialog(getActivity());
            return true;
        }

        if (key.equals(PREF_SYSTEM_APP)) {
            PlayStoreUtils.aboutIntent();
            return true;
        }

        // Returning false lets the framework handle the click itself, such as toggling a checkbox.
        return false;
    }

    private void refreshSummaries() {
        int titleId;
        int summaryId;
        boolean systemSettingsBeta;
        // Below Lollipop (API 21) the force-global option gets the experimental title and summary;
        // on 21 and above it gets the normal ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemSettingsBeta = false;
        } else {
            systemSettingsBeta = true;
        }

        titleId = systemSettingsBeta ? R.string.pref_force_global_experimental_title : R.string.pref_force_global_title;
        summaryId = systemSettingsBeta ? R.string.pref_force_global_experimental_summary : R.string.pref_force_global_summary;

        mForceGlobalPref.setTitle(titleId);

        // When locked, both checkboxes are disabled and show the requires-unlocker summary,
        // whatever the platform level.
        if (!AdMobHelper.get().isUnlocked()) {
            mForceGlobalPref.setEnabled(false);
            mForceGlobalPref.setSummary(R.string.pref_requires_unlocker_summary);
            mIgnorePressesPref.setEnabled(false);
            mIgnorePressesPref.setSummary(R.string.pref_requires_unlocker_summary);
        }
        else {
            boolean isSystemApp = PackageHelper.isSystemApp();

            // Force-global is enabled only for a system app; otherwise it shows the
            // requires-system summary, so the version-based summary appears only when unlocked and
            // running as a system app.
            mForceGlobalPref.setEnabled(isSystemApp);
            mForceGlobalPref.setSummary(isSystemApp ? summaryId : R.string.pref_requires_system_summary);
            mIgnorePressesPref.setEnabled(true);
            mIgnorePressesPref.setSummary(R.string.ignore_presses_summary);
        }
    }
}
