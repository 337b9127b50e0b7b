/*
 * Binds the lock screen activity's view fields and two click handlers by looking each id up under
 * a root view, and undoes this in unbind. Construction walks the fields in turn: required lookups
 * fail if the id is absent, while optional lookups and plain findViewById leave null, so layouts
 * lacking a view still bind. The binder keeps the activity and the two clickable views so unbind
 * can null the fields and detach those listeners. unbind may run once per binder.
 */
package com.brilenor.widget.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brilenor.widget.R;
import com.brilenor.widget.views.LockCirclesBg;
import com.brilenor.widget.views.SlideControlView;
import com.tunebrains.vectorclocklib.BitmapDigitalClock;

public class LockActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared, which the check in unbind
   * relies on.
   */
  private LockActivity target;

  /**
   * Kept only to remove its click listener in unbind; stays null if the layout has no
   * more_events_holder view.
   */
  private View viewMoreEventsHolder;

  /**
   * Same role for the notification holder view and its listener.
   */
  private View viewNotificationHolder;

  @UiThread
  public LockActivity_ViewBinding(LockActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up across the whole
    // activity window; the layout must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockActivity_ViewBinding(final LockActivity target, View source) {
    this.target = target;

    View view;
    // Optional lookups return null when the id is missing. Required ones, like digitalClock below,
    // throw instead, naming the field in the message.
    target.root = Utils.findOptionalViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.digitalClock = Utils.findRequiredViewAsType(source, R.id.digital_clock, "field 'digitalClock'", BitmapDigitalClock.class);
    target.digitalClockHolder = Utils.findRequiredView(source, R.id.digital_clock_holder, "field 'digitalClockHolder'");
    target.calendarView = Utils.findOptionalViewAsType(source, R.id.calendar_view, "field 'calendarView'", TextView.class);
    target.weatherText = Utils.findOptionalViewAsType(source, R.id.weather_text, "field 'weatherText'", TextView.class);
    target.weatherIcon = Utils.findOptionalViewAsType(source, R.id.weather_icon, "field 'weatherIcon'", ImageView.class);
    // Plain lookup with no type check; assigns null when swipe_text is absent.
    target.slideText = source.findViewById(R.id.swipe_text);
    target.alarmTitle = Utils.findOptionalViewAsType(source, R.id.alarm_title, "field 'alarmTitle'", TextView.class);
    target.slideControl = Utils.findOptionalViewAsType(source, R.id.slide_control, "field 'slideControl'", SlideControlView.class);
    target.lockBgOverlay = Utils.findRequiredViewAsType(source, R.id.lock_bg_overlay, "field 'lockBgOverlay'", ImageView.class);
    target.lockBgOverlay2 = Utils.findRequiredViewAsType(source, R.id.lock_bg_overlay2, "field 'lockBgOverlay2'", ImageView.class);
    target.weatherCity = Utils.findOptionalViewAsType(source, R.id.weather_city, "field 'weatherCity'", TextView.class);
    target.weatherLayout = source.findViewById(R.id.weather_layout);
    target.landscapeAlarmHolder = source.findViewById(R.id.landscape_alarm_holder);
    target.moreEvents = Utils.findOptionalViewAsType(source, R.id.more_events, "field 'moreEvents'", TextView.class);
    // The holder is stored on the activity whether or not it exists, but it gets a click handler
    // only when the view is present.
    view = source.findViewById(R.id.more_events_holder);
    target.moreEventsHolder = view;
    if (view != null) {
      viewMoreEventsHolder = view;
      // The debouncing listener drops rapid repeat clicks, so a double tap triggers
      // onMoreEventsClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMoreEventsClick();
        }
      });
    }
    view = source.findViewById(R.id.notification_holder);
    // The raw view is cast to FrameLayout for the field, while the listener below is attached to
    // the uncast reference.
    target.notificationHolder = Utils.castView(view, R.id.notification_holder, "field 'notificationHolder'", FrameLayout.class);
    if (view != null) {
      viewNotificationHolder = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNotificationHolderClick();
        }
      });
    }
    target.lockCirclesBg = Utils.findRequiredViewAsType(source, R.id.lock_circles, "field 'lockCirclesBg'", LockCirclesBg.class);
    target.eventsScroller = Utils.findOptionalViewAsType(source, R.id.events_scroller, "field 'eventsScroller'", RecyclerView.class);
    target.notificationsWrapper = source.findViewById(R.id.notifications_wrapper);
    target.eventsScrollerHolder = source.findViewById(R.id.events_scroller_holder);
    target.debugLog = Utils.findOptionalViewAsType(source, R.id.debug_log, "field 'debugLog'", TextView.class);
    target.addMinute = Utils.findOptionalViewAsType(source, R.id.add_minute, "field 'addMinute'", Button.class);
    target.changeCharge = Utils.findOptionalViewAsType(source, R.id.change_charger, "field 'changeCharge'", Button.class);
    target.listHolder = Utils.findOptionalViewAsType(source, R.id.list_holder, "field 'listHolder'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target before anything else makes a second unbind throw instead of silently
    // repeating.
    LockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the views, so they are not reached
    // through it after unbind.
    target.root = null;
    target.digitalClock = null;
    target.digitalClockHolder = null;
    target.calendarView = null;
    target.weatherText = null;
    target.weatherIcon = null;
    target.slideText = null;
    target.alarmTitle = null;
    target.slideControl = null;
    target.lockBgOverlay = null;
    target.lockBgOverlay2 = null;
    target.weatherCity = null;
    target.weatherLayout = null;
    target.landscapeAlarmHolder = null;
    target.moreEvents = null;
    target.moreEventsHolder = null;
    target.notificationHolder = null;
    target.lockCirclesBg = null;
    target.eventsScroller = null;
    target.notificationsWrapper = null;
    target.eventsScrollerHolder = null;
    target.debugLog = null;
    target.addMinute = null;
    target.changeCharge = null;
    target.listHolder = null;

    // Detaching the listeners removes the anonymous handlers, which capture the activity, from the
    // views.
    if (viewMoreEventsHolder != null) {
      viewMoreEventsHolder.setOnClickListener(null);
      viewMoreEventsHolder = null;
    }
    if (viewNotificationHolder != null) {
      viewNotificationHolder.setOnClickListener(null);
      viewNotificationHolder = null;
    }
  }
}
