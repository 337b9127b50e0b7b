/*
 * Connects MainActivity.GravityFragment's view fields to the views inside its inflated layout and
 * clears them again on unbind. The constructor looks up each view by id in source and casts it.
 * ButterKnife's Utils throws an exception naming the field when a required view is missing or has
 * a different type. Only eventAlarmIcon is kept as a plain View.
 */
package com.brilenor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity$GravityFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and serves as the already-unbound marker.
   */
  private MainActivity.GravityFragment target;

  @UiThread
  public MainActivity$GravityFragment_ViewBinding(MainActivity.GravityFragment target,
      View source) {
    this.target = target;

    target.digitalClock = Utils.findRequiredViewAsType(source, R.id.digital_clock, "field 'digitalClock'", ImageView.class);
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendarView'", TextView.class);
    target.weatherIcon = Utils.findRequiredViewAsType(source, R.id.weather_icon, "field 'weatherIcon'", ImageView.class);
    target.weatherText = Utils.findRequiredViewAsType(source, R.id.weather_text, "field 'weatherText'", TextView.class);
    target.weatherLayout = Utils.findRequiredViewAsType(source, R.id.weather_layout, "field 'weatherLayout'", LinearLayout.class);
    target.eventAlarmIcon = Utils.findRequiredView(source, R.id.event_alarm_icon, "field 'eventAlarmIcon'");
    target.calendarLayout = Utils.findRequiredViewAsType(source, R.id.calendar_holder, "field 'calendarLayout'", LinearLayout.class);
  }

  /**
   * This can run only once: the target is cleared first, so a second call throws rather than doing
   * nothing.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity.GravityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.digitalClock = null;
    target.calendarView = null;
    target.weatherIcon = null;
    target.weatherText = null;
    target.weatherLayout = null;
    target.eventAlarmIcon = null;
    target.calendarLayout = null;
  }
}
