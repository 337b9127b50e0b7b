/*
 * Stand-in for the unavailable clock library com.tunebrains.vectorclocklib (no registry serves it).
 * Written from this project's calls only. A View for layouts that shows the hours and minutes of
 * the time given to updateTime, drawn by a DigitalClockDrawer onto the view's canvas (inside the
 * padding): white digits filling the height, centred, over the view's own background.
 * It measures itself as wide as any time needs at its height.
 */
package com.tunebrains.vectorclocklib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BitmapDigitalClock extends View {

    /** Height used when the parent leaves the height unspecified. */
    private static final int DEFAULT_HEIGHT_DP = 80;

    private final DigitalClockDrawer drawer;

    public BitmapDigitalClock(Context context) {
        this(context, null);
    }

    public BitmapDigitalClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapDigitalClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawer = new DigitalClockDrawer(context);
        drawer.setVectorNumberAnimator(new VectorNumberAnimator(context));
    }

    public void setIs24h(boolean is24h) {
        drawer.setIs24h(is24h);
        invalidate();
    }

    /**
     * Shows the hour and minute of the given epoch milliseconds and redraws if they changed.
     *
     * @return whether the shown hour or minute changed
     */
    public boolean updateTime(long millis) {
        boolean changed = drawer.updateTime(millis);
        if (changed) {
            invalidate();
        }
        return changed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = Math.round(DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int width = resolveSize(drawer.getMinWidth(contentHeight) + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawer.measure(contentWidth(), contentHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        drawer.draw(canvas, contentWidth(), contentHeight());
        canvas.restore();
    }

    private int contentWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private int contentHeight() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }
}
