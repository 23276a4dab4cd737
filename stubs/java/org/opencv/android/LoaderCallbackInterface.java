// Stand-in for the OpenCV 3 Android SDK's LoaderCallbackInterface (no registry serves the OpenCV 3 Android
// layer; org.opencv:opencv 4.9 dropped it): the result codes of loading the library.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    /**
     * Of OpenCV's result codes, only these two exist here.
     */
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
