/*
 * RecyclerView adapter that shows calendar events and notification groups in one list of
 * CombinedItem rows. update diffs the new list against the current one with DiffUtil, swaps the
 * contents and forwards the resulting range notifications. Each item's view type then picks the
 * holder class and layout in onCreateViewHolder. Binding passes the current day colour, which
 * depends on the charging flag, and wraps the holder listener so expand and collapse calls reach
 * whatever listener is set at click time.
 */
package com.brilenor.widget.ui.events;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilenor.widget.DayColor;
import com.brilenor.widget.R;
import com.brilenor.widget.Utils;
import com.brilenor.widget.logic.NotificationExpander;
import com.brilenor.widget.nots.ExpandableNotificationGroup;
import com.brilenor.widget.nots.adapter.BaseNotificationViewHolder;
import com.brilenor.widget.nots.adapter.GroupNotificationViewHolder;
import com.brilenor.widget.nots.adapter.SimpleNotificationViewHolder;
import com.brilenor.widget.nots.adapter.styles.BigTextNotificationViewHolder;
import com.brilenor.widget.nots.adapter.styles.InboxNotificationViewHolder;
import com.brilenor.widget.nots.adapter.styles.MessagingNotificationViewHolder;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EventAdapter extends RecyclerView.Adapter<CombinedViewHolder> {
    private final RecyclerView recyclerView;
    /**
     * Backing list read by every adapter callback; only the constructor and update change it, and
     * update replaces its whole contents.
     */
    final List<CombinedItem> eventInfos;
    private BaseNotificationViewHolder.HolderListener holderListener;
    private boolean isCharging;

    public EventAdapter(RecyclerView recyclerView,
                        BaseNotificationViewHolder.HolderListener holderListener) {
        this.recyclerView = recyclerView;
        this.holderListener = holderListener;
        eventInfos = new ArrayList<>();
    }

    /**
     * The diff runs while eventInfos still holds the old rows, because the callback reads both
     * lists. The list is replaced before dispatching, so RecyclerView sees the new rows when the
     * notifications arrive. synchronized keeps concurrent update calls from interleaving.
     */
    public synchronized void update(final List<CombinedItem> newEvents) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return eventInfos.size();
            }

            @Override
            public int getNewListSize() {
                return newEvents.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                CombinedItem oldItem = eventInfos.get(oldItemPosition);
                CombinedItem newItem = newEvents.get(newItemPosition);
                return oldItem.areSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                Timber.d("update areContentsTheSame: ");

                CombinedItem oldItem = eventInfos.get(oldItemPosition);
                CombinedItem newItem = newEvents.get(newItemPosition);
                Timber.d("old: %s", oldItem.toString());
                Timber.d("new: %s", newItem.toString());

                // Content equality uses the wrapped event's or group's equals; a false result
                // yields an onChanged for that position.
                final boolean res = oldItem.equals(newItem);
                Timber.d("res: %s", Boolean.toString(res));
                if (newItem.isEvent() && newItem.getPosition() == 0) {
                }
                return res;
            }
        }, false);

        eventInfos.clear();
        eventInfos.addAll(newEvents);
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                Timber.d("onInserted: position = " + position + " count = " + count);
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                Timber.d("onRemoved: position = " + position + " count = " + count);
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                Timber.d("onMoved: position = " + fromPosition + " count = " + toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                Timber.d("onChanged: position = " + position + " count = " + count + " payload = " + (payload == null ? "" : payload.toString()));
                notifyItemRangeChanged(position, count, payload);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        CombinedItem info = eventInfos.get(position);
        return info.getItemViewType();
    }

    @Override
    public CombinedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Notification holders inflate from the RecyclerView's context and receive the
        // RecyclerView; event rows inflate from the parent's context.
        final LayoutInflater layoutInflater = LayoutInflater.from(recyclerView.getContext());
        CombinedViewHolder holder;
        switch (viewType) {
            case -1:
                holder = new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.lock_event_item, parent, false));
                break;
            case -2:
                holder = new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.lock_event_item_small, parent, false));
                break;
            case ExpandableNotificationGroup.TYPE_GROUP:
                holder = new GroupNotificationViewHolder(recyclerView, layoutInflater.inflate(R.layout.lock_notification_adapter_item_group, parent, false));
                break;
            case ExpandableNotificationGroup.TYPE_SINGLE:
                holder = new SimpleNotificationViewHolder(recyclerView, layoutInflater.inflate(R.layout.lock_notification_adapter_item, parent, false));
                break;
            case ExpandableNotificationGroup.TYPE_BIG_TEXT:
                holder = new BigTextNotificationViewHolder(recyclerView, layoutInflater.inflate(R.layout.lock_notification_adapter_item_big_text, parent, false));
                break;
            case ExpandableNotificationGroup.TYPE_INBOX:
                holder = new InboxNotificationViewHolder(recyclerView, layoutInflater.inflate(R.layout.lock_notification_adapter_item_inbox, parent, false));
                break;
            case ExpandableNotificationGroup.TYPE_MESSAGING:
                holder = new MessagingNotificationViewHolder(recyclerView, layoutInflater.inflate(R.layout.lock_notification_adapter_item_messaging, parent, false));
                break;
            // Unknown view types fall back to the plain single-notification layout.
            default:
                holder = new SimpleNotificationViewHolder(recyclerView, layoutInflater.inflate(R.layout.lock_notification_adapter_item, parent, false));
                break;
        }
        return holder;
    }


    @Override
    public long getItemId(int position) {
        CombinedItem info = eventInfos.get(position);
        long id = NotificationExpander.get().uniqID(info);
        Timber.d("Item: %d id:%d", position, id);
        return id;
    }

    /**
     * Bound rows call through this field at click time, so replacing or clearing the listener also
     * affects rows already on screen.
     */
    public void setHolderListener(BaseNotificationViewHolder.HolderListener holderListener) {
        this.holderListener = holderListener;
    }

    @Override
    public void onBindViewHolder(CombinedViewHolder holder, int position) {
        CombinedItem item = eventInfos.get(position);
        // The colour is looked up on each bind, so it reflects the charging flag at bind time.
        final DayColor dayColor = DayColor.current(isCharging);
        holder.bind(item, dayColor, Utils.getDisplayWidth(holder.itemView.getContext()), position,
                new BaseNotificationViewHolder.HolderListener() {
                    @Override
                    public void onExpandGroup(ExpandableNotificationGroup group) {
                        if (holderListener != null)
                            holderListener.onExpandGroup(group);
                    }

                    @Override
                    public void onCollapseGroup(ExpandableNotificationGroup group) {
                        if (holderListener != null)
                            holderListener.onCollapseGroup(group);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return eventInfos.size();
    }

    /**
     * Rebinds every row only when the flag flips, e.g. from false to true, so each row picks up
     * the new DayColor; setting the same value does nothing.
     */
    public void setCharging(boolean isCharging) {
        boolean changed = this.isCharging != isCharging;
        this.isCharging = isCharging;
        if (changed) {
            notifyDataSetChanged();
        }
    }
}
