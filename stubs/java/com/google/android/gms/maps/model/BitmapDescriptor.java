/*
 * Stand-in for Google Maps (not served by any registry for support-v4 fragments): a marker
 * picture; here the default pin, known by its hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
