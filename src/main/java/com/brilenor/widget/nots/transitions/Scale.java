/*
 * Transition that grows or shrinks the target view uniformly from a fixed start scale to a fixed
 * end scale. The capture methods store those constants under one key string. createAnimator reads
 * the fields directly and drives both axes together.
 */
package com.brilenor.widget.nots.transitions;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

public class Scale extends Transition {
    private final float start, end;
    private static final String PROPNAME_ROTATION = "com.brilenor.widget:rotate:rotation";

    public Scale(float start, float end) {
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
        AnimatorSet set = null;
        // With equal scales the set stays null, so the transition framework gets no animator for
        // this view.
        if (start != end) {
            // Set initial scale to starting scale
            view.setScaleX(start);
            view.setScaleY(start);
            set = new AnimatorSet();
            // X and Y are animated together so the view keeps its aspect ratio throughout, e.g.
            // Scale(0.5f, 1f) doubles both axes.
            set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, start, end),
                    ObjectAnimator.ofFloat(view, View.SCALE_Y, start, end));
        }
        return set;
    }
}
