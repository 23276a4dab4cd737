/*
 * Slides a view from where it stands off one of four screen edges and then hides it.
 * getAnimatorSet turns off clipping on every ancestor, reads the view's screen location and builds
 * an ObjectAnimator that only gives an end coordinate. It wraps that animator in an AnimatorSet
 * with the chosen interpolator and duration, and animate starts it. At the end the view is made
 * INVISIBLE, the stored animator is reversed to put the view back at its old coordinate, and the
 * optional listener is notified. Defaults are direction 1, 500 ms and accelerate-decelerate.
 */
package com.sybero.envialianetmovil.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.sybero.envialianetmovil.animation.listeners.AnimationListener;

public class SlideOutAnimation extends Animation implements Combinable {


    /**
     * Kept as a field because the end listener needs it to play the slide backwards.
     */
    ValueAnimator slideAnim;
    int direction;
    TimeInterpolator interpolator;
    long duration;
    AnimationListener listener;

    public SlideOutAnimation(View target) {
        super();
        view = target;
        direction = 1;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    @Override
    public void animate() {
        getAnimatorSet().start();
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        // Each ancestor up to the root must stop clipping, or the view would be cut off as it
        // leaves its parent; the view needs a ViewGroup parent.
        ViewGroup parent = ((ViewGroup) view.getParent()), rootView = (ViewGroup) view.getRootView();
        while (!parent.equals(rootView)) {
            parent.setClipChildren(false);
            parent = (ViewGroup) parent.getParent();
        }
        rootView.setClipChildren(false);

        int viewLoc[] = new int[2];
        view.getLocationOnScreen(viewLoc);

        // Dirección de salida: 1 izquierda, 2 derecha, 3 arriba, 4 abajo
        switch (direction) {
            case 1:
                // Only an end value is given, so the slide starts from the view's current X.
                // Example: a view at X 100, parent at screen x 0, width 200 ends at X -300.
                slideAnim = ObjectAnimator.ofFloat(view, View.X, -viewLoc[0] - view.getWidth());
                break;
            case 2:
                slideAnim = ObjectAnimator.ofFloat(view, View.X, rootView.getRight());
                break;
            case 4:
                // Ends at the root's bottom edge, which puts the view's top just below the root.
                slideAnim = ObjectAnimator.ofFloat(view, View.Y, rootView.getBottom());
                break;
            case 3:
                slideAnim = ObjectAnimator.ofFloat(view, View.Y, -viewLoc[1] - view.getHeight());
                break;
        }

        AnimatorSet anim = new AnimatorSet();
        anim.play(slideAnim);
        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden before the reverse below, so its trip back to the original
                // coordinate is not seen.
                view.setVisibility(View.INVISIBLE);
                // Reversing returns the view to where it started, so a later SlideInAnimation
                // computes its target from the original position.
                slideAnim.reverse();
                if (getListener() != null) {
                    getListener().onAnimationEnd(SlideOutAnimation.this);
                }
            }
        });

        return anim;
    }

    public int getDirection() {
        return direction;
    }

    public SlideOutAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public SlideOutAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public SlideOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationListener getListener() {
        return listener;
    }

    @Override
    public SlideOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
