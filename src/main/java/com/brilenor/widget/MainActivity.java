/*
 * Settings screen for the widget and the lock screen. Each switch writes its value through
 * SettingsHelper and reports the toggle to AnalyticsHelper. The gravity pager previews the widget
 * at left, center and right, and only Save stores the chosen gravity. The event switches stay off
 * and show a promo while the companion calendar app checked by GoodDayHelper is missing. Leaving
 * the screen by Save, back or any pause refreshes the widgets, so stored settings take effect.
 */
package com.brilenor.widget;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.brilenor.widget.db.SettingsHelper;
import com.brilenor.widget.logic.AnalyticsHelper;
import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.logic.WeatherManager;
import com.brilenor.widget.nots.NLManager;
import com.brilenor.widget.ui.BaseActivity;
import com.tunebrains.vectorclocklib.VectorNumberAnimator;
import com.tunebrains.vectorclocklib.bitmap.BitmapClockDrawer;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.relex.circleindicator.CircleIndicator;

public class MainActivity extends BaseActivity {

    @BindView(R.id.setting_show_events_switch)
    SwitchCompat widgetEvents;
    @BindView(R.id.setting_display_weather_switch)
    SwitchCompat widgetWeather;
    private int mAppWidgetId;

    /**
     * Holds Gravity.LEFT, CENTER or RIGHT for the pager page in view; it starts from the stored
     * gravity and is persisted only in onSave.
     */
    int selectedGravity;
    @BindView(R.id.setting_use_24_clock_switch)
    SwitchCompat use24Clock;

    @BindView(R.id.setting_lock_enabled_switch)
    SwitchCompat lockEnabled;

    @BindView(R.id.setting_lock_show_events_switch)
    SwitchCompat lockShowEvents;

    @BindView(R.id.setting_perm_notification)
    View permNotification;
    @BindView(R.id.setting_perm_draw_over_apps)
    View permDrawOver;
    @BindView(R.id.permissions_label)
    View permissionLabel;
    @BindView(R.id.setting_perm_notification_action)
    Button notificationPermission;
    @BindView(R.id.setting_perm_draw_over_apps_action)
    Button drawOverAppsGrant;
    @BindView(R.id.gravity_pager)
    ViewPager gravityPager;
    @BindView(R.id.indicator)
    CircleIndicator circleIndicator;
    @BindView(R.id.promo_layout)
    View promoLayout;
    @BindView(R.id.small_promo)
    View smallPromo;

    /**
     * True only while a promo opened from an event switch is showing, so back closes the promo
     * instead of the screen.
     */
    private boolean canCancelPromo;

    /**
     * Rebuilds the pager so the previews redraw their clocks in the new format. This listener also
     * fires when updateViews calls setChecked with a changed value, which writes the stored value
     * back and tracks it again.
     */
    @OnCheckedChanged({R.id.setting_use_24_clock_switch})
    public void onUse24ClockSwitch(boolean state) {
        SettingsHelper.get(this).widgetUse24Clock(state);
        updateAdapter();

        AnalyticsHelper.trackToggle("screen_settings", "pref_widget_24_hour", state);
    }

    /**
     * Weather visibility also changes the previews, hence the adapter rebuild.
     */
    @OnCheckedChanged({R.id.setting_display_weather_switch})
    public void onWidgetWeather(boolean state) {
        SettingsHelper.get(this).widgetDisplayWeather(state);
        updateAdapter();

        AnalyticsHelper.trackToggle("screen_settings", "pref_widget_weather", state);
    }

    /**
     * Without the companion app the switch is forced off and the stored value is left as it is.
     * For example, turning the switch on calls setChecked(false), which fires this handler again
     * with false; that call takes the same branch but causes no further change.
     */
    @OnCheckedChanged({R.id.setting_show_events_switch})
    public void onWidgetEvents(boolean state) {
        if (!GoodDayHelper.isInstalled(this)) {
            widgetEvents.setChecked(false);
            showPromo(true, true);
        } else {
            SettingsHelper.get(this).widgetShowEvents(state);

            AnalyticsHelper.trackToggle("screen_settings", "pref_widget_events", state);
        }
    }

