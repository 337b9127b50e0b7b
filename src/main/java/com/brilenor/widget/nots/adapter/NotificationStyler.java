/*
 * Applies colours to notification text spans and header views, with each colour chosen by a
 * charging flag. Every lookup reads isCharging at call time, so setCharging must be called before
 * styling for the mode to take effect. Text styling replaces a TextAppearanceSpan with colour
 * spans over the same range, and sender ranges are also made bold.
 */
package com.brilenor.widget.nots.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilenor.widget.R;

public class NotificationStyler {

    private final Context context;
    private boolean isCharging;

    public NotificationStyler(Context context) {
        this.context = context;
    }

    /**
     * Both setSpan calls read the span's start and end before removeSpan, because a removed span
     * no longer reports its range. With INCLUSIVE_EXCLUSIVE, text inserted at the start of the
     * range takes the style and text inserted at the end does not.
     */
    public void styleSender(SpannableString spannableString, TextAppearanceSpan span) {
        spannableString.setSpan(new ForegroundColorSpan(senderColor()), spannableString.getSpanStart(span), spannableString.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), spannableString.getSpanStart(span), spannableString.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.removeSpan(span);
    }

    public int senderColor() {
        return isCharging ? context.getResources().getColor(R.color.nots_messaging_sender_charging) : context.getResources().getColor(R.color.nots_messaging_sender);
    }

    public void setCharging(boolean isCharging) {
        this.isCharging = isCharging;
    }

    /**
     * With a null span the whole string is coloured; for example, a 12-character title gets one
     * span from 0 to 12. An empty string is left untouched because it has no range to cover. With
     * a span, only that span's range is recoloured, and the span is then removed.
     */
    public void styleMessage(SpannableString spannableString, TextAppearanceSpan span) {
        if (span == null) {
            if (spannableString.length() > 0)
                spannableString.setSpan(new ForegroundColorSpan(messageColor()), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(messageColor()), spannableString.getSpanStart(span), spannableString.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.removeSpan(span);
        }
    }

    public int messageColor() {
        return isCharging ? context.getResources().getColor(R.color.nots_messaging_text_charging) : context.getResources().getColor(R.color.nots_messaging_text);
    }

    /**
     * Title, app label and time share one header colour, and both dividers share one circle
     * drawable, each picked by the charging flag.
     */
    public void styleHeader(ImageView groupIcon, TextView groupApp, TextView groupTime, TextView groupTitle, View headerDivider1, View headerDivider2) {
        if (isCharging) {
            groupApp.setTextColor(context.getResources().getColor(R.color.nots_header_app_color_charging));
            groupTitle.setTextColor(context.getResources().getColor(R.color.nots_header_app_color_charging));
            groupTime.setTextColor(context.getResources().getColor(R.color.nots_header_app_color_charging));
            headerDivider1.setBackgroundResource(R.drawable.nots_divider_circle_charging);
            headerDivider2.setBackgroundResource(R.drawable.nots_divider_circle_charging);
        } else {
            groupApp.setTextColor(context.getResources().getColor(R.color.nots_header_app_color));
            groupTitle.setTextColor(context.getResources().getColor(R.color.nots_header_app_color));
            groupTime.setTextColor(context.getResources().getColor(R.color.nots_header_app_color));
            headerDivider1.setBackgroundResource(R.drawable.nots_divider_circle);
            headerDivider2.setBackgroundResource(R.drawable.nots_divider_circle);
        }
    }
}
