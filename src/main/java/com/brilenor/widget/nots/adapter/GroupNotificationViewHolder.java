/*
 * Renders a grouped notification as a header with icon, app label, time and an optional subtitle,
 * plus a list of one-line TextViews built from the group's lines. Header colours come from the
 * styler, and a header tap flips the group's expanded flag and reports the new state through the
 * HolderListener. When the group is expanded, the line list is cleared and hidden. When it is
 * collapsed, the list is cleared and rebuilt on every bind, so a recycled holder keeps no lines
 * from an earlier group.
 */
package com.brilenor.widget.nots.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilenor.widget.R;
import com.brilenor.widget.Utils;
import com.brilenor.widget.nots.ExpandableNotificationGroup;
import com.brilenor.widget.nots.NotificationWrapper;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class GroupNotificationViewHolder extends BaseNotificationViewHolder {

    @BindView(R.id.group_icon)
    ImageView groupIcon;
    @BindView(R.id.group_app)
    TextView groupApp;
    @BindView(R.id.group_time)
    TextView groupTime;
    @BindView(R.id.group_title)
    TextView groupTitle;
    @BindView(R.id.header_divider1)
    View headerDivider1;
    @BindView(R.id.header_divider2)
    View headerDivider2;
    @BindView(R.id.header)
    View header;
    @BindView(R.id.group_toggle)
    ImageView toggle;
    @BindView(R.id.group_lines_holder)
    LinearLayout linearLayout;

    public GroupNotificationViewHolder(RecyclerView recyclerView, View itemView) {
        super(recyclerView, itemView);
        // ButterKnife fills the @BindView fields from itemView, and it must run before any bind
        // touches them.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final ExpandableNotificationGroup notification, final HolderListener holderListener) {
        // Calls the one-argument bind so that item is set; the two-argument super version is
        // skipped.
        super.bind(notification);
        // bind icon
        groupIcon.setImageDrawable(Utils.getRawNotificationIcon(itemView.getContext(), notification.getStatusBarNotification().getStatusBarNotification()));
        groupApp.setText(Utils.getAppLabel(itemView.getContext(), notification.getStatusBarNotification().getApplicationInfo(itemView.getContext())));
        groupTime.setText(Utils.formatNotificationTime(itemView.getContext(), notification.getStatusBarNotification().getNotification().when));
        styler.styleHeader(groupIcon, groupApp, groupTime, groupTitle, headerDivider1, headerDivider2);
        // The subtitle and the second divider are shown or hidden together, so a null or empty
        // subtitle leaves no stray divider.
        if (TextUtils.isEmpty(notification.getSubTitle())) {
            groupTitle.setVisibility(View.GONE);
            headerDivider2.setVisibility(View.GONE);
        } else {
            groupTitle.setVisibility(View.VISIBLE);
            headerDivider2.setVisibility(View.VISIBLE);
            groupTitle.setText(notification.getSubTitle());
        }

        if (notification.isExpanded()) {
            linearLayout.removeAllViews();
            linearLayout.setVisibility(View.GONE);
            toggle.setImageResource(R.drawable.ic_expand_less_white_18dp);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            toggle.setImageResource(R.drawable.ic_expand_more_white_18dp);
            CharSequence[] groupLines = notification.getGroupLines();
            // Without precomputed lines, one line is built per child notification from its title
            // and coloured over its whole length in the message colour. A group of three children
            // gives an array of three.
            if (groupLines == null) {
                List<NotificationWrapper> groupNotifications = notification.getGroupNotifications();
                groupLines = new CharSequence[groupNotifications.size()];
                int counter = 0;
                for (NotificationWrapper notificationWrapper : groupNotifications) {
                    SpannableString spannableString = Utils.spannable(notificationWrapper.getTitle());
                    styler.styleMessage(spannableString, null);
                    groupLines[counter] = spannableString;
                    counter++;
                }
            }
            linearLayout.removeAllViews();
            if (groupLines != null) {
                for (CharSequence groupLine : groupLines) {
                    // Null and blank entries are skipped, so there can be fewer TextViews than
                    // array entries.
                    if (groupLine == null || TextUtils.isEmpty(groupLine)) continue;
                    TextView textView = new TextView(itemView.getContext());
                    CalligraphyUtils.applyFontToTextView(itemView.getContext(), textView, itemView.getContext().getString(R.string.font_circular_book));
                    SpannableString spannableString = Utils.spannable(groupLine);
                    // Exactly two TextAppearanceSpans are read as sender, then message. For
                    // example, a line whose first span covers the name and whose second covers the
                    // text gets a bold sender colour on the first range and the message colour on
                    // the second. Any other count leaves the spans as they are.
                    TextAppearanceSpan[] spans = spannableString.getSpans(0, groupLine.length(), TextAppearanceSpan.class);
                    if (spans != null && spans.length == 2) {
                        styler.styleSender(spannableString, spans[0]);
                        styler.styleMessage(spannableString, spans[1]);
                    }
                    textView.setText(spannableString);
                    // Each line is limited to one line and ellipsized at the end. The view's text
                    // colour is the message colour, which colour spans in the text override.
                    textView.setLines(1);
                    textView.setHorizontallyScrolling(false);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setTextColor(styler.messageColor());
                    linearLayout.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }

        }

        // The listener is reassigned on every bind, so the captured notification and
        // holderListener match the current item. toggleExpand runs before the check, so isExpanded
        // reports the new state.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.toggleExpand();
                if (notification.isExpanded())
                    holderListener.onExpandGroup(notification);
                else
                    holderListener.onCollapseGroup(notification);
            }
        });
    }
}
