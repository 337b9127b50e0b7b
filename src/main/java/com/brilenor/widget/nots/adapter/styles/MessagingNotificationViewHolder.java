/*
 * Binds a messaging-style notification group into a RecyclerView row: a header with app icon,
 * label, time and conversation subtitle, a title, and a layout of message rows, each a bold
 * colored sender followed by colored message text. Messages come from the notification as Bundles
 * read through the "sender" and "text" keys. The expanded state shows every message in order with
 * no line limit, and the collapsed state shows only the newest two, each on one ellipsized line.
 * The row list is rebuilt on each bind, and header clicks flip the group's expanded flag and
 * report it to the holder listener.
 */
package com.brilenor.widget.nots.adapter.styles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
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

public class MessagingNotificationViewHolder extends BaseNotificationViewHolder {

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
    @BindView(R.id.group_lines_holder)
    LinearLayout linearLayout;
    @BindView(R.id.header_divider1)
    View headerDivider1;

    @BindView(R.id.header_divider2)
    View headerDivider2;


    public MessagingNotificationViewHolder(RecyclerView listView, View view) {
        super(listView, view);
        // Fills the @BindView fields that bind uses.
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(final ExpandableNotificationGroup notification) {
        super.bind(notification);

        styler.styleHeader(groupIcon, groupApp, groupTime, groupTitle, headerDivider1, headerDivider2);

        // Unlike the big-text and inbox holders, this header always shows icon and app label, with
        // no group-child check.
        groupIcon.setImageDrawable(Utils.getRawNotificationIcon(itemView.getContext(), notification.getStatusBarNotification().getStatusBarNotification()));
        groupTitle.setText(notification.getSubTitle());
        groupApp.setText(Utils.getAppLabel(itemView.getContext(), notification.getStatusBarNotification().getApplicationInfo(itemView.getContext())));
        groupTime.setText(Utils.formatNotificationTime(itemView.getContext(), notification.getStatusBarNotification().getNotification().when));


        // Only the group title and the first divider depend on the subtitle, and header_divider2's
        // visibility is not changed here.
        if (TextUtils.isEmpty(notification.getSubTitle())) {
            groupTitle.setVisibility(View.GONE);
            headerDivider1.setVisibility(View.GONE);
        } else {
            groupTitle.setVisibility(View.VISIBLE);
            headerDivider1.setVisibility(View.VISIBLE);
        }


        if (notification.isExpanded()) {
            // Utils.stringOr chooses between the title and the conversation title.
            title.setText(Utils.stringOr(notification.getTitle(), notification.getConversationTitle()));
            Parcelable[] lines = notification.getMessages();
            // Clearing first keeps rows from a previous bind of this recycled holder from staying
            // in the list.
            linearLayout.removeAllViews();

            for (Parcelable line : lines) {
                // Each entry is cast straight to Bundle, so the messages array must hold only
                // Bundles.
                Bundle message = (Bundle) line;

                TextView textView = new TextView(itemView.getContext());
                CalligraphyUtils.applyFontToTextView(itemView.getContext(), textView, itemView.getContext().getString(R.string.font_circular_book));


                String sender = message.getString("sender");
                // A missing or empty sender is shown as "Me".
                if (TextUtils.isEmpty(sender)) {
                    sender = "Me";
                }

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString spannableString = Utils.spannable(sender);
                // The sender gets the sender color and bold across its full length. With
                // INCLUSIVE_EXCLUSIVE, text inserted at the start of the span takes the style and
                // text inserted at the end does not.
                spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.nots_messaging_sender_charging)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // The sender prefix and its trailing space appear only when the conversation has
                // more than one message, so a single message shows its text alone.
                if (lines.length > 1) {
                    spannableStringBuilder.append(spannableString);
                    spannableStringBuilder.append(" ");
                }


                SpannableString spMessage = Utils.spannable(message.getString("text"));
                // An empty or null message text gets no color span.
                if (!TextUtils.isEmpty(spMessage)) {
                    spMessage.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.nots_messaging_text)), 0, spMessage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                spannableStringBuilder.append(spMessage);
                textView.setText(spannableStringBuilder);


                // Expanded rows set no line count, unlike collapsed ones, so a long message is not
                // cut to a single line.
                textView.setTextColor(Color.WHITE);
                textView.setHorizontallyScrolling(false);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                linearLayout.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }


            groupToggle.setImageResource(R.drawable.ic_expand_less_white_18dp);
        } else {
            title.setText(notification.getTitle());
            groupToggle.setImageResource(R.drawable.ic_expand_more_white_18dp);

            Parcelable[] lines = notification.getMessages();
            linearLayout.removeAllViews();


            // Show only the latest messages, inserted at the top so they stay in chronological order
            int maxLines = 2;
            int added = 0;
            // Walks from the newest message backward. With five messages, index 4 is inserted
            // first, then index 3 at position 0 above it, and the loop stops once two are added,
            // leaving 3 then 4 from top to bottom. With fewer than two messages all of them show,
            // and with none the layout stays empty but visible.
            for (int i = lines.length - 1; i >= 0; i--) {

                if (added >= maxLines) {
                    break;
                }

                Bundle message = (Bundle) lines[i];

                TextView textView = new TextView(itemView.getContext());
                CalligraphyUtils.applyFontToTextView(itemView.getContext(), textView, itemView.getContext().getString(R.string.font_circular_book));


                String sender = message.getString("sender");
                if (TextUtils.isEmpty(sender)) {
                    sender = "Me";
                }

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(sender);
                spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.nots_messaging_sender_charging)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // The prefix test uses the total message count, not the number shown, so a
                // five-message conversation still labels both visible rows with their senders.
                if (lines.length > 1) {
                    spannableStringBuilder.append(spannableString);
                    spannableStringBuilder.append(" ");
                }

                SpannableString spMessage = Utils.spannable(message.getString("text"));
                if (!TextUtils.isEmpty(spMessage)) {
                    spMessage.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.nots_messaging_text)), 0, spMessage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                spannableStringBuilder.append(spMessage);

                textView.setText(spannableStringBuilder);



                textView.setLines(1);
                textView.setTextColor(Color.WHITE);
                textView.setHorizontallyScrolling(false);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                // Index 0 puts each older message above the ones already added.
                linearLayout.addView(textView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                added++;
            }


            // The lines layout is visible in both states, and only its rows differ.
            linearLayout.setVisibility(View.VISIBLE);
        }

        // Replaced on each bind so the click always toggles the notification currently shown.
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
