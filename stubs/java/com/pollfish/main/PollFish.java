/*
 * Stand-in for the Pollfish survey SDK (not served by any registry). There is no survey service
 * here, so no survey is ever available: init tells the activity so (if it listens), after the
 * current main-thread work, as the real SDK answers later.
 */
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;

public class PollFish {

    public static void init(final Activity activity, String apiKey, Position position, int padding) {
        if (activity instanceof PollfishSurveyNotAvailableListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((PollfishSurveyNotAvailableListener) activity).onPollfishSurveyNotAvailable();
                }
            });
        }
    }
}
