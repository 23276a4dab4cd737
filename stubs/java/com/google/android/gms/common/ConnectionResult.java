// Stand-in for Play services' ConnectionResult (no registry serves a version that fits AndroidX 1.0): the
// status codes GooglePlayServicesUtil answers with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
