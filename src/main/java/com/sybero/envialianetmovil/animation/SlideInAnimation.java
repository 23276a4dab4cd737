/*
 * Slides a view from off-screen on one of four sides into its current position. getAnimatorSet
 * turns off child clipping on every ancestor, reads the view's screen location and builds one
 * ObjectAnimator whose start point depends on direction. It wraps that animator in an AnimatorSet
 * with the configured interpolator and duration, and animate simply starts the set. The view is
 * made visible when the set starts, and the optional listener is told when it ends. Defaults are
 * direction 1, 500 ms and an accelerate-decelerate curve, and the fluent setters change them
 * before animate is called.
 */
package com.sybero.envialianetmovil.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.sybero.envialianetmovil.animation.listeners.AnimationListener;

public class SlideInAnimation extends Animation implements Combinable {

    int direction;
    TimeInterpolator interpolator;
    long duration;
    AnimationListener listener;

    public SlideInAnimation(View target) {
        super();
        // view is the field inherited from Animation; every later method reads it.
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
        // Every ancestor up to the root stops clipping its children, otherwise the view would be
        // cut off while it lies outside its parent's bounds. This requires the view to be attached
        // under a ViewGroup parent.
        ViewGroup parent = ((ViewGroup) view.getParent()), rootView = (ViewGroup) view.getRootView();
        while (!parent.equals(rootView)) {
            parent.setClipChildren(false);
            parent = (ViewGroup) parent.getParent();
        }
        rootView.setClipChildren(false);

        int viewLoc[] = new int[2];
        view.getLocationOnScreen(viewLoc);

        ObjectAnimator slideAnim = null;

        // Dirección de entrada: 1 izquierda, 2 derecha, 3 arriba, 4 abajo
        switch (direction) {
            case 1:
                // Example: a view at X 100 under a parent at screen x 0, with width 200, starts at
                // X -300 (right edge at -100) and slides to 100.
                slideAnim = ObjectAnimator.ofFloat(view, View.X, -viewLoc[0] - view.getWidth(), view.getX());
                break;
            case 2:
                // Starts at the root's right edge, so the view enters from beyond the right side
                // of the root.
                slideAnim = ObjectAnimator.ofFloat(view, View.X, rootView.getRight(), view.getX());
                break;
            case 4:
                slideAnim = ObjectAnimator.ofFloat(view, View.Y, rootView.getBottom(), view.getY());
                break;
            case 3:
                slideAnim = ObjectAnimator.ofFloat(view, View.Y, -viewLoc[1] - view.getHeight(), view.getY());
                break;
        }

        // A new set is built on every call, so setter changes apply to the next animate.
        AnimatorSet anim = new AnimatorSet();
        anim.play(slideAnim);
        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is shown when the slide begins, so a view left INVISIBLE beforehand
                // appears as it moves in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getListener() != null) {
                    getListener().onAnimationEnd(SlideInAnimation.this);
                }
            }
        });

        return anim;
    }

    public int getDirection() {
        return direction;
    }

    public SlideInAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public SlideInAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public SlideInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationListener getListener() {
        return listener;
    }

    @Override
    public SlideInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
