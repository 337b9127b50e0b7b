/*
 * Stacks its visible children from the bottom edge upward in reverse child order, so the last
 * child sits lowest. Measuring is left to FrameLayout; after its normal layout pass each visible
 * child is moved to full width minus its side margins at its measured height, with its margins
 * separating it from neighbours.
 */
package com.brilenor.widget.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brilenor.widget.R;

public class EventsHolderLayout extends FrameLayout {
    public EventsHolderLayout(@NonNull Context context) {
        super(context);
    }

    public EventsHolderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EventsHolderLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EventsHolderLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The frame layout runs first, and its positions for visible children are then overwritten
        // below.
        super.onLayout(changed, left, top, right, bottom);

        int paddingSum = 0;
        int height = bottom - top;
        int width = right - left;

        // Stacking starts at the bottom of the content area; top and side padding are not applied.
        int currentTop = height - getPaddingBottom();

        int heightWithoutPadding = height - paddingSum;

        int lastChildHeight = heightWithoutPadding / 3;

        int gapSum = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            gapSum = layoutParams.topMargin + layoutParams.bottomMargin;
        }

        int maxHeightFirst = Math.min((heightWithoutPadding - gapSum) / 3, getResources().getDimensionPixelSize(R.dimen.event_first_max_height));
        int maxHeightNotFirst = Math.min((heightWithoutPadding - gapSum) / 4, getResources().getDimensionPixelSize(R.dimen.event_not_first_max_height));

        // Stack visible children from the bottom up
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();


            // GONE children take no slot; INVISIBLE ones still occupy their height.
            if (child.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

                int childLeft = layoutParams.leftMargin;
                // Width ignores padding and the child's measured width.
                int childWidth = width - layoutParams.leftMargin - layoutParams.rightMargin;

                int childTop = currentTop - layoutParams.bottomMargin - childHeight;

                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

                // Example: currentTop 580, child height 100 and margins of 8 each give childTop
                // 472 and a new currentTop of 464, from which the next child's bottom margin is
                // taken.
                currentTop -= layoutParams.topMargin + childHeight + layoutParams.bottomMargin;

            }
        }

    }
}
