package com.cynebex.utils.interfaces;

/**
 * Marks an activity that may show a banner ad.
 */
public interface AdMobBannerInterface {
}
