/*
 * Fills one calendar-event row: title, time range or all-day label, a background tinted by the day
 * color, and an event image loaded through Picasso, grayscaled and cropped to a size set by
 * whether the row is first. The five-argument bind runs the superclass bind, then the event bind,
 * then sets a click that opens the event's edit screen.
 */
package com.brilenor.widget.ui.events;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilenor.widget.DayColor;
import com.brilenor.widget.GoodDayHelper;
import com.brilenor.widget.R;
import com.brilenor.widget.WidgetApp;
import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.nots.adapter.BaseNotificationViewHolder;
import com.brilenor.widget.views.GrayscaleTransformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventViewHolder extends CombinedViewHolder {
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.icon)
    ImageView image;

    @BindView(R.id.time)
    TextView time;

    @Nullable
    @BindView(R.id.overlay)
    View overlay;

    public EventViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final CombinedItem item, DayColor dayColor, int itemWidth, final int position, BaseNotificationViewHolder.HolderListener holderListener) {
        super.bind(item, dayColor, itemWidth, position, holderListener);
        bind(item.getEventInfo(), dayColor, itemWidth, position);
        // Re-set on each bind so a recycled holder opens the event it now shows, not an earlier
        // one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null intent makes the tap do nothing; any Throwable from building or
                    // starting it is swallowed.
                    Intent intent = GoodDayHelper.editEvent(itemView.getContext(), item.getEventInfo().getID());
                    if (intent != null) itemView.getContext().startActivity(intent);
                } catch (Throwable e) { }
            }
        });
    }

    public void bind(CalendarHelper.EventInfo eventInfo, DayColor dayColor, int itemWidth, int position) {
        title.setText(eventInfo.getTitle());
        int imageHeight;

        // Row 0 gets the larger first-event height and loses three margins of width, other rows
        // two; width 1080 with a 16 px margin leaves 1032 for row 0.
        if (position == 0) {
            imageHeight = itemView.getResources().getDimensionPixelOffset(R.dimen.event_first_max_height);
            itemWidth = itemWidth - itemView.getResources().getDimensionPixelSize(R.dimen.event_first_margin) * 3;
        } else {
            imageHeight = itemView.getResources().getDimensionPixelOffset(R.dimen.event_not_first_max_height);
            itemWidth = itemWidth - itemView.getResources().getDimensionPixelSize(R.dimen.event_not_first_margin) * 2;
        }

        if (eventInfo.isAllDay()) {
            time.setText(R.string.all_day);
        } else {
            // Begin and end are epoch milliseconds, shown in the default locale's short time
            // style.
            DateFormat format = SimpleDateFormat.getTimeInstance(
                    SimpleDateFormat.SHORT,
                    Locale.getDefault()
            );

            time.setText(String.format(
                    "%s - %s",
                    format.format(new Date(eventInfo.getBeginTime())),
                    format.format(new Date(eventInfo.getEndTime()))
            ));
        }

        // mutate keeps the color filter off other users of the same drawable resource; MULTIPLY
        // darkens the shadow toward the day's multiply color.
        Drawable shadowDrawable = itemView.getResources().getDrawable(R.drawable.ic_event_shadow).mutate().getCurrent();
        shadowDrawable.setColorFilter(dayColor.getMutplyColor(), PorterDuff.Mode.MULTIPLY);
        itemView.setBackgroundDrawable(shadowDrawable);

        if (image != null) {
            if(dayColor == DayColor.CHARG) {
                overlay.setVisibility(View.VISIBLE);
                Drawable gradientDrawable = itemView.getResources().getDrawable(R.drawable.event_rounded_bg).mutate().getCurrent();
                gradientDrawable.setColorFilter(dayColor.getColor(), PorterDuff.Mode.SRC_IN);
                image.clearColorFilter();
                overlay.setBackgroundDrawable(gradientDrawable);
            } else {
                overlay.setVisibility(View.GONE);
                // OR-ing with 0xff000000 forces full alpha, so a color 0x336699 shows as opaque
                // 0xff336699 until the image loads; the filter set next stays on the ImageView and
                // tints the loaded image too.
                image.setImageDrawable(new ColorDrawable(0xff000000 | dayColor.getColor()));
                image.setColorFilter(dayColor == DayColor.THU ? dayColor.getMutplyColor() : dayColor.getColor(), PorterDuff.Mode.MULTIPLY);
            }

            // stableKey caches by the event key rather than the URI; Picasso's centerCrop needs
            // the resize, whose sizes were picked by position above.
            Uri uri = eventInfo.getImageUri(itemView.getContext());
            WidgetApp.getPicasso().load(uri).placeholder(dayColor.getListShape()).stableKey(eventInfo.getKey()).transform(new GrayscaleTransformation(WidgetApp.getPicasso()))
                    .resize(itemWidth, imageHeight).centerCrop().into(image);
        }
    }
}
