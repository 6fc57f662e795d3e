/*
 * Runs one shortcut action named by a string extra on the launching intent, then usually finishes.
 * onCreate reads the extra and applies the screen-off and unlock checks. It then either calls a
 * helper that changes a system setting, ringer mode or radio, or sends a media key, and falls
 * through to finish. For launch-type actions it instead adds keyguard-dismissing window flags,
 * posts work on the handler and returns without finishing. The keyguardLocked field must be set in
 * onCreate before any helper posts work, because it picks the post delay. Several toggles call
 * hidden platform methods by reflection and only print their failures.
 */
package com.cynebex.actions;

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

import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.KeyCutSettingsProvider;
import com.cynebex.keycut.R;

import java.lang.reflect.Method;

import unnamed.ExpandQuickSettingsRunnable;
import unnamed.ExpandStatusBarRunnable;
import unnamed.RecentAppsRunnable;
import unnamed.StartIntentDelayedRunnable;

public class LaunchAction extends Activity {

    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to
     * that thread's looper. Every delayed launch and every status-bar or recent-apps runnable goes
     * through it.
     */
    private final Handler handler = new Handler();

    /**
     * Set only in onCreate, and only when UNLOCK_SCREEN is true and DISABLE_SCREEN_OFF is not. It
     * picks a 350 ms or 0 ms post delay and decides whether the keyguard-dismissing window flags
     * are added. Otherwise it stays false.
     */
    private boolean keyguardLocked = false;

    /**
     * Static accessor that exposes the private handler of the given instance, so code outside this
     * class can post on it.
     */
    public static Handler getHandler(LaunchAction activity) {
        return activity.handler;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty);

