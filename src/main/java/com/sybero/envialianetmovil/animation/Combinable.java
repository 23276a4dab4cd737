/*
 * Lets callers drive the slide animations the same way: animate starts the set that getAnimatorSet
 * builds, and the setters return the animation so calls can be chained. The shown implementations
 * narrow that return type to their own class.
 */
package com.sybero.envialianetmovil.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

import com.sybero.envialianetmovil.animation.listeners.AnimationListener;

public interface Combinable {

    void animate();

    AnimatorSet getAnimatorSet();

    long getDuration();

    Animation setInterpolator(TimeInterpolator interpolator);

    Animation setDuration(long duration);

    Animation setListener(AnimationListener listener);

}
