// Stand-in for the OpenCV 3 Android SDK's BaseLoaderCallback: the default handling of a load result, which
// for a failure tells the user and closes the activity.
package org.opencv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        // Every failure code shows this one message; OpenCV words each code differently.
        if (status != SUCCESS) {
            new AlertDialog.Builder(mAppContext)
                    .setTitle("Error de OpenCV")
                    .setMessage("No se ha podido iniciar OpenCV. La aplicación se cerrará.")
                    .setCancelable(false)
                    .setNeutralButton("Aceptar", (dialog, which) -> ((Activity) mAppContext).finish())
                    .show();
        }
    }
}
