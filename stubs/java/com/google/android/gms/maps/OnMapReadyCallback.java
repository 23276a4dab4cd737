// Stand-in for Play services maps' OnMapReadyCallback (no registry serves a version that fits AndroidX 1.0).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