        // A missing extra reaches the outer else and finishes. An empty string finishes at once.
        String extra = getIntent().getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
        if (extra != null) {
            if (extra.equals("")) {
                finish();
                return;
            }

            // Read once. Airplane, inversion, location, NFC, mobile data and reboot run only when
            // this is true; otherwise those branches do nothing and the activity finishes.
            boolean supercharged = KeyCutApplication.isSupercharged();

            // DISABLE_SCREEN_OFF wins over UNLOCK_SCREEN. When it is set, the action is dropped
            // while the screen is off, and the lock check below never runs, so keyguardLocked
            // stays false.
            if (getIntent().getBooleanExtra("com.cynebex.actions.keycut.extra.DISABLE_SCREEN_OFF", false)) {
                if (!((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                    finish();
                    return;
                }
            } else if (getIntent().getBooleanExtra("com.cynebex.actions.keycut.extra.UNLOCK_SCREEN", false)) {
                PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
                KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                // Counts as locked when the screen is off or input is restricted by the keyguard.
                // For example, screen on with the lock screen showing gives true; screen on and
                // unlocked gives false.
                keyguardLocked = !powerMgr.isScreenOn() || keyguard.inKeyguardRestrictedInputMode();
            }

            // Every action in this first group acts immediately and then reaches the finish() call
            // after the chain.
            if (extra.equals("com.cynebex.actions.keycut.ROTATE")) {
                toggleAutoRotate();
            } else if (extra.equals("com.cynebex.actions.keycut.SCREENSHOT")) {
                takeScreenshot();
            } else if (extra.equals("com.cynebex.actions.keycut.CLEAR_MEMORY")) {
                // nothing to do, just finish
            } else if (extra.equals("com.cynebex.actions.keycut.POWER_KEY")) {
                pressPowerKey();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_AIRPLANE")) {
                // Besides needing supercharged, the airplane toggle is skipped on API 18.
                if (supercharged && Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) toggleAirplaneMode();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_INVERT")) {
                if (supercharged) toggleColorInversion();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_BLUETOOTH")) {
                toggleBluetooth();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_BRIGHTNESS")) {
                toggleAutoBrightness();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_WIFI")) {
                toggleWifi();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_PLAYPAUSE")) {
                togglePlayPause();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_NEXT")) {
                toggleNext();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_PREVIOUS")) {
                togglePrevious();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_WIFIAP")) {
                toggleWifiAP();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_LOCATION")) {
                if (supercharged) {
                    toggleLocation();
                }
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_NFC")) {
                if (supercharged) {
                    toggleNfc();
                }
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_RINGMODE")) {
                toggleRingMode();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_RINGMODE_VIBRATE")) {
                toggleVibrateMode();
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_MOBILE_DATA")) {
                if (supercharged) {
                    toggleMobileData();
                }
            } else if (extra.equals("com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT")) {
                toggleFlashlight();
            } else {
                // Launch-type actions. The window flags are added before anything is posted, so
                // they are already on the window when the delayed work runs.
                if (keyguardLocked) {
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
                if (extra.equals("com.cynebex.actions.keycut.HOTWORDS")) {
                    launchHotwords();
                } else if (extra.equals("com.cynebex.actions.keycut.TOOLBOX")) {
                    launchToolbox();
                } else if (extra.equals("com.cynebex.actions.keycut.HOME_KEY")) {
                    goHome();
                } else if (extra.equals("com.cynebex.actions.keycut.REBOOT")) {
                    // Without supercharged, reboot just finishes. With it, RebootDialog is started
                    // through the delayed path and this activity is not finished here.
                    if (supercharged) {
                        Intent i = new Intent(this, RebootDialog.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityDelayed(i);
                        return;
                    }
                    finish();
                    return;
                } else if (extra.equals("com.cynebex.actions.keycut.EXPAND_STATUSBAR")) {
                    // Uses the same rule as startActivityDelayed: 350 ms when locked, otherwise 0
                    // ms. The runnable is given this activity.
                    handler.postDelayed(new ExpandStatusBarRunnable(this),
                            keyguardLocked ? 350 : 0);
                    return;
                } else if (extra.equals("com.cynebex.actions.keycut.EXPAND_QUICKSETTINGS")) {
                    handler.postDelayed(new ExpandQuickSettingsRunnable(this),
                            keyguardLocked ? 350 : 0);
                    return;
                } else if (extra.equals("com.cynebex.actions.keycut.RECENT_APPS")) {
                    handler.postDelayed(new RecentAppsRunnable(this),
                            keyguardLocked ? 350 : 0);
                    return;
                } else if (extra.equals("com.cynebex.actions.keycut.VOICE_SEARCH")) {
                    // startVoice and launchSearch either post a launch or show a toast. Neither
                    // branch calls finish() here.
                    startVoice();
                    return;
                } else if (extra.equals("com.cynebex.actions.keycut.SEARCH")) {
                    launchSearch();
                }
                // An extra that matches no known name also ends up here and returns without
                // finishing.
                return;
            }
            finish();
        } else {
            finish();
        }
    }

    /**
     * Flips the default adapter's state. enable() and disable() only request the change, so the
     * new state may not be visible yet when this returns.
     */
    private void toggleBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter.isEnabled())
            adapter.disable();
        else
            adapter.enable();
    }

    private void toggleNfc() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        try {
            // Takes the adapter's runtime class and calls its no-argument disable or enable by
            // reflection, chosen from the current isEnabled state. getDeclaredMethod searches only
            // that exact class, not its superclasses. Any failure is printed and ignored.
            Class<?> nfcManager = Class.forName(nfcAdapter.getClass().getName());
            Method enableDisableNfc = null;
            if (nfcAdapter.isEnabled())
                enableDisableNfc = nfcManager.getDeclaredMethod("disable");
            else
                enableDisableNfc = nfcManager.getDeclaredMethod("enable");

            enableDisableNfc.setAccessible(true);
            enableDisableNfc.invoke(nfcAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePlayPause() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    private void togglePrevious() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    private void toggleNext() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    /**
     * The media app preference is stored as an intent URI, and parsing it gives the broadcast
     * target. Any failure while parsing or sending is swallowed, so a bad preference makes the key
     * do nothing.
     */
    private void sendMediaKey(int keycode) {
        try {
            Intent i = Intent.parseUri(KeyCutApplication.getPrefs().getMediaApp(), 0);
            sendKeyEventBroadcast(keycode, i);
        } catch (Exception e) { }
    }

    /**
     * Simulates one press: a DOWN event, a 50 ms pause, then an UP event. Each is sent as an
     * ordered broadcast of the same intent, and putExtra replaces the previous EXTRA_KEY_EVENT.
     * Each event takes its own uptime for both downTime and eventTime, with repeat count 0.
     */
    private void sendKeyEventBroadcast(int keycode, Intent i) {
        if (i != null) {
            long now = SystemClock.uptimeMillis();
            i.putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keycode, 0));
            sendOrderedBroadcast(i, null);
            try {
                // Blocks the calling thread for 50 ms between the two broadcasts. An interruption
                // is ignored.
                Thread.sleep(50);
            } catch (Exception e) { }
            now = SystemClock.uptimeMillis();
            i.putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(now, now, KeyEvent.ACTION_UP, keycode, 0));
            sendOrderedBroadcast(i, null);
        }
    }

