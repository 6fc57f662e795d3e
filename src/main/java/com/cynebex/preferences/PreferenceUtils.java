/*
 * Adds an About category to a PreferenceActivity's screen. It holds a version entry, whose click
 * calls PlayStoreUtils.aboutIntent, and a licences entry that opens a dialog with a WebView
 * loading the bundled licences page. The dialog is kept in a static field so that onDestroy,
 * called from the owning activity's own onDestroy, can dismiss it.
 */
package com.cynebex.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import com.cynebex.utils.PlayStoreUtils;
import com.cynebex.utils.R;

/**
 * The "About" category at the end of a settings screen: the version (opens the store page) and
 * the licences (a dialog showing assets/licenses.html).
 */
public final class PreferenceUtils {

    private static final String LICENSES_URL = "file:///android_asset/licenses.html";

    /** The licences dialog on screen, dismissed by onDestroy of its activity. */
    private static AlertDialog sLicensesDialog;

    /**
     * Call after addPreferencesFromResource, so the screen exists.
     */
    @SuppressWarnings("deprecation")
    public static void initialiseAboutCategory(final PreferenceActivity activity) {
        // This is null until a preferences resource has been added, which is why the call must
        // follow addPreferencesFromResource.
        PreferenceScreen screen = activity.getPreferenceScreen();

        PreferenceCategory about = new PreferenceCategory(activity);
        about.setTitle(R.string.about_category_title);
        screen.addPreference(about);

        Preference version = new Preference(activity);
        version.setTitle(R.string.about_version_title);
        // The summary is the installed version name, or empty when it cannot be read.
        version.setSummary(versionName(activity));
        version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PlayStoreUtils.aboutIntent();
                // Returning true marks the click as handled.
                return true;
            }
        });
        about.addPreference(version);

        Preference licenses = new Preference(activity);
        licenses.setTitle(R.string.licenses_title);
        licenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLicenses(activity);
                return true;
            }
        });
        about.addPreference(licenses);
    }

    /**
     * Dismisses the licences dialog if this activity shows it, so the window does not leak.
     */
    public static void onDestroy(Activity activity) {
        // The owner check keeps one activity's destroy from closing a dialog that another activity
        // opened.
        if (sLicensesDialog != null && sLicensesDialog.getOwnerActivity() == activity) {
            sLicensesDialog.dismiss();
            sLicensesDialog = null;
        }
    }

    private static void showLicenses(Activity activity) {
        WebView webView = new WebView(activity);
        webView.loadUrl(LICENSES_URL);
        // Only the newest dialog is kept; opening a second one replaces the reference to the
        // first.
        sLicensesDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.licenses_title)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The owner set here is what onDestroy compares against.
        sLicensesDialog.setOwnerActivity(activity);
        sLicensesDialog.show();
    }

    private static String versionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version when the package's own info cannot be found.
            return "";
        }
    }
}
