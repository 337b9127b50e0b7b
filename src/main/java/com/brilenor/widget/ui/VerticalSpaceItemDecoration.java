/*
 * Item decoration that sets vertical offsets only for event rows, view types -1 and -2, and leaves
 * every other row at zero. Offsets come from the constructor values and the row's adapter
 * position. RecyclerView calls getItemOffsets for each child during layout.
 */
package com.brilenor.widget.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = VerticalSpaceItemDecoration.class.getSimpleName();
    private final int verticalSpaceHeight;
    private final int top;
    private int bottom;
    private final int firstItemHeight;
    private final int secondItemHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight,
                                       int firstItemHeight,
                                       int secondItemHeight,
                                       int top,
                                       int bottom) {
        this.verticalSpaceHeight = verticalSpaceHeight;
        this.firstItemHeight = firstItemHeight;
        this.secondItemHeight = secondItemHeight;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // skip views that are not bound to an adapter position
        if (position == RecyclerView.NO_POSITION)
            return;

        // Depends on the adapter's view types: -1 for the first event row and -2 for later ones.
        int itemType = parent.getAdapter().getItemViewType(position);
        if (itemType == -1 || itemType == -2) {
            outRect.top = -top;

            boolean isFirst = itemType == -1;

            // height always becomes the item height plus top and bottom, so the bottom offset
            // below reduces to -bottom for either type.
            int height = 0;
            if (height == 0)
                height = isFirst ? firstItemHeight + top + bottom : secondItemHeight + top + bottom;

            if (isFirst)
                outRect.bottom = firstItemHeight - (height - top);
            else
                outRect.bottom = secondItemHeight - (height - top);

            // Worked example with top 10, bottom 20 and space 8: a type -1 row at position 2 that
            // is also the last item gets top -10+8 = -2 and bottom -20+20+8 = 8. A type -2 row
            // gets top -10 and bottom -20+8 = -12.
            if (isFirst && position != 0)
                outRect.top += verticalSpaceHeight;
            // add bottom padding after the last item
            if (isFirst && position == parent.getAdapter().getItemCount() - 1)
                outRect.bottom += bottom;

            // spacing between items
            outRect.bottom += verticalSpaceHeight;

            Log.d(TAG, "position: " + position + " rect: " + outRect.toShortString());
        }
    }
}
