/*
 * Runs the experimental settings screen, where a rooted device can copy the app's own APK into the
 * system partition, remove it again, and use a force-global option. Every visible state comes from
 * updateSummaries, which reads unlock and system-app status from KeyCutApplication and checks
 * which APK files exist in the system app directory. Clicks are gated on the unlocked flag that
 * updateSummaries refreshes, so onResume must run it before any action dialog can appear. The
 * confirm dialogs hand this activity to listener objects, and the static entry points let outside
 * classes start the root shell work, show the follow-up dialogs or refresh the summaries.
 */
package com.cynebex.keycut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.cynebex.ads.AdsHelper;
import com.cynebex.ads.PollFishHelper;
import com.cynebex.utils.FileUtils;
import com.cynebex.utils.MD5;
import com.cynebex.utils.PackageUtils;
import com.cynebex.utils.ResourceUtils;
import com.cynebex.utils.ShellInterface;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

import java.io.File;

import unnamed.CancelDeleteSystemListener;
import unnamed.MakeSystemAppRunnable;
import unnamed.ConfirmDeleteSystemListener;
import unnamed.CancelRootSystemListener;
import unnamed.ConfirmRootSystemListener;
import unnamed.MissingApkOkListener;
import unnamed.LinkApkOkListener;
import unnamed.DismissUnlockListener;
import unnamed.UnlockDialogListener;
import unnamed.RemoveSystemAppRunnable;

