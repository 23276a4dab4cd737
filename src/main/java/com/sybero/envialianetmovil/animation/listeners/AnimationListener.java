package com.sybero.envialianetmovil.animation.listeners;

import com.sybero.envialianetmovil.animation.Animation;

/**
 * Avisa del final de una animacion (SlideInAnimation, SlideOutAnimation).
 */
public interface AnimationListener {

    /**
     * Receives the finished animation, so one listener can tell several apart.
     */
    void onAnimationEnd(Animation animation);

}
