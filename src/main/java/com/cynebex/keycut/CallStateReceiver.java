/*
 * Watches phone-state broadcasts. When the htcRedialFix preference is on and the phone returns to
 * idle, it writes a zero-length outgoing call to a placeholder number into the system call log. A
 * static flag and a delayed reset make it ignore further idle broadcasts for about a second, so
 * one call ending gives one insert.
 */
package com.cynebex.keycut;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.cynebex.utils.Log;

public class CallStateReceiver extends BroadcastReceiver {
    private static final String DUMMY_CALL = "-1";
    /**
     * Static, so the handler and the flag below are shared by every receiver instance.
     */
    private static final Handler mHandler = new Handler();
    private static boolean sHasReceived = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
        case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
            String state = intent.getStringExtra("state");
            // A missing state extra becomes "invalid", which never equals the idle state, so the
            // comparison below cannot hit a null.
            if (state == null) {
                state = "invalid";
            }

            Log.debug("State: " + state);
            // The flag is set before the reset is posted, so idle broadcasts within
            // PREVENT_REPEAT_DELAY ms skip the insert. For example, two idle broadcasts 300 ms
            // apart give one insert, and a third 1500 ms after the first gives another.
            if (!sHasReceived && KeyCutApplication.getPrefs().htcRedialFix() && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                sHasReceived = true;

                // Block repeated broadcasts for a short while
                mHandler.postDelayed(mPreventRepeatRunnable, PREVENT_REPEAT_DELAY);

                insertPlaceholderCall(context.getContentResolver(), DUMMY_CALL);

            }
            break;
        default:
            Log.debug("Invalid intent received");
            break;
        }
    }

    /**
     * Milliseconds the receiver stays blocked after an insert.
     */
    private static final int PREVENT_REPEAT_DELAY = 1000;
    private static final Runnable mPreventRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug("Reenable receiver");
            sHasReceived = false;
        }
    };

    /**
     * Deletes existing log rows for the given number and rows with an empty number, so only one
     * placeholder remains. It then inserts one outgoing call dated now, with zero duration and a
     * blank cached name and label. Writing the call log needs the call-log write permission.
     */
    public static void insertPlaceholderCall(ContentResolver contentResolver, String number) {
        String where = CallLog.Calls.NUMBER + "=?";
        contentResolver.delete(CallLog.Calls.CONTENT_URI, where, new String[]{number});
        contentResolver.delete(CallLog.Calls.CONTENT_URI, "NUMBER=''", null);

        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        values.put(CallLog.Calls.CACHED_NAME, "");
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
        Log.debug("Inserting call log placeholder for " + number);
        contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
    }
}
