/*
 * Stand-in for the unavailable clock library com.tunebrains.vectorclocklib (no registry serves it).
 * Written from this project's calls only. Here the number "animator" just holds the colour the
 * clock digits are painted in; a DigitalClockDrawer reads it each time it draws. No animation.
 */
package com.tunebrains.vectorclocklib;

import android.content.Context;
import android.graphics.Color;

public class VectorNumberAnimator {

    private int numberColor = Color.WHITE;

    /**
     * The context is taken for the callers' signature; this stand-in needs nothing from it.
     */
    public VectorNumberAnimator(Context context) {
    }

    /**
     * Colour of the digits and the colon (ARGB). White until set.
     */
    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
    }

    int getNumberColor() {
        return numberColor;
    }
}
