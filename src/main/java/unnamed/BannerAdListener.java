package unnamed;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Shows the settings banner once an ad has loaded into it, and hides it when none could be loaded.
 */
public class BannerAdListener extends AdListener {
    private final AdView mAdView;

    public BannerAdListener(AdView adView) {
        mAdView = adView;
    }

    @Override
    public void onAdLoaded() {
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mAdView.setVisibility(View.GONE);
    }
}
