/*
 * Carries out shortcut actions named by action strings, either directly from a caller's context or
 * by starting this activity. checkSetting is the static entry point: it runs system toggles,
 * simulated key presses and speech on the spot, and gates some of them behind checkUnlocked or
 * checkSupercharged. Any string it does not match is put into the BROADCAST_INTENT extra of a new
 * ActionLauncher. onCreate reads that extra, may wake the screen and dismiss the keyguard, then
 * runs activity launches and status-bar actions as work posted to mHandler. toggleWifi and
 * toggleWifiAP share a remembered wifi state stored in Settings.System.
 */
package com.cynebex.launchers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.SearchManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.cynebex.actions.HotwordsActivity;
import com.cynebex.actions.KeyAdminReceiver;
import com.cynebex.actions.RebootDialog;
import com.cynebex.actions.ToolboxActivity;
import com.cynebex.keycut.HeadsetReceiver;
import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.KeyCutSettingsProvider;
import com.cynebex.keycut.R;
import com.cynebex.keycut.SaySomething;
import com.cynebex.reflection.StatusBar;
import com.cynebex.soundrecorder.RecorderService;
import com.cynebex.utils.Log;
import com.cynebex.utils.ShellInterface;
import com.cynebex.utils.helpers.AdMobHelper;
import com.cynebex.utils.helpers.BroadcastHelper;
import com.cynebex.utils.helpers.BuildConfigHelper;
import com.cynebex.utils.helpers.DeviceHelper;
import com.cynebex.utils.helpers.PackageHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.cynebex.utils.helpers.ToastHelper;

import java.lang.reflect.Method;

public class ActionLauncher extends Activity {
	/**
	 * Tag for the short wake lock that toggleScreenLock uses to wake the screen.
	 */
	private static final String WAKELOCK = "ActionLauncher.WAKELOCK";
	/**
	 * Settings.System key holding ON or OFF. toggleWifi and toggleWifiAP write it. toggleWifiAP
	 * reads it to decide whether wifi comes back on after the hotspot is turned off.
	 */
	private static final String WIFI_SAVED_STATE_KEYCUT = "wifi_saved_state_keycut";
	private static final int ON = 1;
	private static final int OFF = 0;
	/**
	 * Compared with the integer returned by the hidden WifiManager.getWifiApState method, reached
	 * by reflection.
	 */
	private static final int WIFI_AP_STATE_ENABLED = 13;

	/**
	 * Created during activity construction, so it posts to the main thread. All delayed work in
	 * onCreate and startActivityAndQuitDelayed goes through it.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Set in onCreate before any work is posted. It picks a 350 ms delay when the launch woke the
	 * screen or dismissed the keyguard, and a 0 ms delay otherwise.
	 */
	private boolean mUnlock = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For keyguard handling
		setContentView(R.layout.unlock_screen);

		// Grab intent or exit if it's null
		String action = getIntent().getStringExtra(
				"com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
		// A missing or empty action finishes at once, before any window flags or delayed work are
		// set up.
		if (action == null || action.equals("")) {
			Log.debug("Action is empty, aborting");
			finish();
			return;
		}

		// Read before the window flags below are added, so it reflects the screen state from
		// before this activity woke it.
		boolean screenOn = DeviceHelper.isScreenOn();
		if ((KeyCutApplication.getPrefs()).turnScreenOn()) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// If the preference is off, mUnlock stays false. Example: preference on, screen on and
			// no keyguard gives false, so no flags are added and the delay is 0 ms.
			mUnlock = !screenOn || keyguardManager.inKeyguardRestrictedInputMode();
		}

