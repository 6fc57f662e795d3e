package com.cynebex.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * App-wide log and toast shortcuts.
 */
public final class LOG {

    public static void log(String tag, String msg) {
        // String.valueOf, because android.util.Log refuses a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