public class KeyCutExperimentalSettings extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener,
				PollfishClosedListener,
				PollfishOpenedListener,
				PollfishSurveyCompletedListener,
				PollfishSurveyNotAvailableListener,
				PollfishSurveyReceivedListener {

	/**
	 * Name of the one preferences file that both this screen and KeyCutSettings use; the
	 * getSharedPreferences override below opens it whatever name is passed.
	 */
	public static final String SETTINGS_KEY = "keycut_preferences";
	public static final String SETTINGS_CHANGED = "settings_changed";

	public static final String EXPERIMENTAL_CATEGORY_KEY = "experimental_pref_category";
	
	/**
	 * Keys of the three preferences inside the experimental category of the XML; onCreate looks
	 * all three up there and onPreferenceTreeClick dispatches on the root and delete keys.
	 */
	public static final String PREF_FORCE_GLOBAL = "pref_force_global";
	public static final String PREF_ROOT_SYSTEM = "pref_root_system";
	public static final String PREF_DELETE_SYSTEM = "pref_delete_system";
	
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted after
	 * the shell commands and the ad helper callbacks run there.
	 */
	private final Handler handler = new Handler();
	private SharedPreferences prefs;
	private Preference rootSystemPref;
	private Preference deleteSystemPref;
	private CheckBoxPreference forceGlobalPref;
	/**
	 * The four paths stay empty until onCreate fills them, so any method that builds shell
	 * commands or checks files assumes onCreate has already run.
	 */
	private String apkPath = "";
	private String systemAppDir = "";
	private String keyCutApkPath = "";
	private String stubApkPath = "";
	/**
	 * Cached copy of KeyCutApplication.isUnlocked, refreshed only in updateSummaries;
	 * onPreferenceTreeClick trusts this copy, so it holds the state as of the last resume or
	 * preference change.
	 */
	private boolean unlocked = false;

	// Entry points used by the dialog listeners and runnables outside this class
	public static void openMissingApkDialog(KeyCutExperimentalSettings settings) {
		settings.showMissingApkDialog();
	}

	public static boolean startMakeSystemApp(KeyCutExperimentalSettings settings) {
		return settings.makeSystemApp();
	}

	public static boolean startRemoveSystemApp(KeyCutExperimentalSettings settings) {
		return settings.removeSystemApp();
	}

	public static void refreshSummaries(KeyCutExperimentalSettings settings) {
		settings.updateSummaries();
	}

	public static void openLinkDialog(KeyCutExperimentalSettings settings) {
		settings.showLinkDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdsHelper.onCreate(this, true);

		addPreferencesFromResource(R.xml.keycut_settings_experimental);

		// The casts and lookups expect the XML to hold this category with all three children, the
		// force-global one being a CheckBoxPreference; a missing key leaves a null field that
		// updateSummaries would dereference.
		PreferenceCategory experimentalCategory = (PreferenceCategory)findPreference(EXPERIMENTAL_CATEGORY_KEY);
		rootSystemPref = experimentalCategory.findPreference(PREF_ROOT_SYSTEM);
		deleteSystemPref = experimentalCategory.findPreference(PREF_DELETE_SYSTEM);
		forceGlobalPref = (CheckBoxPreference)experimentalCategory.findPreference(PREF_FORCE_GLOBAL);

		apkPath = PackageUtils.myApk(this);
		// Example: on Lollipop and later the paths become /system/priv-app/KeyCut/KeyCut.apk and
		// /system/priv-app/KeyCut/KeyCutStub.apk; on KitKat they become
		// /system/priv-app/KeyCut.apk, and below KitKat /system/app/KeyCut.apk.
		systemAppDir = getSystemAppDir();
		keyCutApkPath = systemAppDir + "/KeyCut.apk";
		stubApkPath = systemAppDir + "/KeyCutStub.apk";

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		// Ignores both arguments, so every lookup through this activity reaches the same file in
		// multi-process mode.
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

		// The listener is registered here and removed in onPause, so change callbacks only arrive
		// while the screen is in front; updateSummaries then refreshes the unlocked flag before
		// the first click.
		getPrefs().registerOnSharedPreferenceChangeListener(this);
		updateSummaries();
		// Passes true, the same value onSharedPreferenceChanged passes for a force-global change.
		KeyCutApplication.restartService(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdsHelper.onDestroy(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdsHelper.onPause(handler);
		
		// Reloads the app-wide preferences before the listener goes away, so values written while
		// the screen was open reach the rest of the app.
		KeyCutApplication.reloadPreferences();
		getPrefs().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		boolean result = true;
		String key = preference.getKey();

		// While locked, the click opens the unlock dialog and is reported as handled; once
		// unlocked, only the two action keys are handled here, and any other key returns false so
		// the framework handles it as usual.
		if (!unlocked)
			showUnlockerDialog(this);
		else if (key.equals(PREF_ROOT_SYSTEM))
			showRootSystemDialog();
		else if (key.equals(PREF_DELETE_SYSTEM))
			showDeleteSystemDialog();
		else
			result = false;
		
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// The action-bar up arrow behaves like the back key.
				onBackPressed();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		KeyCutApplication.reloadPreferences();
		updateSummaries();
		// Only a change of the force-global key passes true to restartService; any other key
		// passes false.
		KeyCutApplication.restartService((key.equals(PREF_FORCE_GLOBAL)) ? true : false);
	}
	
	/**
	 * Picks enabled state and summary for all three preferences from a chain of checks: locked
	 * first, then whether KeyCut.apk exists and matches the installed APK by MD5, then whether
	 * only the stub exists, then whether su exists. Example: unlocked, KeyCut.apk present and
	 * identical, but not yet a system app, gives the reboot summary with rooting disabled,
	 * deletion enabled and force-global disabled.
	 */
	private void updateSummaries() {
		unlocked = KeyCutApplication.isUnlocked();
		boolean systemApp = KeyCutApplication.isSystemApp();
		boolean onlySystemApp = KeyCutApplication.isOnlySystemApp();
		boolean updatedSystemApp = KeyCutApplication.isUpdatedSystemApp();
		
		if (unlocked && systemApp) {
		}
		
		// Only at exactly API 16 (JELLY_BEAN) or API 21 (LOLLIPOP) does the screen use the
		// fully-force-global wording; API 22, for example, gets the plain title and summary.
		boolean useFullyForceGlobalText = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
		int forceGlobalTitle = (useFullyForceGlobalText) ? R.string.experimental_pref_fully_force_global_title : R.string.experimental_pref_force_global_title;
		int forceGlobalSummary = (useFullyForceGlobalText) ? R.string.experimental_pref_fully_force_global_summary : R.string.experimental_pref_force_global_summary;
		// The title is set in every state, but the matching summary is shown only in the branch
		// where the identical APK runs as a system app.
		forceGlobalPref.setTitle(forceGlobalTitle);
		
		// Rooting stays enabled while locked so its click still reaches onPreferenceTreeClick,
		// which opens the unlock dialog.
		if (!unlocked) {
			rootSystemPref.setEnabled(true);
			rootSystemPref.setSummary(R.string.pref_root_app_summary);
			
			deleteSystemPref.setEnabled(false);
			deleteSystemPref.setSummary(R.string.experimental_unlock_msg_2);
			
			forceGlobalPref.setEnabled(false);
			forceGlobalPref.setSummary(R.string.experimental_unlock_msg_2);
		} else if (new File(keyCutApkPath).exists()) {
			// A system copy whose MD5 differs from the installed APK offers rooting again and
			// deletion, but keeps force-global off.
			if (!MD5.isIdentical(keyCutApkPath, apkPath)) {
				rootSystemPref.setEnabled(true);
				rootSystemPref.setSummary(R.string.pref_retry_rooting_system_summary);
				
				deleteSystemPref.setEnabled(true);
				deleteSystemPref.setSummary(R.string.pref_delete_system_summary);
				
				forceGlobalPref.setEnabled(false);
				forceGlobalPref.setSummary(R.string.experimental_pref_force_global_retry_invalid);
			} else {
				if (KeyCutApplication.isSystemApp()) {
					rootSystemPref.setEnabled(false);
					rootSystemPref.setSummary(R.string.pref_rooted_system_summary);
					
					deleteSystemPref.setEnabled(true);
					deleteSystemPref.setSummary(R.string.pref_delete_system_summary);
					
					forceGlobalPref.setEnabled(true);
					forceGlobalPref.setSummary(forceGlobalSummary);
				} else {
					rootSystemPref.setEnabled(false);
					rootSystemPref.setSummary(R.string.pref_reboot_msg);
					
					deleteSystemPref.setEnabled(true);
					deleteSystemPref.setSummary(R.string.pref_delete_system_summary);
					
					forceGlobalPref.setEnabled(false);
					forceGlobalPref.setSummary(R.string.experimental_pref_force_global_invalid);
				}
			}
		} else if (new File(stubApkPath).exists()) {
			rootSystemPref.setEnabled(true);
			rootSystemPref.setSummary(R.string.pref_retry_rooting_system_summary);
			
			deleteSystemPref.setEnabled(true);
			deleteSystemPref.setSummary(R.string.pref_delete_system_summary);
			
			forceGlobalPref.setEnabled(false);
			forceGlobalPref.setSummary(R.string.experimental_pref_force_global_retry_invalid);
		} else if (!ShellInterface.doesSuExist()) {
			rootSystemPref.setEnabled(false);
			rootSystemPref.setSummary(R.string.experimental_pref_root_system_invalid);
			
			deleteSystemPref.setEnabled(false);
			deleteSystemPref.setSummary(R.string.experimental_pref_delete_system_invalid);
			
			forceGlobalPref.setEnabled(false);
			forceGlobalPref.setSummary(R.string.experimental_pref_force_global_invalid);
		} else {
			rootSystemPref.setEnabled(true);
			rootSystemPref.setSummary(R.string.pref_root_app_summary);
			
			deleteSystemPref.setEnabled(false);
			deleteSystemPref.setSummary(R.string.experimental_pref_delete_system_not_rooted_invalid);
			
			forceGlobalPref.setEnabled(false);
			forceGlobalPref.setSummary(R.string.experimental_pref_force_global_invalid);
		}
	}
	
	/**
	 * Non-cancelable, so the dialog closes only through its yes or no listener, both of which
	 * receive this activity.
	 */
	private void showDeleteSystemDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.experimental_delete_system_title)
			.setMessage(R.string.experimental_delete_system_msg)
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new ConfirmDeleteSystemListener(KeyCutExperimentalSettings.this))
			.setNegativeButton(android.R.string.no, new CancelDeleteSystemListener(KeyCutExperimentalSettings.this))
			.create();

		dialog.show();
		
		// Button colours are set after show because an AlertDialog only creates its buttons once
		// it has been shown; before that getButton returns null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.keycut_orange));
			dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.keycut_orange));
		}
	}

	private void showRootSystemDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.experimental_root_system_title)
			.setMessage(R.string.experimental_root_system_msg)
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new ConfirmRootSystemListener(KeyCutExperimentalSettings.this))
			.setNegativeButton(android.R.string.no, new CancelRootSystemListener(KeyCutExperimentalSettings.this))
			.create();

		dialog.show();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.keycut_orange));
			dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.keycut_orange));
		}
	}

    /**
     * Without KeyCut.apk in the system directory it shows the stub title and message; with it, the
     * missing title and a message with that APK path formatted in.
     */
    private void showMissingApkDialog() {
		boolean apkMissing = false;
        String message;

        if (!new File(keyCutApkPath).exists()) {
            apkMissing = true;
			message = getString(R.string.experimental_system_stub_msg);
        } else
            message = String.format(getString(R.string.experimental_system_missing_msg), keyCutApkPath);

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle((apkMissing) ? R.string.experimental_system_stub_title : R.string.experimental_system_missing_title)
            .setMessage(message)
			.setCancelable(false)
            .setPositiveButton(android.R.string.ok, new MissingApkOkListener(KeyCutExperimentalSettings.this))
			.create();

        dialog.show();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.keycut_orange));
		}
    }

	private void showLinkDialog() {
        // Here keyCutApkExists is true when KeyCut.apk does exist. Only the other case formats both paths
        // into the message.
        boolean keyCutApkExists = new File(keyCutApkPath).exists();
        String message;

        if (keyCutApkExists)
            message = getString(R.string.experimental_system_link_msg);
        else
            message = String.format(getString(R.string.experimental_system_link_msg_2), apkPath, keyCutApkPath);

        // The title follows the same existence check as the message.
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle((keyCutApkExists) ? R.string.experimental_system_link_title : R.string.experimental_system_link_msg_3)
            .setMessage(message)
			.setCancelable(false)
            .setPositiveButton(android.R.string.ok, new LinkApkOkListener(KeyCutExperimentalSettings.this))
			.create();

        dialog.show();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.keycut_orange));
		}
	}

	/**
	 * Static and taking any Activity, so KeyCutSettings can show the same dialog; it colours the
	 * buttons with that activity's accent colour instead of the fixed orange the other dialogs
	 * use.
	 */
	public static void showUnlockerDialog(Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.unlocker_title)
			.setMessage(R.string.unlocker_msg)
			.setCancelable(false)
			.setPositiveButton(R.string.unlocker_button, new UnlockDialogListener(activity))
			.setNegativeButton(android.R.string.cancel, new DismissUnlockListener())
			.create();

		dialog.show();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int accentColor = ResourceUtils.getAccentColor(activity);
			dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(accentColor);
			dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(accentColor);
		}
	}
	
	/**
	 * Builds one semicolon-separated shell line and runs it through ShellInterface. The reinstall
	 * step, placed before the rm that deletes its source file, is skipped only when the app is an
	 * updated system app and apkPath is not a symlink. Example on Lollipop with no stub: pm
	 * install -r /system/priv-app/KeyCut/KeyCut.apk; remount rw; rm that file; rm -r
	 * /system/priv-app/KeyCut; remount ro.
	 */
	private boolean removeSystemApp() {
		StringBuilder cmd = new StringBuilder();
		
		if (!KeyCutApplication.isUpdatedSystemApp() || FileUtils.isSymlink(apkPath))
			cmd.append("pm install -r ").append(keyCutApkPath).append(";");

		cmd.append("mount -o rw,remount /system;");
		cmd.append("rm ").append(keyCutApkPath).append(";");

		if (new File(stubApkPath).exists())
			cmd.append("rm ").append(stubApkPath).append(";");
		
		// Only the Lollipop-and-later directory contains "KeyCut", so the shared /system/app and
		// /system/priv-app folders are never removed.
		if (systemAppDir.contains("KeyCut"))
			cmd.append("rm -r ").append(systemAppDir).append(";");

		cmd.append("mount -o ro,remount /system;");

		String command = cmd.toString();
		// The command runs on this thread before the method returns; its text and output go to a
		// runnable posted 500 ms later, and the method returns true whatever the output.
		String output = ShellInterface.getProcessOutput(command, true);
		handler.postDelayed(new RemoveSystemAppRunnable(this, command, output), 500);
		return true;
	}

	/**
	 * Builds the reverse of removeSystemApp: remount rw, create the directory, drop any stub, copy
	 * the installed APK in, delete the original, set mode 644 and root ownership, remount ro, then
	 * symlink the old apkPath to the system copy. That symlink is what FileUtils.isSymlink checks
	 * in removeSystemApp. Linking after the read-only remount works only when apkPath lies outside
	 * /system.
	 */
	private boolean makeSystemApp() {
		StringBuilder cmd = new StringBuilder();

		cmd.append("mount -o rw,remount /system;");

		cmd.append("mkdir -p ").append(systemAppDir).append(";");

		if (new File(stubApkPath).exists())
			cmd.append("rm ").append(stubApkPath).append(";");
		
		cmd.append("cp ").append(apkPath).append(" ").append(keyCutApkPath).append(";");
		cmd.append("rm ").append(apkPath).append(";");
		cmd.append("chmod 644 ").append(keyCutApkPath).append(";");
		cmd.append("chown root.root ").append(keyCutApkPath).append(";");

		cmd.append("mount -o ro,remount /system;");

		cmd.append("ln -s ").append(keyCutApkPath).append(" ").append(apkPath).append(";");

		String command = cmd.toString();
		String output = ShellInterface.getProcessOutput(command, true);
		handler.postDelayed(new MakeSystemAppRunnable(this, command, output), 500);
		return true;
	}

	/**
	 * Three ranges: API 21 and up gets its own KeyCut subfolder, API 19 and 20 the shared priv-app
	 * folder, and anything below 19 the shared app folder.
	 */
	private String getSystemAppDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return "/system/priv-app/KeyCut";
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return "/system/app";
		else
			return "/system/priv-app";
	}
	
    /**
     * Each survey callback forwards to PollFishHelper with this activity and the shared handler;
     * the other four callbacks below follow the same pattern.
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
