package com.cynebex.utils.interfaces;

/**
 * Marks an activity that may show interstitial ads.
 */
public interface AdMobInterface {
}
