// Stand-in for Play services' GooglePlayServicesUtil: with the map and push stand-ins in the app itself,
// Play services are always available, so there is never an error to resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No dialog resolves SUCCESS, the only status isGooglePlayServicesAvailable gives. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
