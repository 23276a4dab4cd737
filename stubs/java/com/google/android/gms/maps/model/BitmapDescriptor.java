// Stand-in for Play services maps' BitmapDescriptor: the image of a marker (nothing is drawn).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