    @OnCheckedChanged({R.id.setting_lock_enabled_switch})
    public void onLockEnabled(boolean state) {
        SettingsHelper.get(this).widgetLockEnabled(state);

        AnalyticsHelper.trackToggle("screen_settings", "pref_lock_enabled", state);
    }

    /**
     * Applies the same gating as the widget events switch, here for the lock-screen events
     * setting.
     */
    @OnCheckedChanged({R.id.setting_lock_show_events_switch})
    public void onLockShowEvents(boolean state) {
        if (!GoodDayHelper.isInstalled(this)) {
            lockShowEvents.setChecked(false);
            showPromo(true, true);
        } else {
            SettingsHelper.get(this).widgetLockShowEvents(state);

            AnalyticsHelper.trackToggle("screen_settings", "pref_lock_events", state);
        }
    }

    /**
     * Hands off to Utils to ask for the draw-over-other-apps permission; updateViews re-checks the
     * result when the screen resumes.
     */
    @OnClick(R.id.setting_perm_draw_over_apps_action)
    public void grantDrawOtherApps() {
        Utils.startDrawOverPermissions(this);

        AnalyticsHelper.trackClick("screen_settings", "pref_draw_permission");
    }

    /**
     * The notification permission result is likewise read back only in updateViews on resume.
     */
    @OnClick(R.id.setting_perm_notification_action)
    public void grantNotificationPermission() {
        NLManager.get(this).requestPermissions(this);

        AnalyticsHelper.trackClick("screen_settings", "pref_notification_permission");
    }

