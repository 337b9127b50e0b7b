/*
 * Transition that spins the target view from a fixed start angle to a fixed end angle given at
 * construction. The capture methods store those constant angles under one key. createAnimator
 * builds a single rotation animator straight from the fields, not from the captured values.
 */
package com.brilenor.widget.nots.transitions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

public class Rotate extends Transition {
    private final float start, end;
    private static final String PROPNAME_ROTATION = "com.brilenor.widget:rotate:rotation";

    public Rotate(float start, float end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROPNAME_ROTATION, start);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROPNAME_ROTATION, end);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // This transition requires we're animating a single view
        final View view = endValues.view;
        float start = this.start, end = this.end;
        // Equal angles leave nothing to animate, and returning null makes the transition skip this
        // view. Otherwise the view is snapped to the start angle first, so Rotate(0, 90) visibly
        // starts at 0.
        if (start != end) {
            // Set initial rotation to starting rotation
            view.setRotation(start);
            return ObjectAnimator.ofFloat(view, View.ROTATION, start, end);
        }
        return null;
    }
}
