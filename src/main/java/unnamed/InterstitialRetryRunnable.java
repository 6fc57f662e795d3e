package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.cynebex.ads.AdMobHelper;

/**
 * Posted while the interstitial is still loading: tries to show it again. AdMobHelper.onPause
 * removes it from the handler.
 */
public class InterstitialRetryRunnable implements Runnable {
    private final Activity mActivity;
    private final Handler mHandler;

    public InterstitialRetryRunnable(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    @Override
    public void run() {
        AdMobHelper.showInterstitial(mActivity, mHandler);
    }
}
