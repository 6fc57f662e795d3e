/*
 * Stand-in for the Facebook Android SDK (not served by any registry). Nothing to set up: there
 * is no Facebook service on this machine (see LoginManager).
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
