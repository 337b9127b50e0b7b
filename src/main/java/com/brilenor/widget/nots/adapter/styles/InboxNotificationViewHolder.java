/*
 * Binds an inbox-style notification group into a RecyclerView row. The header shows app icon,
 * label, time and group title unless the notification is a group child. Below it, the collapsed
 * row shows the title and one styled text line, while the expanded row swaps that line for a list
 * of one-line rows, one per group line, built fresh on each bind. Header clicks toggle the group's
 * expanded flag and tell the holder listener which way it went, so the expansion state lives in
 * the notification object rather than in the holder.
 */
package com.brilenor.widget.nots.adapter.styles;

import android.graphics.Color;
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
import com.brilenor.widget.nots.adapter.BaseNotificationViewHolder;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class InboxNotificationViewHolder extends BaseNotificationViewHolder {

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
    @BindView(R.id.group_lines_holder)
    LinearLayout linearLayout;
    @BindView(R.id.header_divider1)
    View headerDivider1;

    @BindView(R.id.header_divider2)
    View headerDivider2;

    public InboxNotificationViewHolder(RecyclerView listView, View view) {
        super(listView, view);
        // Fills the @BindView fields, and bind reads every one of them.
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(final ExpandableNotificationGroup notification) {
        super.bind(notification);

        // The time shows for a group child too, so a recycled holder never keeps the last one's.
        groupTime.setText(Utils.formatNotificationTime(itemView.getContext(), notification.getStatusBarNotification().getNotification().when));

        // Styling runs before the visibility changes, so header parts hidden now are still styled
        // for when a recycled holder shows them again.
        styler.styleHeader(groupIcon, groupApp, groupTime, groupTitle, headerDivider1, headerDivider2);


        // Any group child hides the app part of the header, however many children the group has.
        if (notification.getStatusBarNotification().isGroupChild()) {
            groupIcon.setVisibility(View.GONE);
            headerDivider1.setVisibility(View.GONE);
            groupApp.setVisibility(View.GONE);
            headerDivider2.setVisibility(View.GONE);
            groupTitle.setVisibility(View.GONE);
        } else {

            groupIcon.setVisibility(View.VISIBLE);
            headerDivider1.setVisibility(View.VISIBLE);
            groupApp.setVisibility(View.VISIBLE);
            headerDivider2.setVisibility(View.VISIBLE);
            groupTitle.setVisibility(View.VISIBLE);

            // An empty subtitle hides the group title and the divider before it, so no stray
            // separator is left at the end of the header.
            if (TextUtils.isEmpty(notification.getSubTitle())) {
                groupTitle.setVisibility(View.GONE);
                headerDivider2.setVisibility(View.GONE);
            } else {
                groupTitle.setText(notification.getSubTitle());
            }
            groupIcon.setImageDrawable(Utils.getRawNotificationIcon(itemView.getContext(), notification.getStatusBarNotification().getStatusBarNotification()));
            groupTitle.setText(notification.getSubTitle());
            groupApp.setText(Utils.getAppLabel(itemView.getContext(), notification.getStatusBarNotification().getApplicationInfo(itemView.getContext())));
        }


        if (notification.isExpanded()) {
            title.setText(Utils.stringOr(notification.getBigTitle(), notification.getTitle()));
            CharSequence[] lines = notification.getGroupLines();
            // Clearing first keeps rows from piling up when the same holder is rebound: with three
            // group lines the layout ends with exactly three TextViews.
            linearLayout.removeAllViews();

            for (CharSequence line : lines) {
                // Each row is a new TextView with the book font applied through Calligraphy, white
                // text and a single line ellipsized at the end.
                TextView textView = new TextView(itemView.getContext());
                CalligraphyUtils.applyFontToTextView(itemView.getContext(), textView, itemView.getContext().getString(R.string.font_circular_book));
                // toString turns the line into a plain String, so any spans the line carried are
                // not shown.
                textView.setText(line.toString());
                textView.setLines(1);
                textView.setTextColor(Color.WHITE);
                textView.setHorizontallyScrolling(false);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                linearLayout.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }


            // The line rows replace the single text line while expanded, so the subtitle is hidden
            // and the lines layout is shown.
            subTitle.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            groupToggle.setImageResource(R.drawable.ic_expand_less_white_18dp);
        } else {
            title.setText(notification.getTitle());
            subTitle.setVisibility(View.VISIBLE);
            // Every TextAppearanceSpan in the text is handed to styler.styleMessage before
            // display, as spanSequence does in the big-text holder.
            SpannableString text = Utils.spannable(notification.getText());
            TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
            for (TextAppearanceSpan span : spans) {
                styler.styleMessage(text, span);

            }
            subTitle.setText(text);
            groupToggle.setImageResource(R.drawable.ic_expand_more_white_18dp);

            // The collapsed state drops the line rows and hides their layout, so only the title
            // and subtitle remain.
            linearLayout.removeAllViews();
            linearLayout.setVisibility(View.GONE);

        }

        // Replaced on every bind so it always acts on the notification this row now shows.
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
}
