/*
 * Takes a URI string passed as an extra, parses it into an intent and starts that activity, waking
 * and unlocking the screen first when the user allows it. checkSetting builds the intent that
 * opens this activity. onCreate checks the extra and the screen-off preference, adds window flags,
 * then posts the launch so the unlock can take effect. isExternallyLaunchable gates the launch on
 * the target being exported. Each path through onCreate ends in finish, either directly or inside
 * the posted runnable.
 */
package com.cynebex.launchers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.R;
import com.cynebex.utils.Log;
import com.cynebex.utils.helpers.DeviceHelper;
import com.cynebex.utils.helpers.ToastHelper;

public class ActivityLauncher extends Activity {

    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unlock_screen);

        // The extra key must match the one written by checkSetting.
        final String action = getIntent().getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT");

        if (action == null || action.equals("")) {
            Log.debug("Action is empty, aborting");
            finish();
            return;
        }

        // When this preference is off and the screen is off, the shortcut is refused rather than
        // waking the device.
        final boolean turnScreenOn = KeyCutApplication.getPrefs().turnScreenOn();

        // Shortcut may be disabled when screen is off.
        if (!DeviceHelper.isScreenOn() && !turnScreenOn) {
            Log.debug("Disabled when screen is off, aborting");
            KeyCutApplication.vibrateWarning(1);
            finish();
            return;
        }

        // Unlocks the screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Any parse failure, such as a malformed URI, lands in the catch below, which reports "not
        // found" and finishes.
        try {
            // See if the given URI is an app shortcut
            // or something else we support here
            final Intent intent = Intent.parseUri(action, 0);
            // setFlags replaces any flags parsed from the URI, so the target always opens in a new
            // task or is brought to the front of an existing one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Fire activity after a delay if screen unlock is required
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isExternallyLaunchable(intent)) {
                            startActivity(intent);
                        } else {
                            ToastHelper.shortToast(com.cynebex.utils.R.string.activity_not_allowed);
                            KeyCutApplication.vibrateWarning(0);
                        }
                    } catch (ActivityNotFoundException e) {
                        ToastHelper.shortToast(R.string.activity_not_found);
                        KeyCutApplication.vibrateWarning(0);
                    } catch (SecurityException e) {
                        ToastHelper.shortToast(com.cynebex.utils.R.string.activity_not_allowed);
                        KeyCutApplication.vibrateWarning(0);
                    } finally {
                        // Runs whether the activity started, was refused, or threw, so this
                        // transparent launcher never stays open.
                        finish();
                    }
                }
            }, turnScreenOn ? 350 : 0);
        } catch (Exception e) {
            ToastHelper.shortToast(R.string.activity_not_found);
            KeyCutApplication.vibrateWarning(0);
            finish();
        }
    }

    /**
     * Only activities that are open to other apps may be started from a shortcut URI.
     */
    private boolean isExternallyLaunchable(Intent intent) {
        // resolveActivityInfo gives null when nothing matches. That case passes the check, and
        // startActivity then throws ActivityNotFoundException, which the caller catches.
        final ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        return info == null || info.exported;
    }

    /**
     * Start the activity for specified shortcut
     */
    public static void checkSetting(Context context, String toUri) {
        // Explicit intent to this class. FLAG_ACTIVITY_NEW_TASK is needed because the context may
        // not be an activity.
        final Intent i = new Intent(context, ActivityLauncher.class);
        i.putExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT", toUri);
        i.setPackage("com.cynebex.keycut");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