    private void toggleWifi() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // wifiEnabled is the target state, the opposite of the current one. It is recorded in
        // wifi_saved_state_keycut as 1 when turning on and 0 when turning off, before anything
        // changes.
        boolean wifiEnabled = !wm.isWifiEnabled();
        Settings.System.putInt(getContentResolver(),
                "wifi_saved_state_keycut", wifiEnabled ? 1 : 0);
        if (wifiEnabled) {
            Class<?> wm_class = wm.getClass();
            boolean apEnabled = false;
            try {
                Method getApState = wm_class.getMethod("getWifiApState");
                getApState.setAccessible(true);
                // apEnabled is true only when the reflected getWifiApState returns 13. If
                // reflection throws, it stays false and the hotspot is left alone.
                apEnabled = ((Integer) getApState.invoke(wm)).intValue() == 13;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (apEnabled) {
                try {
                    Method method = wm_class.getMethod("setWifiApEnabled",
                            WifiConfiguration.class, boolean.class);
                    method.setAccessible(true);
                    // A null configuration with false is passed to switch the hotspot off before
                    // Wi-Fi is turned on.
                    method.invoke(wm, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even when the reflection steps above failed.
        wm.setWifiEnabled(wifiEnabled);
    }

    public void toggleWifiAP() {
        ContentResolver cr = getContentResolver();
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        Class<?> wm_class = wm.getClass();
        // enableAp is true for any reflected state other than 13. It stays false if reflection
        // throws, so a failure leads to a disable attempt.
        boolean enableAp=false;
        try {
            Method getApState = wm_class.getMethod("getWifiApState");
            getApState.setAccessible(true);
            final int actual = ((Integer) getApState.invoke(wm)).intValue();
            enableAp = actual!=13;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int wifiState = wm.getWifiState();

        // When enabling the hotspot while Wi-Fi is enabling or enabled, Wi-Fi is switched off and
        // the saved flag is set to 1 so Wi-Fi can be restored later.
        if (enableAp && (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED)) {
            wm.setWifiEnabled(false);
            Settings.System.putInt(cr, "wifi_saved_state_keycut", 1);
       }
       try {
            // Called with a null configuration and the computed target, whether enabling or
            // disabling.
            Method method = wm_class.getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            method.invoke(wm, null, enableAp);
       } catch (Exception e) {
           e.printStackTrace();
       }
       // On disable, Wi-Fi is turned back on only if the saved flag reads 1, and the flag is then
       // cleared to 0 so a later disable does not restore it again.
       if (!enableAp && Settings.System.getInt(cr, "wifi_saved_state_keycut", 0) == 1) {
             wm.setWifiEnabled(true);
             Settings.System.putInt(cr, "wifi_saved_state_keycut", 0);
        }
    }

    /**
     * Reads the secure inversion flag with a default of 0 and writes the opposite: 0 becomes 1,
     * and any other value becomes 0.
     */
    private void toggleColorInversion() {
        ContentResolver resolver = getContentResolver();
        Settings.Secure.putInt(resolver,
                "accessibility_display_inversion_enabled",
                Settings.Secure.getInt(resolver,
                        "accessibility_display_inversion_enabled", 0) == 0 ? 1 : 0);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void toggleAirplaneMode() {
        // airplaneModeEnabled holds the target state, true when the current setting reads 0. It is
        // read from Settings.System before API 17 and from Settings.Global from API 17 on.
        ContentResolver cr = getContentResolver();
        boolean airplaneModeEnabled;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            airplaneModeEnabled = Settings.System.getInt(cr,
                    Settings.System.AIRPLANE_MODE_ON, 0) == 0;
        } else {
            airplaneModeEnabled = Settings.Global.getInt(cr,
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
        }
        // From KitKat, the reflected ConnectivityManager.setAirplaneMode is called with the target
        // and errors are printed. Before KitKat, the value is written to the table that matches
        // the API level, and an AIRPLANE_MODE_CHANGED broadcast carrying the new state under
        // "state" is sent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> cm_class = cm.getClass();
            try {
                Method method = cm_class.getMethod("setAirplaneMode", boolean.class);
                method.setAccessible(true);
                method.invoke(cm, airplaneModeEnabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON,
                        airplaneModeEnabled ? 1 : 0);
            } else
                Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON,
                        airplaneModeEnabled ? 1 : 0);

            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", airplaneModeEnabled);
            sendBroadcast(intent);
        }
    }

    /**
     * Reads the mode with manual as the default, so an unset mode flips to automatic and automatic
     * flips to manual.
     */
    private void toggleAutoBrightness() {
        ContentResolver resolver = getContentResolver();
        Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) ==
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                    ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                    : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        );
    }

    @SuppressWarnings("deprecation")
    private void toggleLocation() {
        ContentResolver resolver = getContentResolver();
        // From KitKat, switches between high accuracy and off. Any mode other than high accuracy,
        // such as battery saving, becomes high accuracy rather than off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Settings.Secure.putInt(resolver,
                    Settings.Secure.LOCATION_MODE, Settings.Secure.getInt(resolver,
                            Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                        ? Settings.Secure.LOCATION_MODE_OFF
                        : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else {
            // before KitKat only the GPS provider is toggled
            Settings.Secure.setLocationProviderEnabled(resolver,
                    "gps",
                    !Settings.Secure.isLocationProviderEnabled(resolver,
                            "gps")
            );
        }
    }

    /**
     * A missing setting defaults to 0 and becomes 1. Any value other than 0 becomes 0.
     */
    private void toggleAutoRotate() {
        ContentResolver resolver = getContentResolver();
        Settings.System.putInt(resolver,
                Settings.System.ACCELEROMETER_ROTATION,
                Settings.System.getInt(resolver,
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 0
                            ? 1 : 0
        );
    }

    /**
     * Before Lollipop, the reflected ConnectivityManager getter result is negated and passed to
     * setMobileDataEnabled. From Lollipop, the reflected TelephonyManager getDataEnabled picks
     * disableDataConnectivity or enableDataConnectivity. A failure at any step is printed and
     * stops the toggle.
     */
    private void toggleMobileData() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            final Class<?> cm_class = cm.getClass();
            try {
                Method getMobileDataEnabled = cm_class.getMethod("getMobileDataEnabled");
                getMobileDataEnabled.setAccessible(true);
                boolean mobileDataEnabled = (Boolean) getMobileDataEnabled.invoke(cm);
                final Method method = cm_class.getMethod("setMobileDataEnabled", boolean.class);
                method.setAccessible(true);
                method.invoke(cm, !mobileDataEnabled);
            } catch (Exception e) {
              e.printStackTrace();
            }
        } else {
            TelephonyManager tm =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

            final Class<?> tm_class = tm.getClass();
            try {
                Method getDataEnabled = tm_class.getMethod("getDataEnabled");
                getDataEnabled.setAccessible(true);
                boolean mobileDataEnabled = (Boolean) getDataEnabled.invoke(tm);
                Method method = tm_class.getMethod(mobileDataEnabled
                    ? "disableDataConnectivity" : "enableDataConnectivity");
                method.setAccessible(true);
                method.invoke(tm);
            } catch (Exception e) {
              e.printStackTrace();
            }
        }
    }

    /**
     * Silent or vibrate goes to normal, and normal goes to silent.
     */
    private void toggleRingMode() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * Same cycle as toggleRingMode except that normal goes to vibrate. Silent therefore also
     * returns to normal.
     */
    private void toggleVibrateMode() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
    }

    private void toggleFlashlight() {
        // setPackage limits the broadcast to this app's own package, so only receivers in that
        // package get it.
        sendBroadcast(new Intent("com.cynebex.actions.keycut.FLASHLIGHT_TOGGLE").setPackage(getPackageName()));
    }

    @SuppressWarnings("deprecation")
    private void pressPowerKey() {
        PowerManager powerMgr = (PowerManager)getSystemService(POWER_SERVICE);
        // With the screen on, lockNow runs only if KeyAdminReceiver is an active device admin;
        // otherwise nothing happens.
        if(powerMgr.isScreenOn()) {
            DevicePolicyManager dpm =
                (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm.isAdminActive(new ComponentName(this, KeyAdminReceiver.class)))
                dpm.lockNow();
        } else {
            try {
                // With the screen off, a wake lock that causes a wakeup is acquired with a 10 s
                // timeout and released right away. ON_AFTER_RELEASE keeps the screen lit a while
                // after release. Any exception here is swallowed.
                PowerManager.WakeLock mWakeLock = powerMgr.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE,
                            "LaunchAction");
                    mWakeLock.acquire(10000);
                    mWakeLock.release();
            } catch (Exception e) { }
        }
    }