    /**
     * The order of these steps matters. Views must be bound before anything touches them,
     * selectedGravity must be loaded before updateAdapter picks the page, and the indicator needs
     * the pager's adapter set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        checkPermissions();

        gravityPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // This is the inverse of grToItem: pages 0, 1 and 2 stand for left, center and right.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectedGravity = Gravity.LEFT;
                        break;

                    case 1:
                        selectedGravity = Gravity.CENTER;
                        break;

                    case 2:
                        selectedGravity = Gravity.RIGHT;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        selectedGravity = SettingsHelper.get(this).widgetGravity();
        updateAdapter();
        circleIndicator.setViewPager(gravityPager);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The promo opens at start only when the launching intent has extra_promo equal to 1, and
        // back cannot dismiss it in that case.
        showPromo(extras != null && extras.getInt("extra_promo") == 1, false);

        // The rate dialog becomes eligible after three launches, regardless of how long ago the
        // app was installed; the click listener does nothing.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                    }

                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

    }

    /**
     * The promo and the page indicator are never shown together.
     */
    private void showPromo(boolean show, boolean canCancel) {
        canCancelPromo = canCancel;
        if (show) {
            promoLayout.setVisibility(View.VISIBLE);
            circleIndicator.setVisibility(View.GONE);
        } else {
            circleIndicator.setVisibility(View.VISIBLE);
            promoLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.promo_open)
    public void onOpenPromo() {
        GoodDayHelper.openMarket(this);
    }

    /**
     * Builds a fresh adapter each time. Each new adapter raises the shared item-id base, so
     * FragmentPagerAdapter cannot reuse fragments tagged with old ids and builds new previews from
     * the current settings. For example, the first adapter gives ids 4, 5, 6 and the next gives 7,
     * 8, 9.
     */
    private void updateAdapter() {
        gravityPager.setAdapter(new GravityPagerAdapter(getSupportFragmentManager()));
        gravityPager.setCurrentItem(grToItem());
    }

    /**
     * Any gravity other than the three known values falls back to page 0.
     */
    private int grToItem() {
        int item = 0;
        switch (selectedGravity) {
            case Gravity.LEFT:
                item = 0;
                break;

            case Gravity.CENTER:
                item = 1;
                break;

            case Gravity.RIGHT:
                item = 2;
                break;
        }
        return item;
    }

    /**
     * Settings and permissions may have changed while the screen was away, for example after a
     * permission was granted in system settings, so the views are refreshed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        smallPromo.setVisibility(GoodDayHelper.isInstalled(this) ? View.GONE : View.VISIBLE);
        AnalyticsHelper.track("screen_settings", "show");

        updateViews();
    }

    /**
     * The event switches show as off while the companion app is missing, without changing the
     * stored values. The permissions heading is hidden only when both permissions are held.
     */
    private void updateViews() {
        use24Clock.setChecked(SettingsHelper.get(this).widgetUse24Clock());
        widgetWeather.setChecked(SettingsHelper.get(this).widgetDisplayWeather());
        if (GoodDayHelper.isInstalled(this))
            widgetEvents.setChecked(SettingsHelper.get(this).widgetShowEvents());
        else {
            widgetEvents.setChecked(false);
        }
        lockEnabled.setChecked(SettingsHelper.get(this).widgetLockEnabled());
        if (GoodDayHelper.isInstalled(this))
            lockShowEvents.setChecked(SettingsHelper.get(this).widgetLockShowEvents());
        else {
            lockShowEvents.setChecked(false);
        }

        permDrawOver.setVisibility(Utils.canDrawOverApps(this) ? View.GONE : View.VISIBLE);
        permNotification.setVisibility(NLManager.get(this).hasPermission(this) ? View.GONE : View.VISIBLE);
        permissionLabel.setVisibility((Utils.canDrawOverApps(this) && NLManager.get(this).hasPermission(this)) ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks for location and storage under request code 100 if the calendar helper or the weather
     * helper lacks its permission, or if storage reading isn't granted.
     */
    void checkPermissions() {
        if (!CalendarHelper.get(this).hasPermission(this)
                || !WeatherManager.get(this).hasPermission(this)
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);
        }
    }

    /**
     * Only the first result, location, decides whether WeatherManager is told the permissions were
     * granted; other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WeatherManager.get(this).permissionsGranted();
                } else {
                    WeatherManager.get(this).permissionsNotGranted();
                }
                return;
            }
        }
    }

    /**
     * Runs on every pause, not just after Save, so switch changes reach the widgets right away;
     * the gravity changes only if onSave stored it before finishing.
     */
    @Override
    protected void onPause() {
        WidgetApp.updateWidgets(this);
        AnalyticsHelper.track("screen_settings", "hide");
        super.onPause();
    }

    /**
     * finish leads to onPause, which refreshes the widgets with the newly stored gravity.
     */
    @OnClick(R.id.save)
    public void onSave() {
        SettingsHelper.get(this).widgetGravity(selectedGravity);
        finish();
    }

    /**
     * Returns true to consume the long press, so the Save click does not also fire.
     */
    @OnLongClick(R.id.save)
    public boolean onEnableDebug() {
        Debug.debug = !Debug.debug;
        if (Debug.debug)
            Toast.makeText(this, "Debug enabled", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "Debug disabled", Toast.LENGTH_SHORT).show();
        return true;
    }

    @OnClick(R.id.small_promo_action)
    public void onSmallPromoAction() {
        GoodDayHelper.openMarket(this);
    }

    /**
     * The first back press closes a cancelable promo; after that, back leaves the screen normally.
     */
    @Override
    public void onBackPressed() {
        if (canCancelPromo) {
            showPromo(false, false);
            canCancelPromo = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static preview of the widget for one gravity, showing a clock drawn into a bitmap, today's
     * date and sample weather.
     */
    public static class GravityFragment extends Fragment {

        @BindView(R.id.digital_clock)
        ImageView digitalClock;
        @BindView(R.id.calendar_view)
        TextView calendarView;
        @BindView(R.id.weather_icon)
        ImageView weatherIcon;
        @BindView(R.id.weather_text)
        TextView weatherText;
        @BindView(R.id.weather_layout)
        LinearLayout weatherLayout;
        @BindView(R.id.event_alarm_icon)
        View eventAlarmIcon;
        @BindView(R.id.calendar_holder)
        LinearLayout calendarLayout;

        Handler uiHandler;
        SimpleDateFormat sdf;
        /**
         * Read from the arguments in onCreateView, before the setup methods use it.
         */
        private int gravity;

        /**
         * The public no-arg constructor lets the framework recreate the fragment; the gravity
         * comes from the arguments, not from a constructor.
         */
        public GravityFragment() {
        }

        /**
         * Arguments survive fragment recreation, unlike constructor parameters.
         */
        public static Fragment create(int gravity) {
            Bundle bundle = new Bundle();
            bundle.putInt("gravity", gravity);

            GravityFragment gf = new GravityFragment();
            gf.setArguments(bundle);
            return gf;
        }

        /**
         * The horizontal gravity from the arguments is combined with vertical centering for the
         * outer layout, while the inner rows take the horizontal gravity alone. The alarm icon is
         * always hidden in previews.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Bundle args = getArguments();
            gravity = args.getInt("gravity");
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.settings_appwidget_initial_layout,
                    container, false);
            ButterKnife.bind(this, layout);

            uiHandler = new Handler();
            sdf = new SimpleDateFormat("EEEE, d MMMM");

            layout.setGravity(gravity | Gravity.CENTER_VERTICAL);
            weatherLayout.setGravity(gravity);
            calendarLayout.setGravity(gravity);
            eventAlarmIcon.setVisibility(View.GONE);
            setupClock();
            setupCalendarView();
            setupWeather();
            return layout;
        }

        /**
         * Only the weather setting is read here; the icon and the 18-degree value are fixed
         * samples, not real weather.
         */
        private void setupWeather() {
            boolean displayWeather = SettingsHelper.get(getContext()).widgetDisplayWeather();
            if (displayWeather) {
                weatherIcon.setImageResource(R.drawable.ic_weather_sunny);
                int temp = 18;
                weatherText.setText(String.format("%d\u00ba", temp));

                weatherIcon.setVisibility(View.VISIBLE);
                weatherText.setVisibility(View.VISIBLE);
            } else {
                weatherIcon.setVisibility(View.GONE);
                weatherText.setVisibility(View.GONE);
            }

        }

        /**
         * The pattern gives the full weekday name, the day number and the full month name in the
         * default locale for the current date.
         */
        private void setupCalendarView() {
            calendarView.setText(sdf.format(new Date()));
        }

        /**
         * The width comes from the height through getMinWidth, so the clock keeps its proportions.
         * The drawer is measured to the bitmap size before the current hour and minute are set and
         * drawn. It uses the stored 24-hour setting, so the previews change when that switch is
         * toggled.
         */
        private void setupClock() {
            BitmapClockDrawer bitmapDrawer = new BitmapClockDrawer(getContext());

            VectorNumberAnimator numberAnimator = new VectorNumberAnimator(getContext());
            bitmapDrawer.setVectorNumberAnimator(numberAnimator);
            numberAnimator.setNumberColor(getContext().getResources().getColor(R.color.lock_clock_number));
            bitmapDrawer.setNumberSpace(getContext().getResources().getDimensionPixelSize(R.dimen.lock_clock_space));

            bitmapDrawer.setNumberScale(30);

            bitmapDrawer.setGravity(gravity);
            bitmapDrawer.setAnimated(false);
            bitmapDrawer.setSmall(true);
            bitmapDrawer.setIs24h(SettingsHelper.get(getContext()).widgetUse24Clock());

            int height = getResources().getDimensionPixelSize(R.dimen.small_clock_height);
            int width = bitmapDrawer.getMinWidth(height);

            Bitmap bm = Bitmap.createBitmap(width,
                    height,
                    Bitmap.Config.ARGB_8888);

            Calendar now = Calendar.getInstance();
            bitmapDrawer.measure(width, height);
            bitmapDrawer.updateTime(now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE));
            bitmapDrawer.draw(bm);
            digitalClock.setImageBitmap(bm);

        }
    }

    private static class GravityPagerAdapter extends FragmentPagerAdapter {
        /**
         * Shared by all instances; each constructor adds 3, so consecutive adapters get id ranges
         * that don't overlap.
         */
        public static int id = 1;

        public GravityPagerAdapter(FragmentManager fm) {
            super(fm);

            id = id + 3;
        }

        /**
         * Used as the fragment's tag key in FragmentPagerAdapter; for example, with id 7, position
         * 2 gets 9.
         */
        @Override
        public long getItemId(int position) {
            return id + position;
        }

        /**
         * Positions 0 to 2 map to left, center and right, and getCount keeps positions within that
         * range.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fr = null;
            switch (position) {
                case 0:
                    fr = GravityFragment.create(Gravity.LEFT);
                    break;

                case 1:
                    fr = GravityFragment.create(Gravity.CENTER);
                    break;

                case 2:
                    fr = GravityFragment.create(Gravity.RIGHT);
                    break;

            }
            return fr;
        }


        @Override
        public int getCount() {
            return 3;
        }
    }

}
