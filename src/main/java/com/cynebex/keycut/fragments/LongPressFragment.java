package com.cynebex.keycut.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;

import com.cynebex.actions.ActionPickerTabs;
import com.cynebex.keycut.FakeLongPressActivity;
import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.KeyCutSettingsProvider;
import com.cynebex.keycut.R;
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BasePreferenceFragment;
import com.cynebex.utils.helpers.AlertDialogHelper;
import com.cynebex.utils.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference screen that maps each press type to an action picked in ActionPickerTabs. It also
 * lets the user make this app the default handler for the hands-free voice search intent that the
 * fake long-press activity answers.
 */
public class LongPressFragment extends BasePreferenceFragment {

    // Preference keys
    public static final String PREF_FIX_LONG_PRESS = "pref_fix_long_press";

    // Clicked preference
    private static String sCurrentKey = "";

    private AlertDialog mAlertDialog = null;
    /**
     * Guards against stacking dialogs. All three dialog methods return early while this is set,
     * and only their button handlers clear it.
     */
    private boolean mShowingDialog = false;
    /** Set once the voice intent is launched, so the next resume disables the component again. */
    private boolean mDisablePending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.long_settings);
    }

    @Override
    public void animateMenu(float factor) {
        // Don't care
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug("Key: " + sCurrentKey + ", Request: " + requestCode + ", Result: " + resultCode);

        // Handle the result of the action picker
        if (requestCode == 691 && data != null) {
            // 691 is the request code used in onPreferenceTreeClick. An empty sCurrentKey means no
            // picker launch is pending, so the result is dropped. The key is cleared after any 691
            // result that carries data, including a cancel.
            if (resultCode == Activity.RESULT_OK && !sCurrentKey.equals("")) {

                // Check for the broadcast intent extra
                String broadcastIntent = data.getStringExtra(
                        "com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
                // With no broadcast extra, the whole returned intent is stored as a URI string via
                // toUri(0), so its action, data and extras are kept.
                boolean isBroadcast = broadcastIntent != null;
                if (!isBroadcast) {
                    broadcastIntent = data.toUri(0);
                }

                // Replace CALL_PRIVILEGED on Marshmallow+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && broadcastIntent.contains("CALL_PRIVILEGED")) {
                    // The contains check is looser than the replaced text, so a URI that mentions
                    // CALL_PRIVILEGED only in some other form passes through unchanged.
                    broadcastIntent = replaceIntent(broadcastIntent);
                }

                // Get the shortcut label
                String shortcutLabel = data.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL");

                // Save it to the prefs
                KeyCutApplication.getPrefs().setPreference(sCurrentKey, shortcutLabel, broadcastIntent, isBroadcast);

                // Update display
                refreshSummaries();
            }

            // Make sure we always clear the key
            sCurrentKey = "";
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            @NonNull Preference preference) {
        String key = preference.getKey();

        // Check for preference changes
        if (key.equals(PREF_FIX_LONG_PRESS)) {
            // Check if we are the default
            if (isKeyCutLongPressDefault()) {
                // Show the "Clear defaults" dialog
                clearDefaultsDialog();
            } else {
                // Show the dialog that sets us as default for long press
                resetDefault();
            }
            // True marks the click as handled, so the base class does nothing more with it.
            return true;
        } else {
            // Item keys follow "pref_<press>_press". refreshSummaries builds the same pattern, so
            // both must change together.
            for (String press : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS) {
                if (key.equals("pref_" + press + "_press")) {
                    // Store the key
                    sCurrentKey = key;

                    // Return our own value from the picker
                    Intent i = new Intent(getActivity(), ActionPickerTabs.class);
                    // The same key is held in sCurrentKey so onActivityResult knows which
                    // preference to save into.
                    i.putExtra("com.cynebex.actions.keycut.extra.CORE_KEY", sCurrentKey);
                    startActivityForResult(i, 691);

                    // All done on this one
                    return true;
                }
            }
        }

        // Keys that match no press type are reported as not handled.
        return false;
    }

    /**
     * True when this package has any preferred activity for a filter holding only the
     * VOICE_SEARCH_HANDS_FREE action. An empty list means this app is not the default.
     */
    private boolean isKeyCutLongPressDefault() {
        // Setup the filter for our fake long press activity
        IntentFilter i = new IntentFilter("android.speech.action.VOICE_SEARCH_HANDS_FREE");

        // Add to filters
        List<IntentFilter> filters = new ArrayList<>();
        filters.add(i);

        // Get preferred activities
        List<ComponentName> acts = new ArrayList<>();

        // Get the preferred activities of our package for the filter
        PackageHelper.get().getPreferredActivities(filters, acts, "com.cynebex.keycut");

        // Are we a preferred activity?
        return acts.size() > 0;
    }

    /**
     * Explains the step, then on OK runs toggleDefaultLongPress so the system offers this app as
     * the handler. Does nothing if another dialog is already up.
     */
    private void resetDefault() {
        // Mark dialog as true
        if (mShowingDialog) {
            return;
        }
        mShowingDialog = true;

        // Setup the dialog builder and show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.Theme_Custom_AlertDialog_Light));
        // Not cancelable, so mShowingDialog can only be cleared through the button handler; a
        // back-press would leave it set and block later dialogs.
        builder.setCancelable(false);
        builder.setTitle(R.string.keycut_longpress_default_title);
        builder.setMessage(R.string.keycut_longpress_default_summary);
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Mark dialog as false
                mShowingDialog = false;

                // Change the default
                toggleDefaultLongPress();

                // Close dialog
                dialog.dismiss();

                // Remove reference
                mAlertDialog = null;
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();

        // Set colour
        AlertDialogHelper.colour(mAlertDialog);
    }

    /**
     * Shown when this app is already the default. OK opens this app's system info screen, where
     * its defaults can be cleared.
     */
    private void clearDefaultsDialog() {
        // Mark dialog as true
        if (mShowingDialog) {
            return;
        }
        mShowingDialog = true;

        // Setup the dialog builder and show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.Theme_Custom_AlertDialog_Light));
        builder.setCancelable(false);
        builder.setMessage(R.string.keycut_longpress_default_already_dialog);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Mark dialog as false
                mShowingDialog = false;

                // Show app info screen for us so we can clear defaults
                PackageHelper.showSettings("com.cynebex.keycut");

                // Close dialog
                dialog.dismiss();

                // Remove reference
                mAlertDialog = null;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Mark dialog as false
                mShowingDialog = false;

                // Close dialog
                dialog.dismiss();

                // Remove reference
                mAlertDialog = null;
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();

        // Set colour
        AlertDialogHelper.colour(mAlertDialog);
    }

    private void disableSVoiceDialog() {
        Activity activity = getActivity();
        // Called from fragmentResume, so the fragment may have no activity yet. The checkbox
        // choice is saved on either button.
        if (mShowingDialog || activity == null) {
            return;
        }

        // Mark dialog as true
        mShowingDialog = true;

        // Setup the dialog builder and show the dialog
        View checkBoxView = View.inflate(activity, R.layout.dialog_dont_show_again_checkbox, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.rememberChoiceCheckbox);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.disable_svoice_title);
        builder.setMessage(R.string.disable_svoice_message);
        builder.setView(checkBoxView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Don't show the dialog again if the "Don't show again" box is checked
                if (checkBox.isChecked()) {
                    KeyCutApplication.getPrefs().dontShowSVoiceDialog();
                }

                // Mark dialog as false
                mShowingDialog = false;

                // Show app info screen for SVoice so we can disable it
                PackageHelper.showSettings("com.vlingo.midas");

                // Close dialog
                dialog.dismiss();

                // Remove reference
                mAlertDialog = null;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Don't show the dialog again if the "Don't show again" box is checked
                if (checkBox.isChecked()) {
                    KeyCutApplication.getPrefs().dontShowSVoiceDialog();
                }

                // Mark dialog as false
                mShowingDialog = false;

                // Close dialog
                dialog.dismiss();

                // Remove reference
                mAlertDialog = null;
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();

        // Set colour
        AlertDialogHelper.colour(mAlertDialog);
    }

    /**
     * The component is enabled only long enough to fire the intent, so it can be picked as the
     * handler, then disabled again. startActivity does not wait for the chosen activity, so the
     * disable runs on the next resume. DONT_KILL_APP keeps this process running while the
     * component state changes.
     */
    private void toggleDefaultLongPress() {
        PackageManager manager = getActivity().getPackageManager();
        ComponentName componentName = new ComponentName(getActivity(), FakeLongPressActivity.class);
        manager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Switch to the component now that it's enabled
        Intent intent = new Intent("android.speech.action.VOICE_SEARCH_HANDS_FREE");
        intent.putExtra("com.cynebex.keycut.extra.SETUP_DEFAULT", true);
        startActivity(intent);

        // Disable the component once we are back
        mDisablePending = true;
    }

    /**
     * Runs on every resume, so returning from the system settings screens re-checks the dialog
     * flag and refreshes the titles.
     */
    @Override
    public void fragmentResume() {
        // Disable the component enabled for the default handler setup
        Activity activity = getActivity();
        if (mDisablePending && activity != null) {
            mDisablePending = false;
            activity.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(activity, FakeLongPressActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }

        // Check if we need to show the SVoice dialog to disable the activity
        if (KeyCutApplication.getPrefs().shouldShowSVoiceDialog()) {
            // Show the dialog
            disableSVoiceDialog();
        }

        // Refresh summaries for preferences with selections
        refreshSummaries();
    }

    @Override
    public void fragmentPause() {
        // Don't care
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {
        // Update summaries
        refreshSummaries();
    }

    private void refreshSummaries() {
        // Loop through the preferences
        for (String press : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS) {
            Preference pref = findPreference("pref_" + press + "_press");

            if (pref != null) {
                // A null or empty label falls back to the no_value_set title.
                String label = KeyCutApplication.getPrefs().getLabel(press);

                if (label != null && !label.equals("")) {
                    pref.setTitle(label);
                } else {
                    pref.setTitle(R.string.no_value_set);
                }
            }
        }
    }

    /**
     * Example: "...;action=android.intent.action.CALL_PRIVILEGED;..." becomes
     * "...;action=android.intent.action.CALL;...".
     */
    private String replaceIntent(String intent) {
        return intent.replace("android.intent.action.CALL_PRIVILEGED",
                Intent.ACTION_CALL);
    }
}
