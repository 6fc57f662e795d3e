/*
 * Runs the main settings screen: it binds each configurable press to an action picked from another
 * activity, picks a media-button receiver app, and handles the companion package and this app's
 * device admin. A click on a press preference stores its key in the static pendingPrefKey and
 * starts a picker with request code 691; onActivityResult later writes the reply under keys built
 * from that stored key and reloads the app preferences. Each resume and each preference change
 * reruns refreshSummaries, which rebuilds titles from KeyCutApplication's preferences and tracks
 * the companion's admin state.
 */
package com.cynebex.keycut;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.cynebex.actions.KeyAdminReceiver;
import com.cynebex.ads.AdsHelper;
import com.cynebex.ads.PollFishHelper;
import com.cynebex.preferences.PreferenceUtils;
import com.cynebex.utils.PackageUtils;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

import unnamed.UninstallAfterAdminRunnable;

public class KeyCutSettings extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener,
				PollfishClosedListener,
				PollfishOpenedListener,
				PollfishSurveyCompletedListener,
				PollfishSurveyNotAvailableListener,
				PollfishSurveyReceivedListener {

	/**
	 * Same file name as KeyCutExperimentalSettings, so both screens read and write one preferences
	 * file.
	 */
	public static final String SETTINGS_KEY = "keycut_preferences";
	public static final String SETTINGS_CHANGED = "settings_changed";

	public static final String PREF_EXPERIMENTAL = "experimental_prefs";
	public static final String PREF_UNINSTALL = "pref_uninstall";
	public static final String PREF_UNINSTALL_ACTIONS = "pref_uninstall_actions";

	private final Handler handler = new Handler();
	/**
	 * Static, so the key survives this activity being recreated while the picker is open; empty
	 * means no pick is pending.
	 */
	private static String pendingPrefKey = "";
	private SharedPreferences prefs;
	private Preference uninstallActionsPref;
	private Preference mediaAppPref;
	private CheckBoxPreference turnScreenOnPref;
	private CheckBoxPreference disableScreenOffPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdsHelper.onCreate(this, true);

		addPreferencesFromResource(R.xml.keycut_settings);

		// uninstallActionsPref may later be removed from the screen and set to null by
		// refreshSummaries.
		uninstallActionsPref = findPreference(PREF_UNINSTALL_ACTIONS);
		mediaAppPref = findPreference("pref_media_app");
		turnScreenOnPref = (CheckBoxPreference)findPreference("pref_turn_screen_on");
		disableScreenOffPref = (CheckBoxPreference)findPreference("pref_disable_screen_off");

		getActionBar().setDisplayHomeAsUpEnabled(true);
		PreferenceUtils.initialiseAboutCategory(this);
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return super.getSharedPreferences(SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
	}

	private SharedPreferences getPrefs() {
		if (prefs == null)
			prefs = getSharedPreferences(SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
		
		return prefs;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsHelper.onResume(this, handler);

		getPrefs().registerOnSharedPreferenceChangeListener(this);
		refreshSummaries();
		KeyCutApplication.restartService(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdsHelper.onDestroy(this);
		PreferenceUtils.onDestroy(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdsHelper.onPause(handler);
		
		KeyCutApplication.reloadPreferences();
		getPrefs().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		boolean result = true;
		String key = preference.getKey();

		if (key.equals(PREF_UNINSTALL))
			removeAdminAndScheduleUninstall();
		else if (key.equals("pref_media_app")) {
			// The picker gets a media-button intent to match, a title, a flags extra of 96 and a
			// receivers flag; its reply returns under request code 2831.
			Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			Intent pickIntent = new Intent("com.cynebex.actions.keycut.PICK_APPLICATION");
			pickIntent.putExtra(Intent.EXTRA_INTENT, mediaIntent);
			pickIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.pref_pick_media_app_title));
			pickIntent.putExtra("com.cynebex.actions.keycut.extra.FLAGS", 96);
            pickIntent.putExtra("com.cynebex.actions.keycut.extra.RECEIVERS", true);
			startActivityForResult(pickIntent, 2831);
		} else if (key.equals(PREF_UNINSTALL_ACTIONS))
			uninstallCompanionApp();
		else if (key.equals(PREF_EXPERIMENTAL)) {
			Intent intent = new Intent(this, KeyCutExperimentalSettings.class);
			startActivity(intent);
		} else {
			boolean pickAction = false;

			// A key is a press preference when it equals pref_<name>_press for a name in
			// PREF_AVAILABLE_PRESSES_SETTINGS; for a name x the key is pref_x_press.
			for (String s : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS)
				if (key.equals("pref_" + s + "_press")) {
					pickAction = true;
					break;
				}

			if (pickAction) {
				pendingPrefKey = key;
				Intent pickIntent = new Intent("com.cynebex.actions.keycut.ACTION_LIST");
				this.startActivityForResult(pickIntent, 691);
			} else {
				// Other keys, such as the checkboxes, return false so the framework handles them
				// as usual.
				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For pending key pref_x_press and a reply without the BROADCAST_INTENT extra, the reply's
		// own URI goes under pref_x_press, false under pref_x_press_broadcast, and any label under
		// pref_x_press_label; with the extra, its value and true are stored. Nothing is written
		// when no key is pending.
		if (requestCode == 691 && data != null) {
			if (resultCode == Activity.RESULT_OK && !pendingPrefKey.equals("")) {
				String broadcastIntent = data.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
				boolean isBroadcast = false;

				if (broadcastIntent == null) {
					broadcastIntent = data.toUri(0);
				} else {
					isBroadcast = true;
				}

				String label = data.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL");
				SharedPreferences.Editor editor = getPrefs().edit();
				editor.putString(pendingPrefKey, broadcastIntent);
				editor.putBoolean(pendingPrefKey + "_broadcast", isBroadcast);

				if (label != null)
					editor.putString(pendingPrefKey + "_label", label);

				// onActivityResult runs before onResume, while the change listener from onPause is
				// still unregistered, so the synchronous commit is followed by an explicit reload.
				editor.commit();
				KeyCutApplication.reloadPreferences();
			}

			// Cleared after any 691 reply that carries data, cancelled or not, so a later reply
			// cannot write to a stale key.
			pendingPrefKey = "";
		} else if (requestCode == 2831 && data != null) {
			if (resultCode == Activity.RESULT_OK) {
				// The media app reply always stores its own URI, with no broadcast flag.
				String broadcastIntent = data.toUri(0);
				String label = data.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL");
				SharedPreferences.Editor editor = getPrefs().edit();
				editor.putString("pref_media_app", broadcastIntent);

				if (label != null)
					editor.putString("pref_media_app_label", label);

				editor.commit();
				KeyCutApplication.reloadPreferences();
			}
		} else if (resultCode == 13378335) {
			Intent intent = new Intent(this, KeyCutExperimentalSettings.class);
			startActivity(intent);
		} else if (resultCode == 83351337) {
			KeyCutExperimentalSettings.showUnlockerDialog(this);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// serviceToggled becomes true only when the changed key is one of PREF_VISIBLE_KEYS, and
		// that value is passed to restartService.
		boolean serviceToggled = false;

		for (String s : KeyCutSettingsProvider.PREF_VISIBLE_KEYS)
			if (key.equals(s)) {
				serviceToggled = true;
				break;
			}
		
		KeyCutApplication.reloadPreferences();
		refreshSummaries();
		KeyCutApplication.restartService(serviceToggled);
	}
	
	private void refreshSummaries() {
		// Every pref_<name>_press key must exist in the XML, since a failed lookup returns null
		// and setTitle would throw; a null or empty label gives the unbound title.
		for (String key : KeyCutSettingsProvider.PREF_AVAILABLE_PRESSES_SETTINGS) {
			Preference pref = findPreference("pref_" + key + "_press");
			String label = KeyCutApplication.getPrefs().getLabel(key);

			if (label == null || label.equals(""))
				pref.setTitle(R.string.pref_unbound_key_title);
			else
				pref.setTitle(label);
		}

		// Once the companion package is found missing, its preference is removed and the field
		// nulled, so later refreshes skip this block and the entry does not return for this
		// activity instance even if the package is installed afterwards.
		if (uninstallActionsPref != null) {
			if (PackageUtils.doesPackageExist(getPackageManager(), "com.cynebex.actions")) {
				ComponentName componentName = ComponentName.unflattenFromString("com.cynebex.actions/.KeyAdminReceiver");
				DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Activity.DEVICE_POLICY_SERVICE);

				if (dpm.isAdminActive(componentName)) {
					uninstallActionsPref.setTitle(R.string.pref_uninstall_keycut_actions);
					uninstallActionsPref.setSummary(R.string.pref_uninstall_keycut_actions_summary);
				} else {
					uninstallActionsPref.setTitle(R.string.pref_click_to_activate);
					uninstallActionsPref.setSummary(R.string.pref_click_to_activate_summary);
				}
			} else {
				getPreferenceScreen().removePreference(uninstallActionsPref);
				uninstallActionsPref = null;
			}
		}
		
		// The two screen options exclude each other
		turnScreenOnPref.setEnabled(!disableScreenOffPref.isChecked());
		disableScreenOffPref.setEnabled(!turnScreenOnPref.isChecked());
		
		// A null or empty media app label falls back to the default summary.
		String label = KeyCutApplication.getPrefs().getMediaAppLabel();
		
		if (label == null || label.equals(""))
			mediaAppPref.setSummary(R.string.pref_media_app_default_summary);
		else
			mediaAppPref.setSummary(label);
	}
	
	/**
	 * While the companion's admin is active, a click only deactivates it; a click made once it is
	 * inactive uninstalls the package.
	 */
	private void uninstallCompanionApp() {
		ComponentName componentName = ComponentName.unflattenFromString("com.cynebex.actions/.KeyAdminReceiver");
		DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Activity.DEVICE_POLICY_SERVICE);
		
		if (dpm.isAdminActive(componentName))
			PackageUtils.deactivateAdmin(this, "com.cynebex.actions/.KeyAdminReceiver");
		else
			PackageUtils.uninstallPackage(this, "com.cynebex.actions");
	}

	/**
	 * Removes this app's own admin component if active, then posts UninstallAfterAdminRunnable
	 * 1000 ms later; the runnable is posted whether or not an admin was active.
	 */
	private void removeAdminAndScheduleUninstall() {
		DevicePolicyManager policyManager = (DevicePolicyManager)this.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName adminComponent = new ComponentName(this, KeyAdminReceiver.class);

		if (policyManager.isAdminActive(adminComponent))
			policyManager.removeActiveAdmin(adminComponent);

		handler.postDelayed(new UninstallAfterAdminRunnable(this), 1000);
	}

    /**
     * Each survey callback forwards to PollFishHelper with this activity and the shared handler,
     * as in KeyCutExperimentalSettings.
     */
    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
		PollFishHelper.onPollfishSurveyReceived(this, handler, playfulSurvey, surveyPrice);
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
		PollFishHelper.onPollfishSurveyNotAvailable(this, handler);
    }

    @Override
    public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
		PollFishHelper.onPollfishSurveyCompleted(this, handler, playfulSurvey, surveyPrice);
    }

    @Override
    public void onPollfishOpened() {
		PollFishHelper.onPollfishOpened(this, handler);
    }

    @Override
    public void onPollfishClosed() {
        PollFishHelper.onPollfishClosed(this, handler);
    }
}
