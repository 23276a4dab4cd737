// Stand-in for the OpenCV 3 Android SDK's OpenCVLoader: OpenCV's natives come from org.openpnp:opencv
// (nu.pattern.OpenCV.loadLocally()). There is no OpenCV Manager any more, so initAsync loads those same
// natives and reports the result to the callback on the main thread, as the Manager's connection did.
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_2_0 = "3.2.0";
    private static boolean cargada;

    public static synchronized boolean initDebug() {
        if (!cargada) {
            try {
                nu.pattern.OpenCV.loadLocally();
                cargada = true;
            } catch (Throwable e) {
                Log.e("OpenCV/StaticHelper", "OpenCV error: cannot load native library", e);
            }
        }
        return cargada;
    }

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean cargado = initDebug();
        new Handler(Looper.getMainLooper()).post(() -> callback.onManagerConnected(
                cargado ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED));
        // Always true here; OpenCV gives false when the Manager cannot be bound.
        return true;
    }
}
