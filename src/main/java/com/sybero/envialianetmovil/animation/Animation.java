package com.sybero.envialianetmovil.animation;

import android.view.View;

/**
 * Base de las animaciones: guarda la vista animada. Las subclases implementan Combinable.
 */
public abstract class Animation {

    // Vista sobre la que actua la animacion, la fija cada subclase en su constructor
    protected View view;

    /**
     * Starts the animation on view; each subclass defines how.
     */
    public abstract void animate();

}
