/*
 * Asks the user to confirm the device's screen-lock credential, falls back to the system security
 * settings screen, and reports whether a secure lock is set. Both methods use the Context from the
 * one-argument constructor. requestPin casts that Context to Activity, so the calling activity
 * receives LOCK_REQUEST_CODE or SECURITY_SETTING_REQUEST_CODE in onActivityResult.
 */
package com.cynebex.btkey.common;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cynebex.keycut.R;

public class PinSecurity extends Activity {

    private final static String TAG=PinSecurity.class.getSimpleName();
    public final static int LOCK_REQUEST_CODE=101;
    public final static int SECURITY_SETTING_REQUEST_CODE=111;
    private Context context;

    public PinSecurity() {
    }

    public PinSecurity(Context context) {
        this.context = context;
    }

    public void requestPin(){

        // Below Lollipop nothing is launched, so the caller gets no activity result at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // When no secure lock is set, KeyguardManager returns a null intent. Starting it
            // throws, and the catch opens security settings instead.
            Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(context.getResources().getString(R.string.unlock), context.getResources().getString(R.string.confirm_pattern));
            try {
                ((Activity) context).startActivityForResult(intent, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                Intent intent1 = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                try {
                    ((Activity) context).startActivityForResult(intent1, SECURITY_SETTING_REQUEST_CODE);
                } catch (Exception e1) {
                }
            }
        }
    }

    public boolean isDeviceSecure(){

        boolean is_device_secure=false;
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // Below Jelly Bean the answer is always false. Otherwise it comes from isKeyguardSecure,
        // which is true for a PIN, pattern or password lock.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            is_device_secure=false;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

            is_device_secure=mKeyguardManager.isKeyguardSecure();
        }

        return is_device_secure;
    }
}