		if (mUnlock) {
			// Turn screen on!
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Switching on a String compares with equals. Unknown actions only finish the activity.
		switch (action) {
		case "com.cynebex.actions.keycut.TOOLBOX":
			toolbox();
			break;
		case "com.cynebex.actions.keycut.HOTWORDS":
			hotwords();
			break;
		case "com.cynebex.actions.keycut.HOME_KEY":
			homekey();
			break;
		case "com.cynebex.actions.keycut.EXPAND_STATUSBAR":
			// Finishing happens inside the posted work, so the activity stays alive until the
			// status bar has been expanded.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					StatusBar.expandStatusBar(ActionLauncher.this, false);
					finish();
				}
			}, mUnlock ? 350 : 0);
			break;
		case "com.cynebex.actions.keycut.EXPAND_QUICKSETTINGS":
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// On API 21+ expand the status bar first, then quick settings after a pause
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						StatusBar.expandStatusBar(ActionLauncher.this, false);
						// The second expansion is posted 700 ms after the first. finish() runs
						// right after scheduling it, and nothing removes the callback, so it still
						// fires after the activity starts finishing.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								StatusBar.expandStatusBar(ActionLauncher.this, true);
							}
						}, 700);
					} else {
						StatusBar.expandStatusBar(ActionLauncher.this, true);
					}
					finish();
				}
			}, mUnlock ? 350 : 0);
			break;
		case "com.cynebex.actions.keycut.RECENT_APPS":
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					StatusBar.toggleRecentApps();
					finish();
				}
			}, mUnlock ? 350 : 0);
			break;
		case "com.cynebex.actions.keycut.SEARCH":
			startSearch();
			break;
		case "com.cynebex.actions.keycut.VOICE_SEARCH":
			startVoice();
			break;
		case "com.cynebex.actions.keycut.REBOOT":
			// Reboot needs both unlock and system-app status. On failure, checkSupercharged has
			// already shown a toast and vibrated, and the activity just finishes.
			if (checkSupercharged(AdMobHelper.get().isUnlocked(),
					PackageHelper.isSystemApp())) {
				Intent reboot = new Intent(this, RebootDialog.class);
				reboot.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivityAndQuitDelayed(reboot);
			} else {
				finish();
			}
			break;
		default:
			finish();
		}
	}


	/**
	 * Flips the adapter to the opposite of its current enabled state.
	 */
	private static void toggleBluetooth() {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		} else {
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * A device without NFC gets a null adapter and this returns silently. getDeclaredMethod only
	 * finds methods declared on the adapter's exact runtime class. Reflection failures are printed
	 * and ignored.
	 */
	private static void toggleNfc(final Context ctx) {
		final NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(ctx);
		if (mNfcAdapter == null) {
			return;
		}

		// The adapter's enable/disable methods are hidden, so call them by reflection
		final String methodName = mNfcAdapter.isEnabled() ? "disable" : "enable";

		Method method;
		try {
			method = Class.forName(mNfcAdapter.getClass().getName()).getDeclaredMethod(methodName);
			method.setAccessible(true);
			method.invoke(mNfcAdapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void togglePlayPause() {
		sendMediaKeyWrapper(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	private static void togglePrevious() {
		sendMediaKeyWrapper(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	private static void toggleNext() {
		sendMediaKeyWrapper(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	/**
	 * The stored media app is a URI string parsed into the broadcast Intent. A parse failure, or
	 * any other exception, is swallowed, so the key is then simply not sent.
	 */
	private static void sendMediaKeyWrapper(final int keyCode) {
		try {
			sendMediaKey(keyCode, Intent.parseUri(KeyCutApplication.getPrefs().getMediaApp(), 0));
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a press and a release through the same Intent. The second putExtra replaces the down
	 * event, so each ordered broadcast carries exactly one KeyEvent.
	 */
	private static void sendMediaKey(final int keyCode, final Intent mediaButtonIntent) {
		if (mediaButtonIntent == null) {
			return;
		}

		final long eventTime = SystemClock.uptimeMillis();
		// Down key
		mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0));
		BroadcastHelper.orderedBroadcast(mediaButtonIntent, null);

		// Some players need a small delay
		try {
			// Blocks the calling thread for 50 ms between the down and up broadcasts.
			java.lang.Thread.sleep(50);
		} catch (final Exception e) {
			Log.debug("Exception sleeping thread");
		}

		// Up key
		final long upTime = SystemClock.uptimeMillis();
		mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, keyCode, 0));
		BroadcastHelper.orderedBroadcast(mediaButtonIntent, null);
	}

	/**
	 * The target state is the opposite of the current one. When turning wifi on, an active hotspot
	 * is switched off first. If reading the hotspot state fails, apEnabled stays false and the
	 * hotspot is left alone. Example: wifi off and hotspot on gives enabled=true, stores ON below
	 * API 23, calls setWifiApEnabled(null, false), then enables wifi.
	 */
	private static void toggleWifi(final Context ctx) {
		final WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		boolean enabled = !wifiManager.isWifiEnabled();
		// Remember the requested wifi state below API 23
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Only written below API 23. On newer releases the stored value keeps whatever was
			// last written.
			Settings.System.putInt(ctx.getContentResolver(), WIFI_SAVED_STATE_KEYCUT, enabled ? ON : OFF);
		}
		if (enabled) {
			Class<?> cls = wifiManager.getClass();
			boolean apEnabled = false;
			try {
				Method method = cls.getMethod("getWifiApState");
				method.setAccessible(true);
				apEnabled = ((Integer) method.invoke(wifiManager)).intValue() == WIFI_AP_STATE_ENABLED;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (apEnabled) {
				try {
					Method method = cls.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
					method.setAccessible(true);
					method.invoke(wifiManager, null, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		wifiManager.setWifiEnabled(enabled);
	}

	/**
	 * Toggle Wifi Hotspot
	 * @param ctx Context
	 */
	public static void toggleWifiAP(final Context ctx) {
		// Flips the hotspot. Turning it on first switches off active wifi and remembers that.
		// Turning it off restores wifi if remembered. Example below API 23: hotspot off and wifi
		// on disables wifi, stores ON and enables the hotspot. The next call disables the hotspot,
		// reads ON, enables wifi and stores OFF.
		final ContentResolver cr = ctx.getContentResolver();
		boolean apEnabled = false;

		final WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		Class<?> cls = wifiManager.getClass();

		// Determine if AP is currently enabled; if unknown, treat it as enabled so it gets disabled
		try {
			Method method = cls.getMethod("getWifiApState");
			method.setAccessible(true);
			apEnabled = ((Integer) method.invoke(wifiManager)).intValue() == WIFI_AP_STATE_ENABLED;
		} catch (Exception ex) {
			ex.printStackTrace();
			// An unreadable state counts as enabled, so this call tries to turn the hotspot off
			// rather than on.
			apEnabled = true;
		}

		// Disable WIFI before enable AP
		final int wifiState = wifiManager.getWifiState();
		// WIFI_STATE_ENABLING counts too, so wifi that is still starting up is also stopped before
		// the hotspot starts.
		if (!apEnabled && (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED)) {
			wifiManager.setWifiEnabled(false);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				Settings.System.putInt(cr, WIFI_SAVED_STATE_KEYCUT, ON);
			}
		}

		// Both branches call the hidden setWifiApEnabled with a null configuration, passing the
		// negation of the current state.
		if (apEnabled) {
			try {
				Method method = cls.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
				method.setAccessible(true);
				method.invoke(wifiManager, null, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				Method method = cls.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
				method.setAccessible(true);
				method.invoke(wifiManager, null, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Enable WIFI after disable AP
		if (apEnabled) {
			// A missing key reads as OFF, so wifi stays off unless toggleWifiAP or toggleWifi
			// stored ON earlier.
			if (Settings.System.getInt(cr, WIFI_SAVED_STATE_KEYCUT, OFF) == ON) {
				wifiManager.setWifiEnabled(true);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Settings.System.putInt(cr, WIFI_SAVED_STATE_KEYCUT, OFF);
				}
			}
		}
	}

	/**
	 * Flips the secure display-inversion setting between 0 and 1. A missing value reads as 0, so
	 * the first call enables inversion. checkSetting calls this only after checkSupercharged
	 * passes.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void toggleInvert(final Context ctx) {
		final ContentResolver cr = ctx.getContentResolver();
		Settings.Secure.putInt(cr, "accessibility_display_inversion_enabled", (Settings.Secure.getInt(cr, "accessibility_display_inversion_enabled", 0) == 0 ? 1
				: 0));
	}

	private static void toggleAirplane(final Context ctx) {
		// True when airplane mode is currently off, so the hidden setAirplaneMode call receives
		// the new target state.
		boolean enabled = Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
		final ConnectivityManager mCm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<?> cmClass = mCm.getClass();
		try {
			Method method = cmClass.getMethod("setAirplaneMode", boolean.class);
			method.setAccessible(true);
			method.invoke(mCm, enabled);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void toggleMode() {
		final KeyCutSettingsProvider prefs = KeyCutApplication.getPrefs();

		// Cycles MiKey -> headset -> ask -> MiKey
		if (prefs.getMiKeyDialogAnswer() == HeadsetReceiver.ANSWER_YES) {
			prefs.setMiKeyDialogAnswer(HeadsetReceiver.ANSWER_NO);
			prefs.setHeadsetDialogAnswer(HeadsetReceiver.ANSWER_YES);
			ToastHelper.shortToast(R.string.mode_headset_toast);
		} else if (prefs.getHeadsetDialogAnswer() == HeadsetReceiver.ANSWER_YES) {
			prefs.setMiKeyDialogAnswer(HeadsetReceiver.ANSWER_ASK);
			prefs.setHeadsetDialogAnswer(HeadsetReceiver.ANSWER_ASK);
			ToastHelper.shortToast(R.string.mode_ask_toast);
		} else {
			prefs.setMiKeyDialogAnswer(HeadsetReceiver.ANSWER_YES);
			prefs.setHeadsetDialogAnswer(HeadsetReceiver.ANSWER_NO);
			ToastHelper.shortToast(R.string.mode_mikey_toast);
		}
	}

	private static void toggleBrightness(final Context ctx) {
		final ContentResolver cr = ctx.getContentResolver();
		// A missing mode reads as 0. Anything other than automatic, including that default,
		// switches to automatic. Automatic switches to manual.
		int brightnessMode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		final boolean brightnessAutoWasChecked = brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessAutoWasChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	private static void toggleLocation(final Context ctx) {
		final ContentResolver cr = ctx.getContentResolver();
		// Only high accuracy counts as on. Example: the battery-saving or sensors-only mode
		// switches to high accuracy, not to off.
		final boolean enabled = Settings.Secure.getInt(cr, Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
		Settings.Secure.putInt(cr, Settings.Secure.LOCATION_MODE, enabled ? Settings.Secure.LOCATION_MODE_OFF : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
	}

	private static void toggleRotate(final Context ctx) {
		final ContentResolver cr = ctx.getContentResolver();
		int autoRotate = Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
		// Any non-zero value counts as on and becomes 0. Zero, or a missing value, becomes 1.
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, autoRotate == 0 ? 1 : 0);
	}

	private static void toggleMobileData(final Context ctx) {
		// Below API 21, hidden ConnectivityManager getter and setter methods are used. From API 21
		// on, hidden TelephonyManager methods are called, and the method name is chosen from the
		// current state. In both cases, failures are printed and the state is left unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> cmClass = cm.getClass();
			try {
				Method method = cmClass.getMethod("getMobileDataEnabled");
				method.setAccessible(true);
				final boolean mobileDataEnabled = (Boolean) method.invoke(cm);

				method = cmClass.getMethod("setMobileDataEnabled", boolean.class);
				method.setAccessible(true);
				method.invoke(cm, !mobileDataEnabled);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> tmClass = tm.getClass();
			try {
				Method method = tmClass.getMethod("getDataEnabled");
				method.setAccessible(true);
				final boolean mobileDataEnabled = (Boolean) method.invoke(tm);

				method = tmClass.getMethod(mobileDataEnabled ? "disableDataConnectivity" : "enableDataConnectivity");
				method.setAccessible(true);
				method.invoke(tm);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static void toggleRingMode(final Context ctx) {
		final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate both count as not normal and go back to normal. Normal goes to
		// silent.
		if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else {
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}

	private static void toggleRingModeVibrate(final Context ctx) {
		final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// Same cycle as toggleRingMode but with vibrate instead of silent. Starting from silent,
		// this also returns to normal.
		if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else {
			audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}
	}

	private static void toggleFlashlight() {
		// setPackage limits the broadcast to this application's own receivers.
		BroadcastHelper.broadcast(new Intent("com.cynebex.actions.keycut.FLASHLIGHT_TOGGLE").setPackage(BuildConfigHelper.APPLICATION_ID));
	}

	private static void toggleScreenLock(final Context ctx) {
		final PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

		// With the screen on, the device locks only if KeyAdminReceiver is an active device admin.
		// Otherwise nothing happens.
		if (powerManager.isScreenOn()) {
			final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (devicePolicyManager.isAdminActive(new ComponentName(ctx, KeyAdminReceiver.class))) {
				devicePolicyManager.lockNow();
			}
		} else {
			// Acquire wakelock to wake the device up, release immediately
			// and reset the autolock
			try {
				// ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. ON_AFTER_RELEASE lets
				// it stay on for a while after the immediate release. The 10000 ms timeout bounds
				// the lock even if release is never reached.
				final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKELOCK);
				wakeLock.acquire(10000);
				wakeLock.release();
			} catch (Exception ex) {
				Log.debug("Failed to acquire wakelock");
			}
		}
	}

	//START ACTIONS
	private void hotwords() {
		final Intent dialog = new Intent(this, HotwordsActivity.class);
		// NEW_TASK lets the dialog start as its own task. startActivityAndQuitDelayed then
		// finishes this activity.
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityAndQuitDelayed(dialog);
	}

	private void toolbox() {
		final Intent dialog = new Intent(this, ToolboxActivity.class);
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityAndQuitDelayed(dialog);
	}

	private void homekey() {
		// The MAIN action with the HOME category resolves to the device's home screen.
		final Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivityAndQuitDelayed(homeIntent);
	}

	private void startSearch() {
		// Try the global search activity's package first, then any handler
		try {
			final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			final ComponentName componentName = searchManager.getGlobalSearchActivity();
			final Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Prefers the global search activity's package. If that package cannot handle the
			// intent, the restriction is cleared so any handler may take it.
			if (componentName != null) {
				intent.setPackage(componentName.getPackageName());
				if (intent.resolveActivity(getPackageManager()) == null) {
					intent.setPackage(null);
				}
			}
			startActivityAndQuitDelayed(intent);
		} catch (final ActivityNotFoundException e) {
			try {
				final Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityAndQuitDelayed(intent);
			} catch (final ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void startVoice() {
		// Try the global search activity's package first, then any handler
		try {
			final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			final ComponentName componentName = searchManager.getGlobalSearchActivity();
			// Follows the same path as startSearch, but with the web search action.
			final Intent intent = new Intent("android.speech.action.WEB_SEARCH");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (componentName != null) {
				intent.setPackage(componentName.getPackageName());
				if (intent.resolveActivity(getPackageManager()) == null) {
					intent.setPackage(null);
				}
			}
			startActivityAndQuitDelayed(intent);
		} catch (final ActivityNotFoundException e) {
			try {
				final Intent intent = new Intent("android.speech.action.WEB_SEARCH");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityAndQuitDelayed(intent);
			} catch (final ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static void toggleVoiceRecord(final Context ctx) {
		RecorderService.toggleRecording(ctx);
	}

	private static void inputKey(final int code) {
		// Builds a shell command such as "input keyevent 4&" for KEYCODE_BACK. The trailing
		// ampersand runs it in the background of the shell.
		ShellInterface.runCommand("input keyevent " + code + "&", true);
	}

	/**
	 * Checks if setting is supported and handles setting if it is or runs a toast if not
	 *
	 * @param ctx     - context
	 * @param setting - A string from a uri gesture
	 */
	@SuppressLint("InlinedApi")
	public static void checkSetting(final Context ctx, final String setting) {
		// Both flags are read once, before the switch, even for cases that use neither of them.
		boolean isUnlocked = AdMobHelper.get().isUnlocked();
		boolean isSystemApp = PackageHelper.isSystemApp();
		switch (setting) {
		// Matched, but it does nothing, so the string is not passed on to the default branch.
		case "com.cynebex.actions.keycut.CLEAR_MEMORY":
			break;
		case "com.cynebex.actions.keycut.SCREENSHOT":
			inputKey(KeyEvent.KEYCODE_SYSRQ);
			break;
		case "com.cynebex.actions.keycut.BACK_KEY":
			inputKey(KeyEvent.KEYCODE_BACK);
			break;
		case "com.cynebex.actions.keycut.MENU_KEY":
			if (checkUnlocked(isUnlocked)) {
				inputKey(KeyEvent.KEYCODE_MENU);
			}
			break;
		case "com.cynebex.actions.keycut.SHUTTER":
			inputKey(KeyEvent.KEYCODE_CAMERA);
			break;
		case "com.cynebex.actions.keycut.VOLUME_DOWN":
			if (checkUnlocked(isUnlocked)) {
				inputKey(KeyEvent.KEYCODE_VOLUME_DOWN);
			}
			break;
		case "com.cynebex.actions.keycut.VOLUME_UP":
			if (checkUnlocked(isUnlocked)) {
				inputKey(KeyEvent.KEYCODE_VOLUME_UP);
			}
			break;
		case "com.cynebex.actions.keycut.BRIGHTNESS_UP":
			if (checkUnlocked(isUnlocked)) {
				inputKey(KeyEvent.KEYCODE_BRIGHTNESS_UP);
			}
			break;
		case "com.cynebex.actions.keycut.BRIGHTNESS_DOWN":
			if (checkUnlocked(isUnlocked)) {
				inputKey(KeyEvent.KEYCODE_BRIGHTNESS_DOWN);
			}
			break;
		case "com.cynebex.actions.keycut.TOGGLE_BLUETOOTH":
			toggleBluetooth();
			break;
		case "com.cynebex.actions.keycut.TOGGLE_BRIGHTNESS":
			toggleBrightness(ctx);
			break;
		case "com.cynebex.actions.keycut.POWER_KEY":
			toggleScreenLock(ctx);
			break;
		case "com.cynebex.actions.keycut.POWER_KEY_ROOT":
			if (checkUnlocked(isUnlocked)) {
				inputKey(KeyEvent.KEYCODE_POWER);
			}
			break;
		case "com.cynebex.actions.keycut.TOGGLE_MODE":
			toggleMode();
			break;
		case "com.cynebex.actions.keycut.TOGGLE_WIFI":
			toggleWifi(ctx);
			break;
		case "com.cynebex.actions.keycut.WAKE_DEVICE":
			if (checkUnlocked(isUnlocked)) {
				PowerManager.WakeLock wl = ServiceHelper.getPowerManager().newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "com.cynebex.actions.keycut.WAKE_DEVICE");
				// Not reference counted, so repeated triggers share one lock instead of stacking.
				// The 30000 ms timeout releases it automatically.
				wl.setReferenceCounted(false);
				// don't hold on to the wake lock too long
				wl.acquire(30000);
			}
			break;
		case "com.cynebex.actions.keycut.TOGGLE_PLAYPAUSE":
			togglePlayPause();
			break;
		case "com.cynebex.actions.keycut.TOGGLE_NEXT":
			toggleNext();
			break;
		case "com.cynebex.actions.keycut.TOGGLE_PREVIOUS":
			togglePrevious();
			break;
		case "com.cynebex.actions.keycut.TOGGLE_WIFIAP":
			toggleWifiAP(ctx);
			break;
		case "com.cynebex.actions.keycut.TOGGLE_RINGMODE":
			toggleRingMode(ctx);
			break;
		case "com.cynebex.actions.keycut.TOGGLE_RINGMODE_VIBRATE":
			toggleRingModeVibrate(ctx);
			break;
		case "com.cynebex.actions.keycut.VOICE_RECORD":
			if (checkUnlocked(isUnlocked)) {
				toggleVoiceRecord(ctx);
			}
			break;
		case "com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT":
			toggleFlashlight();
			break;
		case "com.cynebex.actions.keycut.TOGGLE_INVERT":
			if (checkSupercharged(isUnlocked, isSystemApp)) {
				toggleInvert(ctx);
			}
			break;
		case "com.cynebex.actions.keycut.TOGGLE_LOCATION":
			if (checkSupercharged(isUnlocked, isSystemApp)) {
				toggleLocation(ctx);
			}
			break;
		case "com.cynebex.actions.keycut.TOGGLE_NFC":
			if (checkSupercharged(isUnlocked, isSystemApp)) {
				toggleNfc(ctx);
			}
			break;
		case "com.cynebex.actions.keycut.TOGGLE_MOBILE_DATA":
			if (checkSupercharged(isUnlocked, isSystemApp)) {
				toggleMobileData(ctx);
			}
			break;
		case "com.cynebex.actions.keycut.TOGGLE_AIRPLANE":
			if (checkSupercharged(isUnlocked, isSystemApp)) {
				toggleAirplane(ctx);
			}
			break;
		case "com.cynebex.actions.keycut.ROTATE":
			toggleRotate(ctx);
			break;
		case "com.cynebex.actions.keycut.RESTART_KEYCUT":
			KeyCutApplication.restartService(true);
			break;
		case "com.cynebex.actions.keycut.SAY_THE_TIME":
			if (checkUnlocked(isUnlocked)) {
				SaySomething.sayTheTime();
			}
			break;
		case "com.cynebex.actions.keycut.SPEAK_BATTERY":
			if (checkUnlocked(isUnlocked)) {
				SaySomething.sayMyBatteryStats();
			}
			break;
		// Actions that need an activity, such as search or the status bar, reach onCreate through
		// this relaunch with the string in the same extra.
		default:
			// We might receive a new intent here, launch ActionLauncher
			Intent intent = new Intent(ctx, ActionLauncher.class);
			intent.putExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT", setting);
			intent.setPackage(ctx.getPackageName());
			// NEW_TASK is required because ctx may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	/**
	 * Supercharged check (requires unlocked and system app)
	 */
	private static boolean checkSupercharged(boolean isUnlocked, boolean isSystemApp) {
		// Only one toast is shown per call, and the unlock check comes first. Example:
		// unlocked=false and systemApp=true shows the not-unlocked toast, vibrates with 2 and
		// returns false.
		if (!isUnlocked) {
			ToastHelper.shortToast(R.string.not_unlocked_toast);
			KeyCutApplication.vibrateWarning(2);
		} else if (!isSystemApp) {
			ToastHelper.shortToast(R.string.not_system_app_toast);
			KeyCutApplication.vibrateWarning(2);
		}
		return isUnlocked && isSystemApp;
	}

	/**
	 * Unlocked check (requires unlocked)
	 */
	private static boolean checkUnlocked(boolean isUnlocked) {
		// Shows the not-unlocked toast and vibrates with 2 when locked, then returns the flag
		// unchanged.
		if (!isUnlocked) {
			ToastHelper.shortToast(R.string.not_unlocked_toast);
			KeyCutApplication.vibrateWarning(2);
		}
		return isUnlocked;
	}

	private void startActivityAndQuitDelayed(
			final Intent intent) {
		// Launch failures happen inside the posted work and are caught there, so they show a toast
		// and vibrate with 0. The finally block finishes the activity whether or not the launch
		// succeeds.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					ToastHelper.shortToast(R.string.activity_not_found);
					KeyCutApplication.vibrateWarning(0);
				} catch (final SecurityException e) {
					ToastHelper.shortToast(com.cynebex.utils.R.string.activity_not_allowed);
					KeyCutApplication.vibrateWarning(0);
				} finally {
					finish();
				}
			}
		}, mUnlock ? 350 : 0);
	}
}
