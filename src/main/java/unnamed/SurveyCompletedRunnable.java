package unnamed;

import android.app.Activity;

import com.cynebex.ads.AdMobHelper;

/**
 * Runs a little after a survey is completed, once PollFishReceiver has recorded it: refreshes the
 * banner, which the completed survey now hides.
 */
public class SurveyCompletedRunnable implements Runnable {
    private final Activity mActivity;

    public SurveyCompletedRunnable(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        AdMobHelper.resumeBanner(mActivity);
    }
}
