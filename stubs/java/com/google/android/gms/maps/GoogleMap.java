/*
 * Stand-in for Google Maps (not served by any registry for support-v4 fragments). Nothing is
 * drawn: the map keeps the markers added and the last camera move, for getMarkers and getCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The last camera move, or null before the first. */
    public CameraUpdate getCamera() {
        return camera;
    }
}
