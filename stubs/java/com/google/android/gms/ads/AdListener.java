/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): what an ad
 * tells its listener. Here no ad is ever filled, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
