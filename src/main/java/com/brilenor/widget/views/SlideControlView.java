/*
 * Lets the user drag another view left and reports a slide when it is released past a third of
 * this view's width, otherwise animating it back. It takes no touches itself: the owner calls
 * setView and setSlideListener, then forwards events to handleMotionEvent. Moving over 120 px
 * vertically, or being at or right of the start point, stops the view following the finger for
 * that gesture.
 */
package com.brilenor.widget.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SlideControlView extends View {

    /**
     * SwipableView reuses this as its downward swipe distance.
     */
    public static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector slideDetector;
    private SlideListener slideListener;
    private View slideText;
    /**
     * Set once a gesture stops counting as a slide; cleared only on release or cancel.
     */
    private boolean skipScroll;

    public SlideControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        slideDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here makes handleMotionEvent report the down event as unhandled.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null || e2 == null)
                    return false;

                float verticalTrashhold = 120;

                // The 120 threshold is raw pixels; the first crossing springs the view back, and
                // skipScroll keeps that from repeating.
                if (Math.abs(e1.getY() - e2.getY()) > verticalTrashhold) {
                    if (!skipScroll) {
                        handleActionUp(true);
                    }
                    skipScroll = true;
                }
                if (e1.getX() > e2.getX()) {
                    if (!skipScroll) {
                        // distanceX is the previous x minus the current x, positive when moving
                        // left, so subtracting it moves left; min stops it passing rest: -30 with
                        // distanceX 10 gives -40, -5 with distanceX -20 gives 0.
                        slideText.setTranslationX(Math.min(0, slideText.getTranslationX() - distanceX));
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    skipScroll = true;
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public boolean handleActionUp(boolean forceRollBack) {
        // Integer division sets the threshold: width 1000 gives 333, so a translation of -340
        // fires onSlide and leaves the view where it is.
        if (Math.abs(slideText.getTranslationX()) > getMeasuredWidth() * 1 / 3 && !forceRollBack) {
            slideListener.onSlide();
            return true;
        } else if (slideText.getTranslationX() != 0) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slideText, "translationX", 0);
            objectAnimator.setDuration(100);
            objectAnimator.start();
            return false;
        }

        return false;
    }

    public boolean handleMotionEvent(MotionEvent motionEvent) {
        // Events the detector reports handled skip the switch; its tap-up and fling callbacks
        // return false, so a release still reaches it.
        if (slideDetector.onTouchEvent(motionEvent)) {
            return true;
        } else {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing skipScroll at gesture end lets the next drag start fresh. Only a
                    // release can slide; a cancelled gesture rolls back.
                    skipScroll = false;
                    return handleActionUp((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL);
            }
        }

        return false;
    }

    public void setView(View slideText) {
        this.slideText = slideText;
    }

    public interface SlideListener {
        void onSlide();
    }
}
