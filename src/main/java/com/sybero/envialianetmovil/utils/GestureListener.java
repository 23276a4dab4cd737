package com.sybero.envialianetmovil.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener de gestos base. onDown devuelve true para que el GestureDetector siga recibiendo el
 * resto del gesto (toque simple, doble toque) en vistas que no son clicables.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Subclasses that override onDown must still return true, or taps stop arriving.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

}
