/*
 * Base holder for notification rows. It keeps the bound group in item and owns a
 * NotificationStyler built from the application context. Its bind overloads form a chain: the
 * charging variant sets the styler's mode, then the two-argument bind calls the one-argument bind,
 * which stores item. Subclasses override whichever step they need.
 */
package com.brilenor.widget.nots.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilenor.widget.DayColor;
import com.brilenor.widget.nots.ExpandableNotificationGroup;
import com.brilenor.widget.ui.events.CombinedItem;
import com.brilenor.widget.ui.events.CombinedViewHolder;

public class BaseNotificationViewHolder extends CombinedViewHolder {

    protected final RecyclerView recyclerView;
    protected boolean isCharging;
    protected NotificationStyler styler;
    protected HolderListener holderListener;
    public ExpandableNotificationGroup item;

    public interface HolderListener {
        void onExpandGroup(ExpandableNotificationGroup item);
        void onCollapseGroup(ExpandableNotificationGroup item);
    }

    /**
     * Each holder gets its own styler, so the charging mode set on one holder does not affect
     * another. The mode starts false until the three-argument bind sets it.
     */
    public BaseNotificationViewHolder(RecyclerView recyclerView, View itemView) {
        super(itemView);
        this.recyclerView = recyclerView;
        styler = new NotificationStyler(itemView.getContext().getApplicationContext());
    }

    public void bind(boolean isCharging, ExpandableNotificationGroup statusBarNotification, HolderListener holderListener) {
        this.styler.setCharging(isCharging);
        this.bind(statusBarNotification, holderListener);
    }

    public void bind(ExpandableNotificationGroup statusBarNotification, HolderListener holderListener) {
        this.bind(statusBarNotification);
    }

    /**
     * Only this path stores holderListener in the field. The adapter's two-argument call passes
     * the listener straight through without storing it.
     */
    @Override
    public void bind(CombinedItem combinedItem, DayColor dayColor, int displayWidth, int position, HolderListener holderListener) {
        super.bind(combinedItem, dayColor, displayWidth, position, holderListener);
        this.holderListener = holderListener;
        bind(combinedItem.getNotificationGroup(), holderListener);
    }

    public void bind(ExpandableNotificationGroup statusBarNotification) {
        this.item = statusBarNotification;
    }
}
