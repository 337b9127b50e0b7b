/*
 * Stand-in for the unavailable clock library com.tunebrains.vectorclocklib (no registry serves it).
 * Written from this project's calls only. It draws a time's hours and minutes as plain text
 * digits with android.graphics Canvas/Paint: "09:41" in 24 h form, "9:41" in 12 h form (hours
 * 1 to 12, no AM/PM). All drawing and measuring lives here; BitmapClockDrawer and
 * BitmapDigitalClock reuse it.
 *
 * How a time is laid out:
 * - measure(w, h) sets the drawing area. When drawing, the area is clamped to the target (bitmap
 *   or view) size and placed in it by the gravity; an unmeasured area is the whole target.
 * - The digit height is the area height times numberScale / 100 (100, the default, fills the
 *   height). The text size is derived from it so that a digit's glyph is exactly that tall.
 * - The characters are drawn one by one with numberSpace pixels between neighbours, in the
 *   colour of the VectorNumberAnimator (white without one). The block is placed in the area by
 *   the gravity (android.view.Gravity, default CENTER).
 * - The background colour (transparent by default) is painted over the target first.
 * 'animated' and 'small' are only stored: this stand-in does not animate or restyle digits.
 */
package com.tunebrains.vectorclocklib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import java.util.Calendar;

public class DigitalClockDrawer {

    private static final String DIGITS = "0123456789";
    /** Glyph height per unit of text size, used when the font reports no bounds. */
    private static final float FALLBACK_DIGIT_RATIO = 0.72f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final Rect targetRect = new Rect();
    private final Rect areaRect = new Rect();
    private final Rect textRect = new Rect();

    private VectorNumberAnimator vectorNumberAnimator;
    private int numberSpace;
    private int numberScale = 100;
    private int gravity = Gravity.CENTER;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean is24h = true;
    private boolean animated;
    private boolean small;

    private int measuredWidth;
    private int measuredHeight;

    private int hour;
    private int minute;

    /**
     * Starts with the device's current time. The context is taken for the callers' signature;
     * this stand-in needs nothing from it.
     */
    public DigitalClockDrawer(Context context) {
        paint.setTypeface(Typeface.DEFAULT);
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
    }

    public void setVectorNumberAnimator(VectorNumberAnimator vectorNumberAnimator) {
        this.vectorNumberAnimator = vectorNumberAnimator;
    }

    /**
     * Pixels between neighbouring characters (digits and colon).
     */
    public void setNumberSpace(int numberSpace) {
        this.numberSpace = numberSpace;
    }

    /**
     * Digit height as a percentage of the drawing area height; values below 1 count as 1.
     */
    public void setNumberScale(int numberScale) {
        this.numberScale = Math.max(1, numberScale);
    }

    /**
     * Where the drawing area sits in the target and the digits in the area, as
     * android.view.Gravity flags (e.g. Gravity.BOTTOM | Gravity.LEFT).
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setIs24h(boolean is24h) {
        this.is24h = is24h;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    /**
     * Sets the size of the drawing area in pixels.
     */
    public void measure(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
    }

    /**
     * Shows the hour and minute of the given epoch milliseconds (default time zone).
     *
     * @return whether the shown hour or minute changed
     */
    public boolean updateTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Shows the given hour of day (0-23) and minute.
     *
     * @return whether the shown hour or minute changed
     */
    public boolean updateTime(int hour, int minute) {
        boolean changed = hour != this.hour || minute != this.minute;
        this.hour = hour;
        this.minute = minute;
        return changed;
    }

    /**
     * Width in pixels that the digits of the given time need when drawn in an area of the given
     * height, in the current 12/24 h form and number space.
     */
    public float minWidth(int hour, int minute, int height) {
        setTextSizeFor(height);
        return textWidth(timeText(hour, minute));
    }

    /**
     * Width in pixels that fits any time when drawn in an area of the given height: two hour
     * digits, colon and two minute digits, each digit as wide as the widest one.
     */
    public int getMinWidth(int height) {
        setTextSizeFor(height);
        float widestDigit = 0;
        for (int i = 0; i < DIGITS.length(); i++) {
            widestDigit = Math.max(widestDigit, paint.measureText(DIGITS, i, i + 1));
        }
        return (int) Math.ceil(4 * widestDigit + paint.measureText(":") + 4 * numberSpace);
    }

    /**
     * Paints the background colour and the current time onto a canvas of the given size.
     */
    protected void draw(Canvas canvas, int width, int height) {
        if (Color.alpha(backgroundColor) != 0) {
            canvas.drawColor(backgroundColor);
        }
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR);
        targetRect.set(0, 0, width, height);
        int areaWidth = measuredWidth > 0 ? Math.min(measuredWidth, width) : width;
        int areaHeight = measuredHeight > 0 ? Math.min(measuredHeight, height) : height;
        Gravity.apply(absoluteGravity, areaWidth, areaHeight, targetRect, areaRect);

        String text = timeText(hour, minute);
        setTextSizeFor(areaHeight);
        int textWidth = (int) Math.ceil(textWidth(text));
        Gravity.apply(absoluteGravity, textWidth, digitHeight(areaHeight), areaRect, textRect);

        paint.setColor(vectorNumberAnimator != null ? vectorNumberAnimator.getNumberColor() : Color.WHITE);
        // The baseline puts the bottom of the digit glyphs on the bottom of the text block.
        paint.getTextBounds(DIGITS, 0, DIGITS.length(), bounds);
        float baseline = textRect.bottom - bounds.bottom;
        float x = textRect.left;
        for (int i = 0; i < text.length(); i++) {
            canvas.drawText(text, i, i + 1, x, baseline, paint);
            x += paint.measureText(text, i, i + 1) + numberSpace;
        }
    }

    /**
     * "09:41" in 24 h form; "9:41" in 12 h form, where hours 0 and 12 show as 12.
     */
    private String timeText(int hour, int minute) {
        String hourText;
        if (is24h) {
            hourText = (hour < 10 ? "0" : "") + hour;
        } else {
            hourText = String.valueOf(hour % 12 == 0 ? 12 : hour % 12);
        }
        return hourText + ":" + (minute < 10 ? "0" : "") + minute;
    }

    private float textWidth(String text) {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += paint.measureText(text, i, i + 1);
        }
        return width + numberSpace * Math.max(0, text.length() - 1);
    }

    private int digitHeight(int areaHeight) {
        return Math.round(areaHeight * numberScale / 100f);
    }

    /**
     * Sets the paint's text size so that a digit glyph is digitHeight(areaHeight) pixels tall.
     */
    private void setTextSizeFor(int areaHeight) {
        paint.setTextSize(100);
        paint.getTextBounds(DIGITS, 0, DIGITS.length(), bounds);
        float ratio = bounds.height() > 0 ? bounds.height() / 100f : FALLBACK_DIGIT_RATIO;
        paint.setTextSize(Math.max(1f, digitHeight(areaHeight) / ratio));
    }
}
