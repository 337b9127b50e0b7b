/*
 * Connects a MainActivity to the views of its layout and routes their events back to it. The
 * constructor looks up each required view by id, stores typed references in the activity's fields,
 * and attaches listeners that forward switch toggles, debounced clicks and one long click to
 * activity methods. Each view that gets a listener is also kept in a private field of this object,
 * so that unbind can detach those listeners later. unbind clears the activity's fields and the
 * listeners, and it can succeed only once because a second call throws.
 */
package com.brilenor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.relex.circleindicator.CircleIndicator;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null value marks the bindings as already
   * cleared.
   */
  private MainActivity target;

  /**
   * This field and the nine below hold only the views that received listeners, so unbind can
   * remove them; views that were only looked up, such as smallPromo or gravityPager, are not kept
   * here.
   */
  private View use24ClockSwitch;

  private View widgetWeatherSwitch;

  private View widgetEventsSwitch;

  private View lockEnabledSwitch;

  private View lockShowEventsSwitch;

  private View drawOverAppsGrantButton;

  private View notificationPermissionButton;

  private View promoOpenView;

  private View saveView;

  private View smallPromoActionView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the activity window's decor view, so every bound id must already be in the
    // activity's view hierarchy when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text describes the binding and is used in the error raised when the id is not
    // found; every view here is required, so a layout missing any of these ids makes construction
    // fail.
    target.smallPromo = Utils.findRequiredView(source, R.id.small_promo, "field 'smallPromo'");
    target.promoLayout = Utils.findRequiredView(source, R.id.promo_layout, "field 'promoLayout'");
    // One view serves both a field and a listener method, so it is looked up once, then cast to
    // SwitchCompat for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.setting_use_24_clock_switch, "field 'use24Clock' and method 'onUse24ClockSwitch'");
    target.use24Clock = Utils.castView(view, R.id.setting_use_24_clock_switch, "field 'use24Clock'", SwitchCompat.class);
    use24ClockSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onUse24ClockSwitch(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_display_weather_switch, "field 'widgetWeather' and method 'onWidgetWeather'");
    target.widgetWeather = Utils.castView(view, R.id.setting_display_weather_switch, "field 'widgetWeather'", SwitchCompat.class);
    widgetWeatherSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onWidgetWeather(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_show_events_switch, "field 'widgetEvents' and method 'onWidgetEvents'");
    target.widgetEvents = Utils.castView(view, R.id.setting_show_events_switch, "field 'widgetEvents'", SwitchCompat.class);
    widgetEventsSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onWidgetEvents(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_lock_enabled_switch, "field 'lockEnabled' and method 'onLockEnabled'");
    target.lockEnabled = Utils.castView(view, R.id.setting_lock_enabled_switch, "field 'lockEnabled'", SwitchCompat.class);
    lockEnabledSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onLockEnabled(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_lock_show_events_switch, "field 'lockShowEvents' and method 'onLockShowEvents'");
    target.lockShowEvents = Utils.castView(view, R.id.setting_lock_show_events_switch, "field 'lockShowEvents'", SwitchCompat.class);
    lockShowEventsSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onLockShowEvents(p1);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one step, for fields that need no
    // listener.
    target.gravityPager = Utils.findRequiredViewAsType(source, R.id.gravity_pager, "field 'gravityPager'", ViewPager.class);
    target.permNotification = Utils.findRequiredView(source, R.id.setting_perm_notification, "field 'permNotification'");
    target.permDrawOver = Utils.findRequiredView(source, R.id.setting_perm_draw_over_apps, "field 'permDrawOver'");
    view = Utils.findRequiredView(source, R.id.setting_perm_draw_over_apps_action, "field 'drawOverAppsGrant' and method 'grantDrawOtherApps'");
    target.drawOverAppsGrant = Utils.castView(view, R.id.setting_perm_draw_over_apps_action, "field 'drawOverAppsGrant'", Button.class);
    drawOverAppsGrantButton = view;
    // The debouncing listener drops rapid repeat clicks, so grantDrawOtherApps is not started
    // twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.grantDrawOtherApps();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_perm_notification_action, "field 'notificationPermission' and method 'grantNotificationPermission'");
    target.notificationPermission = Utils.castView(view, R.id.setting_perm_notification_action, "field 'notificationPermission'", Button.class);
    notificationPermissionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.grantNotificationPermission();
      }
    });
    target.permissionLabel = Utils.findRequiredView(source, R.id.permissions_label, "field 'permissionLabel'");
    target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicator'", CircleIndicator.class);
    // promo_open binds only a method and has no activity field, so this private reference is the
    // only place the view is kept.
    view = Utils.findRequiredView(source, R.id.promo_open, "method 'onOpenPromo'");
    promoOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenPromo();
      }
    });
    // The save view carries two listeners. The long-click result comes from onEnableDebug;
    // returning true consumes the long press, so onSave does not also run for it.
    view = Utils.findRequiredView(source, R.id.save, "method 'onSave' and method 'onEnableDebug'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onEnableDebug();
      }
    });
    view = Utils.findRequiredView(source, R.id.small_promo_action, "method 'onSmallPromoAction'");
    smallPromoActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmallPromoAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The target is read into a local and then nulled before any clearing, so a repeated unbind
    // fails here instead of touching views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields means the activity no longer holds references to these
    // views after unbinding.
    target.smallPromo = null;
    target.promoLayout = null;
    target.use24Clock = null;
    target.widgetWeather = null;
    target.widgetEvents = null;
    target.lockEnabled = null;
    target.lockShowEvents = null;
    target.gravityPager = null;
    target.permNotification = null;
    target.permDrawOver = null;
    target.drawOverAppsGrant = null;
    target.notificationPermission = null;
    target.permissionLabel = null;
    target.circleIndicator = null;

    ((CompoundButton) use24ClockSwitch).setOnCheckedChangeListener(null);
    use24ClockSwitch = null;
    ((CompoundButton) widgetWeatherSwitch).setOnCheckedChangeListener(null);
    widgetWeatherSwitch = null;
    ((CompoundButton) widgetEventsSwitch).setOnCheckedChangeListener(null);
    widgetEventsSwitch = null;
    ((CompoundButton) lockEnabledSwitch).setOnCheckedChangeListener(null);
    lockEnabledSwitch = null;
    ((CompoundButton) lockShowEventsSwitch).setOnCheckedChangeListener(null);
    lockShowEventsSwitch = null;
    drawOverAppsGrantButton.setOnClickListener(null);
    drawOverAppsGrantButton = null;
    notificationPermissionButton.setOnClickListener(null);
    notificationPermissionButton = null;
    promoOpenView.setOnClickListener(null);
    promoOpenView = null;
    // Both listeners were set on the save view, so both must be removed.
    saveView.setOnClickListener(null);
    saveView.setOnLongClickListener(null);
    saveView = null;
    smallPromoActionView.setOnClickListener(null);
    smallPromoActionView = null;
  }
}
