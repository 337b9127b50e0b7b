/*
 * Transition whose capture methods only write an empty debug log entry and record no values;
 * createAnimator is not overridden here.
 */
package com.brilenor.widget.nots.transitions;

import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.Log;

public class SlideLeftToRight extends Transition {

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        Log.d("", "");
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        Log.d("", "");
    }

}
