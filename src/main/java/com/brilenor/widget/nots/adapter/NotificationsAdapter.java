/*
 * Feeds ExpandableNotificationGroup items into a RecyclerView and picks a holder class and layout
 * from each item's type. The adapter holds the list passed to the constructor, and update and
 * remove change it in place, so the caller and the adapter share it. Binding hands each holder its
 * group and the shared HolderListener. It then sets a row click that forwards the wrapped
 * notification to the optional AdapterListener.
 */
package com.brilenor.widget.nots.adapter;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilenor.widget.R;
import com.brilenor.widget.nots.ExpandableNotificationGroup;
import com.brilenor.widget.nots.NotificationWrapper;
import com.brilenor.widget.nots.adapter.styles.BigTextNotificationViewHolder;
import com.brilenor.widget.nots.adapter.styles.InboxNotificationViewHolder;
import com.brilenor.widget.nots.adapter.styles.MessagingNotificationViewHolder;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<BaseNotificationViewHolder> {

    private final List<ExpandableNotificationGroup> statusBarNotifications;
    private final Context context;
    private final RecyclerView recyclerView;
    private final BaseNotificationViewHolder.HolderListener holderListener;
    private LayoutInflater layoutInflater;
    AdapterListener adapterListener;

    public NotificationsAdapter(Context context, RecyclerView recyclerView,
                                List<ExpandableNotificationGroup> items,
                                BaseNotificationViewHolder.HolderListener holderListener) {
        // Only the application context is kept; the inflater stored below is built from the
        // context as it was passed in.
        this.context = context.getApplicationContext();
        layoutInflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.statusBarNotifications = items;
        this.holderListener = holderListener;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged. They hold only while
        // each item's getUniqId is unique and does not change for that item.
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return statusBarNotifications.get(position).getUniqId();
    }

    @Override
    public BaseNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseNotificationViewHolder holder;
        // Any other value falls back to simple.
        switch (viewType) {
            case ExpandableNotificationGroup.TYPE_GROUP:
                holder = new GroupNotificationViewHolder(recyclerView,
                        layoutInflater.inflate(R.layout.lock_notification_adapter_item_group, parent, false));
                break;
            // The single and fallback cases inflate with an inflater made from the application
            // context rather than with layoutInflater.
            case ExpandableNotificationGroup.TYPE_SINGLE:
                holder = new SimpleNotificationViewHolder(recyclerView,
                        LayoutInflater.from(context).inflate(R.layout.lock_notification_adapter_item, parent, false));
                break;
            case ExpandableNotificationGroup.TYPE_BIG_TEXT:
                holder = new BigTextNotificationViewHolder(recyclerView,
                        layoutInflater.inflate(R.layout.lock_notification_adapter_item_big_text, parent, false));
                break;
            case ExpandableNotificationGroup.TYPE_INBOX:
                holder = new InboxNotificationViewHolder(recyclerView,
                        layoutInflater.inflate(R.layout.lock_notification_adapter_item_inbox, parent, false));
                break;
            case ExpandableNotificationGroup.TYPE_MESSAGING:
                holder = new MessagingNotificationViewHolder(recyclerView,
                        layoutInflater.inflate(R.layout.lock_notification_adapter_item_messaging, parent, false));
                break;
            default:
                holder = new SimpleNotificationViewHolder(recyclerView,
                        LayoutInflater.from(context).inflate(R.layout.lock_notification_adapter_item, parent, false));
                break;

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return statusBarNotifications.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(BaseNotificationViewHolder holder, int position) {
        final ExpandableNotificationGroup group = statusBarNotifications.get(position);
        // bind runs first and the row click is set afterwards, so this listener replaces any
        // itemView listener the holder set during bind, such as SimpleNotificationViewHolder's.
        holder.bind(group, holderListener);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps do nothing until setAdapterListener has been called.
                if (adapterListener != null) {
                    adapterListener.openNotification(group.getStatusBarNotification());
                }
            }
        });
    }

    @Override
    public synchronized int getItemCount() {
        return statusBarNotifications.size();
    }

    /**
     * update and getItemCount both lock the adapter instance. The held list is cleared before
     * copying, so passing that same list object as notifs would leave it empty.
     */
    public synchronized void update(List<ExpandableNotificationGroup> notifs) {
        statusBarNotifications.clear();
        statusBarNotifications.addAll(notifs);
        notifyDataSetChanged();
    }

    public void add(StatusBarNotification sbn) {

    }

    public void remove(ExpandableNotificationGroup sbnItem) {
        // Removes the first element equal to sbnItem. No notify call is made, so the RecyclerView
        // sees the change only once the caller notifies the adapter.
        statusBarNotifications.remove(sbnItem);
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public interface AdapterListener {
        void openNotification(NotificationWrapper statusBarNotification);
    }
}
