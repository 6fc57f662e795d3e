/*
 * Stand-in for Google Maps (not served by any registry for support-v4 fragments).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
