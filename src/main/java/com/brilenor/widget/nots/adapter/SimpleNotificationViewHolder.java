/*
 * Renders a single notification as an icon, a title and an optional subtitle, and opens the
 * notification when the row is tapped.
 */
package com.brilenor.widget.nots.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilenor.widget.R;
import com.brilenor.widget.Utils;
import com.brilenor.widget.nots.ExpandableNotificationGroup;

public class SimpleNotificationViewHolder extends BaseNotificationViewHolder {
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.sub_title)
    TextView subTitle;

    public SimpleNotificationViewHolder(RecyclerView recyclerView, View itemView) {
        super(recyclerView, itemView);
        // ButterKnife must fill the @BindView fields before bind uses them.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Overrides the one-argument bind, which the inherited two-argument bind reaches, so the
     * adapter's call ends here after item is stored.
     */
    @Override
    public void bind(final ExpandableNotificationGroup statusBarNotification) {
        super.bind(statusBarNotification);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openNotification(v.getContext(), statusBarNotification.getStatusBarNotification().getStatusBarNotification());
            }
        });
        icon.setImageBitmap(Utils.getNotificationIcon(itemView.getContext(), statusBarNotification.getStatusBarNotification().getStatusBarNotification()));
        this.title.setText(statusBarNotification.getTitle());
        CharSequence subText = statusBarNotification.getText();
        subTitle.setText(subText);
        // The subtitle view is hidden for null or empty text, so no blank line appears under the
        // title.
        subTitle.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);

    }
}
