package unnamed;

import android.app.Activity;

import com.cynebex.ads.AdMobHelper;
import com.cynebex.ads.AdsPreferencesProvider;
import com.google.android.gms.ads.AdListener;

/**
 * Set on the interstitial just before it is shown. Closing it records the time, which starts the
 * two-minute gap before the next one, and offers the Play Store dialog once per version.
 */
public class InterstitialCloseListener extends AdListener {
    private final Activity mActivity;

    public InterstitialCloseListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onAdClosed() {
        AdsPreferencesProvider.setAdMobTime();
        AdMobHelper.adClosed(mActivity);
    }
}
