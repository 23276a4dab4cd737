// Stand-in for Play services maps' Marker: a marker on the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    /**
     * True until another marker's window opens; this stub has no hideInfoWindow.
     */
    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }
}
