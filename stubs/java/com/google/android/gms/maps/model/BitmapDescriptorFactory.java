/*
 * Stand-in for Google Maps (not served by any registry for support-v4 fragments): the default
 * pin in a colour given by its hue in degrees.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_ORANGE = 30.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
