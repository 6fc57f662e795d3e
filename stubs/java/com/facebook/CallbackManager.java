/*
 * Stand-in for the Facebook Android SDK (not served by any registry). The activity passes its
 * results here; the stand-in's login opens no Facebook screen, so no result is ever its own
 * (LoginManager answers the callback directly).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
