/*
 * Launches any intent given as a URI string in the BROADCAST_INTENT extra, after the same
 * screen-off and unlock checks that shortcut actions use. The parsed intent is posted on the
 * handler inside a DelayedLaunchRunnable. A parse failure shows a toast and finishes, while a
 * successful post returns without finishing.
 */
package com.cynebex.actions;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.cynebex.keycut.R;

import unnamed.DelayedLaunchRunnable;

public class LaunchActivity extends Activity {

    private final Handler handler = new Handler();

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty);
        String extra = getIntent().getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
        if (extra != null) {
            if (extra.equals("")) {
                finish();
                return;
            }

            // The delay below follows this flag alone: 350 ms whenever UNLOCK_SCREEN is set, even
            // when the screen is already unlocked or DISABLE_SCREEN_OFF skipped the lock check.
            boolean unlockScreen = getIntent().getBooleanExtra("com.cynebex.actions.keycut.extra.UNLOCK_SCREEN", false);

            if (getIntent().getBooleanExtra("com.cynebex.actions.keycut.extra.DISABLE_SCREEN_OFF", false)) {
                if (!((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                    finish();
                    return;
                }
            } else if (unlockScreen) {
                PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
                KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                boolean keyguardLocked = !powerMgr.isScreenOn() || keyguard.inKeyguardRestrictedInputMode();
                if (keyguardLocked) {
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }

            try {
                Intent intent = Intent.parseUri(extra, 0);
                // setFlags replaces any flags encoded in the URI with exactly these two.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                handler.postDelayed(new DelayedLaunchRunnable(this, intent),
                        unlockScreen ? 350 : 0);
            } catch (Exception e) {
                // Reached when parseUri rejects the string or any later step in the try throws.
                Toast.makeText(this, R.string.unable_to_launch_activity,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            finish();
        }
    }

}
