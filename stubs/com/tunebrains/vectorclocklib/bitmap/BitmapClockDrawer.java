/*
 * Stand-in for the unavailable clock library com.tunebrains.vectorclocklib (no registry serves it).
 * Written from this project's calls only. A DigitalClockDrawer that draws the current time into
 * a Bitmap: the bitmap is cleared, then the shared DigitalClockDrawer drawing (background colour,
 * digits in the number colour, spacing, scale and gravity) paints onto a canvas over it.
 */
package com.tunebrains.vectorclocklib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.tunebrains.vectorclocklib.DigitalClockDrawer;

public class BitmapClockDrawer extends DigitalClockDrawer {

    public BitmapClockDrawer(Context context) {
        super(context);
    }

    /**
     * Replaces the bitmap's content with the clock for the current time. The bitmap must be
     * mutable.
     */
    public void draw(Bitmap bitmap) {
        bitmap.eraseColor(Color.TRANSPARENT);
        draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }
}
