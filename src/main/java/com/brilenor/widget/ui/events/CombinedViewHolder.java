/*
 * Base row holder for the combined event and notification list. bind records the row's item for
 * later queries, so isNotification depends on bind having run first and otherwise dereferences
 * null.
 */
package com.brilenor.widget.ui.events;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilenor.widget.DayColor;
import com.brilenor.widget.nots.adapter.BaseNotificationViewHolder;

public class CombinedViewHolder extends RecyclerView.ViewHolder {
    private CombinedItem combinedItem;

    public CombinedViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(CombinedItem combinedItem, DayColor dayColor, int displayWidth,
                     int position,
                     BaseNotificationViewHolder.HolderListener listener) {
        this.combinedItem = combinedItem;

    }

    public boolean isNotification() {
        return combinedItem.isNotification();
    }
}
