package com.sybero.envialianetmovil.layouts;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.android.JavaCameraView;

/**
 * Vista de camara de OpenCV sobre la que se construye MyJavaCameraView.
 */
public class JavaCameraViewAlt extends JavaCameraView {

    /**
     * The two-argument constructor is the one used when the view is inflated from an XML layout.
     */
    public JavaCameraViewAlt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