    private void takeScreenshot() {
        // screenshots are not supported, nothing is done here
    }

    /**
     * Goes through startActivityDelayed, so the 350 ms locked delay applies.
     */
    private void launchHotwords() {
        Intent intent = new Intent(this, HotwordsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityDelayed(intent);
    }

    private void launchToolbox() {
        Intent i = new Intent(this, ToolboxActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityDelayed(i);
    }

    /**
     * The home intent uses NEW_TASK and RESET_TASK_IF_NEEDED and is posted through the delayed
     * path.
     */
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivityDelayed(intent);
    }

    /**
     * First tries global search limited to the package of the system's global search activity,
     * when there is one. If nothing resolves, it retries the same action with no package, and
     * shows a toast if that also fails. The catches only see the resolve check, because the start
     * itself is posted and runs later.
     */
    private void launchSearch() {
        try {
            SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
            ComponentName globalSearchActivity = searchManager.getGlobalSearchActivity();
            Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (globalSearchActivity != null)
                intent.setPackage(globalSearchActivity.getPackageName());
            startActivityDelayedOrThrow(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // use default
                Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityDelayedOrThrow(intent);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(this, R.string.unable_to_launch_activity,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same two-step fallback as launchSearch, using the android.speech.action.WEB_SEARCH action.
     */
    public void startVoice() {
        try {
            SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
            ComponentName globalSearchActivity = searchManager.getGlobalSearchActivity();
            Intent intent = new Intent("android.speech.action.WEB_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (globalSearchActivity != null) {
                intent.setPackage(globalSearchActivity.getPackageName());
            }
            startActivityDelayedOrThrow(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // Use default
                Intent intent = new Intent("android.speech.action.WEB_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityDelayedOrThrow(intent);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(this, R.string.unable_to_launch_activity,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks that some activity resolves the intent before posting it. An intent that cannot be
     * resolved becomes an immediate ActivityNotFoundException that the callers catch.
     */
    private void startActivityDelayedOrThrow(Intent intent) {
        if (intent.resolveActivity(getPackageManager()) == null)
            throw new ActivityNotFoundException();
        startActivityDelayed(intent);
    }

    private void startActivityDelayed(Intent intent) {
        // The delay is 350 ms when keyguardLocked is true, otherwise 0 ms. Even a 0 ms post runs
        // only after onCreate returns, on a later pass of the looper.
        handler.postDelayed(new StartIntentDelayedRunnable(this, intent),
                keyguardLocked ? 350 : 0);
    }

}
