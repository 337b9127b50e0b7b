/*
 * LinearLayout that claims every touch from its down event, turns a release near the down point
 * into a click, and reports one downward swipe of more than 120 px to its listener, which is then
 * dropped.
 */
package com.brilenor.widget.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SwipableView extends LinearLayout {
    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    SwipeListener swipeListener;

    public SwipableView(Context context) {
        super(context);
    }

    public SwipableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    float downY;
    float downX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Asks ancestors not to intercept, so a scrolling parent cannot take over the
                // gesture; released again on up or cancel.
                requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
                // Both axes must stay within touch slop; with slop 24, a release 10 px right and 5
                // px down counts as a click. Cancel is tested the same way.
                if (Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop() &&
                        Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    performClick();
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float yDisplacement = event.getY() - downY;
                if (yDisplacement > SlideControlView.SWIPE_MIN_DISTANCE && swipeListener != null) {
                    swipeListener.onSwipeDown();
                    // Cleared after firing, so a new listener must be set before another swipe is
                    // reported.
                    swipeListener = null;
                    return true;
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    public interface SwipeListener {

        void onSwipeDown();
    }
}
