/*
 * Binds a big-text notification group into a RecyclerView row: a header with app icon, app label,
 * time and group title, then a title and a message that is either one ellipsized line or up to ten
 * lines. bind lets the base class bind first and applies the shared styler to the header. It then
 * decides which header parts show from the group-child state, and fills title and message
 * according to the group's expanded flag. A click on the header flips that flag and reports the
 * new state to the holder listener.
 */
package com.brilenor.widget.nots.adapter.styles;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilenor.widget.R;
import com.brilenor.widget.Utils;
import com.brilenor.widget.nots.ExpandableNotificationGroup;
import com.brilenor.widget.nots.adapter.BaseNotificationViewHolder;

public class BigTextNotificationViewHolder extends BaseNotificationViewHolder {

    @BindView(R.id.group_icon)
    ImageView groupIcon;
    @BindView(R.id.group_app)
    TextView groupApp;
    @BindView(R.id.group_title)
    TextView groupTitle;
    @BindView(R.id.group_time)
    TextView groupTime;
    @BindView(R.id.group_toggle)
    ImageView groupToggle;
    @BindView(R.id.header)
    View header;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.sub_title)
    TextView subTitle;
    @BindView(R.id.header_divider1)
    View headerDivider1;
    @BindView(R.id.header_divider2)
    View headerDivider2;


    public BigTextNotificationViewHolder(RecyclerView listView, View view) {
        super(listView, view);
        // Fills the @BindView fields from the row view, and every later bind call reads them.
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(final ExpandableNotificationGroup notification) {
        super.bind(notification);

        groupTime.setText(Utils.formatNotificationTime(itemView.getContext(), notification.getStatusBarNotification().getNotification().when));

        styler.styleHeader(groupIcon, groupApp, groupTime, groupTitle, headerDivider1, headerDivider2);

        // With a single child, the header's group title uses the notification's subtitle instead
        // of the summary text.
        boolean oneChild = notification.getNotificationGroup().isOneChildInGroup();

        // A row counts as a group child only when its notification is a group child and the group
        // holds more than one child, so a lone child keeps the full header.
        boolean groupChild = false;
        if (notification.getStatusBarNotification().isGroupChild()) {
            groupChild = !notification.getNotificationGroup().isOneChildInGroup();
        }



        // Holders are recycled, so both branches set every header visibility explicitly instead of
        // relying on the layout's defaults.
        if (groupChild) {
            groupIcon.setVisibility(View.GONE);
            headerDivider1.setVisibility(View.GONE);
            groupApp.setVisibility(View.GONE);
            headerDivider2.setVisibility(View.GONE);
            groupTitle.setVisibility(View.GONE);
        } else {
            groupIcon.setImageDrawable(Utils.getRawNotificationIcon(itemView.getContext(), notification.getStatusBarNotification().getStatusBarNotification()));
            groupApp.setText(Utils.getAppLabel(itemView.getContext(), notification.getStatusBarNotification().getApplicationInfo(itemView.getContext())));

            groupIcon.setVisibility(View.VISIBLE);
            headerDivider1.setVisibility(View.VISIBLE);
            groupApp.setVisibility(View.VISIBLE);
            headerDivider2.setVisibility(View.VISIBLE);
            groupTitle.setVisibility(View.VISIBLE);

            CharSequence subTitleText = notification.getSummaryText();

            if (oneChild) {
                subTitleText = notification.getSubTitle();
            }

            // An empty or null text hides the group title together with the divider before it.
            if (TextUtils.isEmpty(subTitleText)) {
                groupTitle.setVisibility(View.GONE);
                headerDivider2.setVisibility(View.GONE);
            } else {
                groupTitle.setText(subTitleText);
            }
        }


        subTitle.setVisibility(View.VISIBLE);
        // Expanded rows allow up to ten message lines with no ellipsis, and collapsed rows force
        // one line cut at the end. Both branches set the same color, so a color left by an earlier
        // bind of this holder is replaced.
        if (notification.isExpanded()) {
            subTitle.setMaxLines(10);
            subTitle.setHorizontallyScrolling(false);
            subTitle.setEllipsize(null);
            // Utils.stringOr chooses between the big title and the plain title, and both title and
            // message pass through spanSequence so their embedded text appearances go to the
            // styler.
            title.setText(spanSequence(Utils.stringOr(notification.getBigTitle(), notification.getTitle())));
            subTitle.setText(spanSequence(notification.getBigText()));
            subTitle.setTextColor(styler.messageColor());
            groupToggle.setImageResource(R.drawable.ic_expand_less_white_18dp);
        } else {
            title.setText(spanSequence(notification.getTitle()));

            subTitle.setLines(1);
            subTitle.setHorizontallyScrolling(false);
            subTitle.setEllipsize(TextUtils.TruncateAt.END);
            subTitle.setText(spanSequence(notification.getText()));
            subTitle.setTextColor(styler.messageColor());
            groupToggle.setImageResource(R.drawable.ic_expand_more_white_18dp);
        }

        // The listener is replaced on each bind and captures this call's notification, so a
        // recycled holder never toggles a group it no longer shows.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.toggleExpand();
                if (notification.isExpanded()) {
                    holderListener.onExpandGroup(notification);
                } else {
                    holderListener.onCollapseGroup(notification);
                }
            }
        });

    }

    /**
     * Returns null unchanged. Otherwise it turns the text into a SpannableString through
     * Utils.spannable and hands each TextAppearanceSpan found across its whole length to
     * styler.styleMessage along with the string. Text without such spans reaches the caller with
     * no span passed to the styler.
     */
    private CharSequence spanSequence(CharSequence in) {
        if (in != null) {
            SpannableString spanned = Utils.spannable(in);
            TextAppearanceSpan[] spans = spanned.getSpans(0, spanned.length(), TextAppearanceSpan.class);
            if (spans != null) {
                for (TextAppearanceSpan span : spans) {
                    styler.styleMessage(spanned, span);
                }
            }
            in = spanned;
        }
        return in;
    }


}
