// Stand-in for Play services maps' CameraUpdate: a camera move (nothing is drawn).
package com.google.android.gms.maps;

public final class CameraUpdate {
}
