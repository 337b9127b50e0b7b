/*
 * Shows a full-screen lock screen above the keyguard with a clock, date, weather, calendar events
 * and notifications, and finishes when the slide control is slid or a phone call is active. The
 * shared AdapterDisplayControl state (notificationsState ICONS, NEW or LIST, plus eventsAll)
 * decides which items updateEventsAdapter puts in the RecyclerView and where moveClock sends the
 * clock. One main-thread Handler carries the delayed work: hiding a just-posted notification after
 * 8 s, collapsing the notification list after 5 s without touches, hiding the weather city and
 * polling the call state each second. onResume registers with TimeProvider, NLManager, EventBus
 * and the rotation sensor and adds the nav-bar overlay window; onPause undoes those, and onDestroy
 * releases the call receiver and phone listener that onCreate registered.
 */
package com.brilenor.widget.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.brilenor.widget.Debug;
import com.brilenor.widget.R;
import com.brilenor.widget.Utils;
import com.brilenor.widget.db.SettingsHelper;
import com.brilenor.widget.events.CalendarUpdatedEvent;
import com.brilenor.widget.events.WeatherUpdatedEvent;
import com.brilenor.widget.logic.AnalyticsHelper;
import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.logic.NotificationExpander;
import com.brilenor.widget.logic.SensorInterpreter;
import com.brilenor.widget.logic.TimeProvider;
import com.brilenor.widget.logic.TimeUpdater;
import com.brilenor.widget.logic.WeatherManager;
import com.brilenor.widget.nots.ExpandableNotificationGroup;
import com.brilenor.widget.nots.NLManager;
import com.brilenor.widget.nots.NotificationGroup;
import com.brilenor.widget.nots.NotificationWrapper;
import com.brilenor.widget.nots.adapter.BaseNotificationViewHolder;
import com.brilenor.widget.nots.adapter.NotificationStyler;
import com.brilenor.widget.nots.transitions.Rotate;
import com.brilenor.widget.nots.transitions.Scale;
import android.transition.Slide;
import com.brilenor.widget.ui.events.CombinedItem;
import com.brilenor.widget.ui.events.CombinedViewHolder;
import com.brilenor.widget.ui.events.EventAdapter;
import com.brilenor.widget.views.LockCirclesBg;
import com.brilenor.widget.views.SlideControlView;
import com.brilenor.widget.views.SwipableView;
import com.google.android.gms.awareness.state.Weather;
import com.tunebrains.vectorclocklib.BitmapDigitalClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * NLManager.NLListener callbacks are moved to the UI thread: onInitialUpdate, onNotificationPosted
 * and onNotificationRemoved use runOnUiThread, and onNotificationsUpdated posts to handler.
 */
public class LockActivity extends BaseActivity implements NLManager.NLListener {


    /**
     * Milliseconds a just-posted notification stays in notificationHolder before
     * MSG_HIDE_CURRENT_NOTIFICATION redraws the icon row in its place.
     */
    public static final int DELAY_HIDE_CURRENT_NOTIFICATION = 8000;
    /**
     * Milliseconds without a touch before the notification list returns to icons;
     * dispatchTouchEvent restarts this timer on every touch while the state is LIST, as does each
     * new notification.
     */
    public static final int DELAY_HIDE_NOTIFICATIONS_LIST = 5000;


    @BindView(R.id.digital_clock)
    BitmapDigitalClock digitalClock;

    @BindView(R.id.digital_clock_holder)
    View digitalClockHolder;

    @BindView(R.id.lock_circles)
    LockCirclesBg lockCirclesBg;

    @Nullable @BindView(R.id.list_holder)
    RelativeLayout listHolder;

    @Nullable @BindView(R.id.root)
    RelativeLayout root;

    @Nullable @BindView(R.id.notification_holder)
    FrameLayout notificationHolder;

    @Nullable@BindView(R.id.calendar_view)
    TextView calendarView;

    @Nullable @BindView(R.id.debug_log)
    TextView debugLog;

    @Nullable @BindView(R.id.alarm_title)
    TextView alarmTitle;

    @Nullable @BindView(R.id.change_charger)
    Button changeCharge;

    @Nullable @BindView(R.id.events_scroller)
    RecyclerView eventsScroller;

    @Nullable @BindView(R.id.events_scroller_holder)
    View eventsScrollerHolder;

    @Nullable @BindView(R.id.more_events_holder)
    View moreEventsHolder;

    @Nullable @BindView(R.id.more_events)
    TextView moreEvents;

    @Nullable @BindView(R.id.add_minute)
    Button addMinute;

    @Nullable @BindView(R.id.landscape_alarm_holder)
    View landscapeAlarmHolder;

    @Nullable @BindView(R.id.weather_text)
    TextView weatherText;

    @Nullable @BindView(R.id.weather_city)
    TextView weatherCity;

    @Nullable @BindView(R.id.weather_icon)
    ImageView weatherIcon;

    @Nullable @BindView(R.id.weather_layout)
    View weatherLayout;

    /**
     * Both overlays and lockCirclesBg take the colour from colorOnWeekDay, set in onCreate and
     * again by updateTheme on each time or charging update.
     */
    @BindView(R.id.lock_bg_overlay) ImageView lockBgOverlay;

    @BindView(R.id.lock_bg_overlay2) ImageView lockBgOverlay2;

    @Nullable @BindView(R.id.notifications_wrapper)
    View notificationsWrapper;

    /**
     * When present, a completed slide finishes the activity; it also gets every touch from
     * dispatchTouchEvent and from the nav-bar overlay view.
     */
    @Nullable
    @BindView(R.id.slide_control)
    SlideControlView slideControl;

    @Nullable @BindView(R.id.swipe_text)
    View slideText;


    /**
     * Formats the date line as full weekday name, day of month and full month name, using the
     * default locale.
     */
    SimpleDateFormat sdf;
    NotificationStyler styler;
    /**
     * Given to TimeProvider in onResume; its listener refreshes the clock, date and theme.
     * Unregistered in onPause and destroyed in onDestroy.
     */
    TimeUpdater timeUpdater;

    /**
     * Recreated on every onResume and cleared from TimeProvider in onPause, so charging changes
     * reach the activity only while it is resumed.
     */
    private TimeProvider.ChargingUpdateListener chargingUpdateListener;
    IncomingCallReceiver incomingCallReceiver;
    private PhoneStateListener phoneStateListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener sensorEventCallback;
    private EventAdapter eventsAdapter;
    private LinearLayoutManager eventsLayout;
    /**
     * Message codes for handler. HIDE_ALL and HIDE_ALL_FORCE run the same branch; FORCE is sent at
     * once, while HIDE_ALL is the delayed timer that a new touch or notification removes and
     * re-sends.
     */
    private static final int MSG_HIDE_CURRENT_NOTIFICATION = 100;
    private static final int MSG_HIDE_ALL_NOTIFICATIONS = 101;
    private static final int MSG_HIDE_MODE_FULL = 102;
    private static final int MSG_HIDE_ALL_NOTIFICATIONS_FORCE = 103;
    private static final int MSG_HIDE_WEATHER_CITY = 104;
    private static final int MSG_CHECK_INCOMING_CALL_STATE = 105;
    /**
     * Created before anything else in onCreate because the handler, scroll callbacks and touch
     * dispatch all read its state.
     */
    AdapterDisplayControl adapterDisplayControl;
    /**
     * Built once in createOverlay, then added to and removed from the window manager in
     * showOverlay and hideOverlay on each resume and pause.
     */
    private View navBarBlockView;
    Handler handler;
    private BaseNotificationViewHolder.HolderListener holderListener;
    private SensorInterpreter sensorInterpreter;

    /**
     * Starts the activity with the caller's flags. Any Throwable, for example from a non-activity
     * context without FLAG_ACTIVITY_NEW_TASK, is swallowed, so callers never see a failure.
     */
    public static void start(Context context, int flags) {
        try {
            Intent intent = new Intent(context, LockActivity.class);
            intent.setFlags(flags);
            context.startActivity(intent);
        } catch (Throwable e) {

        }
    }

    /**
     * Replaces getIntent with the newest intent and tracks another show, because bringing the
     * existing instance back to front counts as a new showing of the lock screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        AnalyticsHelper.track("screen_lock", "show");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        adapterDisplayControl = new AdapterDisplayControl();

        // These window flags let the window show above the keyguard, dismiss a non-secure keyguard
        // and draw full screen under translucent status and navigation bars; they are set before
        // super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // The same immersive flags are applied again in onWindowFocusChanged, because the system
        // can clear them when the window loses focus.
        View decorView = getWindow().getDecorView();
        // Hide the status bar and the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        ButterKnife.bind(this);

        digitalClock.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setupDebug();

        // Handler() binds to the looper of the thread that creates it, here the main thread, so
        // every message below and every posted Runnable runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Replaces the single new-notification view with the icon row;
                    // fillNotifications also resets the state to ICONS.
                    case MSG_HIDE_CURRENT_NOTIFICATION:
                        hideCurrentNotification();
                        break;
                    // Leaves the list: drops any pending timer, collapses expanded groups,
                    // switches to ICONS and rebuilds the adapter without notifications. After 100
                    // ms the icon row is redrawn, and when its fade ends the clock moves to CENTER
                    // if there are events or to BOTTOM if not.
                    case MSG_HIDE_ALL_NOTIFICATIONS_FORCE:
                    case MSG_HIDE_ALL_NOTIFICATIONS:
                        handler.removeMessages(MSG_HIDE_ALL_NOTIFICATIONS);
                        NotificationExpander.get().collapseAll();
                        changeEventModeOne(false);
                        adapterDisplayControl.notificationsState = NotificationsState.ICONS;
                        updateCalendar();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fillNotifications(false, new Transition.TransitionListener() {
                                    @Override
                                    public void onTransitionStart(Transition transition) {

                                    }

                                    @Override
                                    public void onTransitionEnd(Transition transition) {
                                        Animator c = moveClock(hasEvents() ? ClockPos.CENTER: ClockPos.BOTTOM);
                                        c.start();
                                    }

                                    @Override
                                    public void onTransitionCancel(Transition transition) {

                                    }

                                    @Override
                                    public void onTransitionPause(Transition transition) {

                                    }

                                    @Override
                                    public void onTransitionResume(Transition transition) {

                                    }
                                });
                            }
                        }, 100);
                        // One-shot pre-draw listener: it removes itself and returns false, which
                        // cancels the next frame, so the frame right after the adapter rebuild is
                        // not drawn.
                        final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                root.getViewTreeObserver().removeOnPreDrawListener(this);
                                return false;
                            }
                        };
                        root.getViewTreeObserver().addOnPreDrawListener(listener);
                        break;
                    case MSG_HIDE_MODE_FULL:
                        changeEventsMode(false);
                        break;
                    // Animates the removal of the city label with an automatic transition on
                    // weatherLayout; the cast requires the bound weather_layout view to be a
                    // ViewGroup.
                    case MSG_HIDE_WEATHER_CITY:
                        Timber.d("Hide weather city");
                        TransitionManager.beginDelayedTransition((ViewGroup) weatherLayout);
                        weatherCity.setVisibility(View.GONE);
                        break;
                    // Polls the call state once a second: finishes when shouldFinishOnCallState
                    // holds, otherwise re-sends itself. onPause removes it and onResume starts it
                    // again, so polling only runs while resumed.
                    case MSG_CHECK_INCOMING_CALL_STATE:
                        TelephonyManager telephony = (TelephonyManager)
                                getSystemService(Context.TELEPHONY_SERVICE);
                        if (shouldFinishOnCallState(telephony.getCallState())) {
                            finish();
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_CHECK_INCOMING_CALL_STATE, 1000);
                        }
                }
            }
        };




        // Uses the default locale; updateTimeAndDate formats the time taken from TimeProvider, not
        // the system clock.
        sdf = new SimpleDateFormat("EEEE, d MMMM");
        // The 12/24 hour setting is read only once, at creation; a change takes effect the next
        // time the activity is created.
        digitalClock.setIs24h(SettingsHelper.get(LockActivity.this).widgetUse24Clock());
        timeUpdater = new TimeUpdater(this);

        //Setup slide control

        if (slideControl != null) {
            // slideText starts fully transparent; animateAppear fades it in together with the
            // clock move on each resume.
            slideControl.setView(slideText);
            slideControl.setSlideListener(new SlideControlView.SlideListener() {
                @Override
                public void onSlide() {
                    finish();
                }
            });
            slideText.setAlpha(0f);
        }


        // The date line, slide text and weather start at alpha 0 so the pre-draw listener in
        // onResume can fade them in while the clock moves.
        calendarView.setAlpha(0f);
        if (slideText != null) {
            slideText.setAlpha(0f);
        }
        if (weatherLayout != null) {
            weatherLayout.setAlpha(0f);
        }

        // Fills the weather views from WeatherManager's current value; onWeatherUpdated repeats
        // this when a WeatherUpdatedEvent arrives.
        updateWhether();

        // Finishes on any non-idle call state from the phone-state broadcast; unregistered in
        // onDestroy, so it stays active while paused.
        incomingCallReceiver = new IncomingCallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(incomingCallReceiver , filter);

        // Only builds the overlay view; showOverlay adds it to the window manager in each
        // onResume.
        createOverlay();

        TelephonyManager telephonyManager = (TelephonyManager)
        getSystemService(Context.TELEPHONY_SERVICE);
        // This listener also finishes the activity when the call state changes to anything but
        // idle. onDestroy stops it.
        telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // Both this listener and the handler poll use shouldFinishOnCallState, so a call
                // found by NLManager also closes the screen here.
                if (shouldFinishOnCallState(state)) {
                    finish();
                }
            }
        } , PhoneStateListener.LISTEN_CALL_STATE);

        // Tints both overlays and the circles with the weekday colour, or the dark colour while
        // charging.
        lockBgOverlay.setBackgroundColor(colorOnWeekDay());
        lockBgOverlay2.setBackgroundColor(colorOnWeekDay());
        lockCirclesBg.setTintColor(colorOnWeekDay());
        // Turns rotation-vector events into the offsets used for the circles' parallax in
        // onResume.
        sensorInterpreter = new SensorInterpreter();
        AnalyticsHelper.track("screen_lock", "show");


        // With a weather layout, the clock holder starts at one third of the display height, the
        // same value moveClock uses for BOTTOM; for example a 1920 px display gives a top margin
        // of 640.
        if (weatherLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) digitalClockHolder.getLayoutParams();
            params.topMargin = (int) (Utils.getDisplayHeight(this) / 3f);
            if (eventsScroller != null) {
                eventsScroller.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (dy != 0 && adapterDisplayControl.notificationsState == NotificationsState.ICONS) {
                        }
                    }
                });
            }
        }


        // The whole events list, swipe handling and overscroll gestures are set up only when the
        // layout has eventsScroller.
        if (eventsScroller != null) {
            // Expanding or collapsing a notification group rebuilds every adapter item from the
            // current events, so row heights and contents are recomputed.
            holderListener = new BaseNotificationViewHolder.HolderListener() {
                @Override
                public void onExpandGroup(ExpandableNotificationGroup group) {
                    updateEventsAdapter(CalendarHelper.get(LockActivity.this).getEvents());
                }

                @Override
                public void onCollapseGroup(ExpandableNotificationGroup group) {
                    updateEventsAdapter(CalendarHelper.get(LockActivity.this).getEvents());
                }
            };


            eventsAdapter = new EventAdapter(eventsScroller, holderListener);

            //make items swipable

            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

                @Override
                public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    CombinedViewHolder combinedViewHolder = (CombinedViewHolder) viewHolder;
                    return combinedViewHolder.isNotification() ? ItemTouchHelper.RIGHT : 0;

                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    //Cancel the swiped notification and refresh the list
                    BaseNotificationViewHolder notificationViewHolder = (BaseNotificationViewHolder) viewHolder;
                    if (viewHolder != null) {
                        if (notificationViewHolder.item.isGroup()) {
                            NotificationWrapper summary = notificationViewHolder.item.getGroupSummaryNotification();
                            if (summary == null) {
                                for (NotificationWrapper wrapper : notificationViewHolder.item.getGroupNotifications()) {
                                    NLManager.get(LockActivity.this).cancel(wrapper.getStatusBarNotification());
                                }
                            } else {
                                NLManager.get(LockActivity.this).cancel(summary.getStatusBarNotification());
                            }
                        } else {
                            NLManager.get(LockActivity.this).cancel(notificationViewHolder.item.getStatusBarNotification().getStatusBarNotification());
                        }
                        updateEventsAdapter(CalendarHelper.get(LockActivity.this).getEvents());
                    }
                }
            };


            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(eventsScroller);

            // setHasStableIds must come before setAdapter: RecyclerView throws if it is changed
            // once the adapter has registered observers.
            eventsAdapter.setCharging(TimeProvider.get().isCharging());
            eventsAdapter.setHasStableIds(true);

            // Detects pulls past either end of the list. dy is summed while the list cannot scroll
            // further, and once the sum passes notification_collapse_overscroll, listOverscrollUp
            // or listOverscrollDown fires once and counting waits for the next idle state.
            eventsLayout = new LinearLayoutManager(this) {

                // Accumulated dy of the current pull past an end; positive values mean dragging
                // past the bottom, negative past the top.
                int overscrollSum = 0;

                // Set once a real scroll has happened in this gesture, so a fling that reaches the
                // end does not count as a pull; cleared when the list goes idle.
                public boolean wasScrolled;
                // Set after a trigger so one long pull fires only once; cleared when the list goes
                // idle.
                boolean waitForIdle = false;

                @Override
                public void onScrollStateChanged(int state) {
                    if (state == RecyclerView.SCROLL_STATE_IDLE) {
                        wasScrolled = false;
                        waitForIdle = false;
                    }
                    super.onScrollStateChanged(state);
                }

                @Override
                public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                    // super returns the distance actually scrolled; 0 means the list is already at
                    // the end in that direction.
                    int scrollRange = super.scrollVerticallyBy(dy, recycler, state);
                    if (scrollRange == 0 && !wasScrolled && !waitForIdle) {
                        overscrollSum += dy;
                    } else {
                        wasScrolled = true;
                        overscrollSum = 0;
                    }

                    // For example, with a threshold of 100 px, three blocked drags of 40, 40 and
                    // 30 give a sum of 110 and fire listOverscrollUp; after that, waitForIdle
                    // stops any further counting until the finger lifts and the list settles.
                    if (Math.abs(overscrollSum) > getResources().getDimensionPixelSize(R.dimen.notification_collapse_overscroll)) {
                        waitForIdle = true;
                        wasScrolled = false;
                        if (overscrollSum > 0) {
                            listOverscrollUp();
                        } else {
                            listOverscrollDown();
                        }
                        overscrollSum = 0;
                    }

                    return scrollRange;
                }
            };

            // Adds a divider drawable between rows and spacing built from the dimen values for the
            // gap, the first and later row maximum heights and the shadow insets.
            DividerItemDecoration decor = new DividerItemDecoration(this, R.drawable.notification_divider);
            eventsScroller.addItemDecoration(decor);
            VerticalSpaceItemDecoration spaceDecoration = new VerticalSpaceItemDecoration(
                    getResources().getDimensionPixelSize(R.dimen.lock_events_space),
                    getResources().getDimensionPixelSize(R.dimen.event_first_max_height),
                    getResources().getDimensionPixelSize(R.dimen.event_not_first_max_height),
                    getResources().getDimensionPixelSize(R.dimen.shadow_top),
                    getResources().getDimensionPixelSize(R.dimen.shadow_bottom)
                    );
            eventsScroller.addItemDecoration(spaceDecoration);
            // FadeInAnimator fades rows in and out as updateEventsAdapter adds or removes items.
            eventsScroller.setItemAnimator(new FadeInAnimator());

            eventsScroller.setLayoutManager(eventsLayout);
            eventsScroller.setAdapter(eventsAdapter);

        }

        // Built with the application context; used to style the subtitle text of a just-posted
        // notification.
        styler = new NotificationStyler(getApplicationContext());

        if (listHolder != null) {
        }




        // In debug builds the log shows calendar debug text, and tapping it copies that text to
        // the clipboard under the label CalendarLog.
        if (debugLog != null) {
            debugLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("CalendarLog", debugLog.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(LockActivity.this, "Copied", Toast.LENGTH_LONG).show();
                }
            });
            debugLog.setVisibility(Debug.debug ? View.VISIBLE: View.GONE);
        }

    }

    /**
     * True when the phone is ringing or off hook, or when NLManager.hasSkypeCall returns true;
     * used by the phone listener, the handler poll and onResume.
     */
    private boolean shouldFinishOnCallState(int state) {
        return state != TelephonyManager.CALL_STATE_IDLE || NLManager.get(this).hasSkypeCall();
    }

    /**
     * Pulling down past the top: while showing icons, more than three events that are all shown
     * collapse back to three, and otherwise the notification list opens. In the other states only
     * the collapse case applies. Each change is posted so it runs after scrollVerticallyBy
     * returns.
     */
    private void listOverscrollDown() {
        final List<CalendarHelper.EventInfo> events = CalendarHelper.get(this).getEvents();
        if (adapterDisplayControl.notificationsState == NotificationsState.ICONS) {
            if (events.size() > 3 && adapterDisplayControl.eventsAll) {
                //Collapse the expanded events list
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeEventsMode(false);
                    }
                });
            } else {
                //Show notifications list
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onNotificationHolderClick();
                    }
                });
            }
        } else {
            if (events.size() > 3 && adapterDisplayControl.eventsAll) {
                //Collapse the expanded events list
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeEventsMode(false);
                    }
                });
            }
        }
    }

    /**
     * Pulling up past the bottom: the notification list closes at once; otherwise, with more than
     * three events and only three shown, all events are shown. For example, 5 events showing 3
     * call onMoreEventsClick.
     */
    private void listOverscrollUp() {
        final List<CalendarHelper.EventInfo> events = CalendarHelper.get(this).getEvents();
        if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
            //Hide notifications list
            handler.removeMessages(MSG_HIDE_ALL_NOTIFICATIONS);
            handler.sendEmptyMessage(MSG_HIDE_ALL_NOTIFICATIONS_FORCE);
        } else {
            if (events.size() > 3 && !adapterDisplayControl.eventsAll) {
                //Show all events
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMoreEventsClick();
                    }
                });
            }
        }
    }


    /**
     * Debug builds show two buttons: one calls TimeProvider.updateTime(0, 1) and the other toggles
     * TimeProvider's charging state, so time-driven and charging-driven UI can be tried by hand.
     */
    private void setupDebug() {
        if (Debug.debug) {
            if (addMinute != null) {
                addMinute.setVisibility(View.VISIBLE);
                addMinute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeProvider.get().updateTime(0,1);
                    }
                });
            }
            if (changeCharge != null) {
                changeCharge.setVisibility(View.VISIBLE);
                changeCharge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeProvider.get().toggleCharge();
                    }
                });
            }
        }
    }

    /**
     * Runs from the 8 s message; redrawing the icon row also resets the state from NEW to ICONS.
     */
    private void hideCurrentNotification() {
        fillNotifications(false);
    }


    /**
     * Builds a transition name of the form package:id:tag, for example com.example.app:7:image;
     * two notifications with the same package and id get the same key.
     */
    private String getNotificationKey(String tag, StatusBarNotification st) {
        return String.format("%s:%d:%s", st.getPackageName(), st.getId(), tag);
    }

    /**
     * Group version of the key: package, group name and tag joined by colons.
     */
    private String getNotificationKey(String tag, NotificationGroup st) {
        return String.format("%s:%s:%s", st.getPackageName(), st.getGroupName(), tag);
    }


    /**
     * While charging, the dark colour is used whatever the day. Otherwise the weekday comes from
     * TimeProvider's time, so debug time changes also change the colour. DAY_OF_WEEK is always 1
     * to 7, and each value has a case, so colorRes is always set.
     */
    private int colorOnWeekDay() {
        int color;
        if (TimeProvider.get().isCharging()) {
            color = getResources().getColor(R.color.color_dark);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(TimeProvider.get().getTime());
            int weekDay = c.get(Calendar.DAY_OF_WEEK);
            int colorRes = 0;
            switch (weekDay) {
                case Calendar.SUNDAY:
                    colorRes = R.color.lock_color_sunday;
                    break;
                case Calendar.MONDAY:
                    colorRes = R.color.lock_color_monday;
                    break;
                case Calendar.TUESDAY:
                    colorRes = R.color.lock_color_tuesday;
                    break;
                case Calendar.WEDNESDAY:
                    colorRes = R.color.lock_color_wednesday;
                    break;
                case Calendar.THURSDAY:
                    colorRes = R.color.lock_color_thursday;
                    break;
                case Calendar.FRIDAY:
                    colorRes = R.color.lock_color_friday;
                    break;
                case Calendar.SATURDAY:
                    colorRes = R.color.lock_color_saturday;
                    break;
            }
            color = getResources().getColor(colorRes);
        }
        return color;
    }

    /**
     * Every touch on the overlay goes to slideControl.handleMotionEvent, and UP or CANCEL also
     * ends the slide with handleActionUp(false). Returning true consumes each event, so touches on
     * the strip never reach what lies beneath it.
     */
    private void createOverlay() {
        // Transparent view over the navigation bar that forwards touches to the slide control
        navBarBlockView = new View(this) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (slideControl != null) {
                    slideControl.handleMotionEvent(ev);
                }
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (slideControl != null) {
                            slideControl.handleActionUp(false);
                        }
                        break;
                }
                return true;
            }
        };
        navBarBlockView.setBackgroundColor(Color.TRANSPARENT);
        // The empty listener only makes the view clickable.
        navBarBlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Consume clicks on the overlay
            }
        });
    }

    /**
     * Adds the strip only with draw-over-apps permission. Android O and later need
     * TYPE_APPLICATION_OVERLAY, and older versions use TYPE_SYSTEM_ERROR. In landscape it is a
     * right-edge strip, and in portrait a bottom strip, at least min_navigation_height thick.
     * FLAG_NOT_FOCUSABLE leaves key focus with the activity. Failures from addView are printed and
     * ignored.
     */
    private void showOverlay() {
        if (Utils.canDrawOverApps(this)) {
            try {
                int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }

                WindowManager.LayoutParams localLayoutParams;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    localLayoutParams = new WindowManager.LayoutParams(Math.max(getNavBarHeight(this), getResources().getDimensionPixelSize(R.dimen.min_navigation_height)), ViewGroup.LayoutParams.MATCH_PARENT, windowType,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                    localLayoutParams.gravity = Gravity.RIGHT;
                    localLayoutParams.windowAnimations = 2131427519;
                } else {
                    localLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(getNavBarHeight(this), getResources().getDimensionPixelSize(R.dimen.min_navigation_height)), windowType,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                    localLayoutParams.gravity = Gravity.BOTTOM;
                    localLayoutParams.windowAnimations = 2131427519;
                }

                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.addView(navBarBlockView, localLayoutParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when the device reports a permanent menu key or a back key. Otherwise it looks up
     * the system dimension by name: tablets use navigation_bar_height_landscape in landscape, and
     * phones navigation_bar_width, since the bar moves to the side. A name that is missing gives
     * id 0 and a result of 0.
     */
    public int getNavBarHeight(Context c) {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if(!hasMenuKey && !hasBackKey) {
            //The device has a navigation bar
            Resources resources = c.getResources();

            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            if (isTablet(c)) {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }

            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;

    }

    /**
     * True for the LARGE and XLARGE screen size buckets.
     */
    private boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Hands the time updater to TimeProvider. The charging listener then keeps the theme, the
        // keep-screen-on flag and the allowed orientation in step with the charging state.
        TimeProvider.get().setTimeUpdater(timeUpdater);
        NLManager.get(this).addListener(this);
        chargingUpdateListener = new TimeProvider.ChargingUpdateListener() {
            @Override
            public void onUpdate() {
                updateTheme();
                digitalClock.setKeepScreenOn(TimeProvider.get().isCharging());
                updateOrientation();
            }
        };
        // Applied once before registering, so the current charging state takes effect without
        // waiting for a change.
        updateOrientation();
        TimeProvider.get().setChargingUpdateListener(chargingUpdateListener);
        // Redraws the icon row and resets the state to ICONS, so a resume never keeps an open
        // list.
        fillNotifications(true);
        WeatherManager.get(this).fetchWeather();
        if (timeUpdater != null) {
            timeUpdater.register(new TimeUpdater.TimeListener() {
                @Override
                public void timeUpdated() {
                    updateTimeAndDate();
                    updateTheme();
                }
            });
        }

        // Clears the cached events and queries again; onCalendarUpdated refreshes the list when a
        // CalendarUpdatedEvent arrives.
        CalendarHelper.get(this).resetEvents();
        CalendarHelper.get(this).queryEvents(true);
        // EventBus throws when an object registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // If a call is already active on resume, the lock screen closes at once.
        if (shouldFinishOnCallState(phoneManager.getCallState())) {
            finish();
        }

        showOverlay();

        // The rotation vector drives a parallax shift of the circles, using val[2] as x and
        // -val[1] as y. On devices without this sensor, sensor is null, there is no parallax, and
        // onPause skips unregistering.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorEventCallback = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float[] val = sensorInterpreter.interpretSensorEvent(LockActivity.this, event);
                    if (val != null) {
                        lockCirclesBg.setTranslate(val[2], -val[1]);
                    }

                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            sensorManager.registerListener(sensorEventCallback, sensor, SensorManager.SENSOR_DELAY_UI);
        }





        // Each resume starts with events collapsed to the first three.
        if (eventsAdapter != null) {
            changeEventsMode(false);
        }

        // Runs once, before the first frame after resume. It shows the city, picks the clock
        // target (TOP with the list, CENTER with events, BOTTOM otherwise) and fades in the date,
        // slide text and weather during the move. The city is hidden 5 s after the animation ends.
        // Returning false skips this frame, so the pre-animation layout is not drawn.
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                handler.removeMessages(MSG_HIDE_WEATHER_CITY);
                if (weatherCity != null) weatherCity.setVisibility(View.VISIBLE);
                Animator c;
                if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
                    c = moveClock(ClockPos.TOP);
                } else {
                    c = moveClock(hasEvents() ? ClockPos.CENTER: ClockPos.BOTTOM);
                }
                Animator ap = animateAppear(c);
                ap.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (weatherCity != null) {
                            handler.removeMessages(MSG_HIDE_WEATHER_CITY);
                            handler.sendEmptyMessageDelayed(MSG_HIDE_WEATHER_CITY, TimeUnit.SECONDS.toMillis(5));
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                ap.start();
                updateCalendar();
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        };

        root.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // Starts the once-a-second call-state poll that onPause stops.
        handler.sendEmptyMessageDelayed(MSG_CHECK_INCOMING_CALL_STATE, 1000);

    }

    /**
     * Plays alpha-to-1 fades of the date, slide text and weather together with the clock animator.
     * setDuration on the set gives every child the clock's duration, 500 ms from moveClock.
     */
    private Animator animateAppear(Animator c) {
        ValueAnimator fadeIn = ObjectAnimator.ofFloat(calendarView, "alpha", 1f);
        List<Animator> appearAnimation = new ArrayList<>();
        appearAnimation.add(fadeIn);
        if (slideText != null) {
            fadeIn = ObjectAnimator.ofFloat(slideText, "alpha", 1f);
            appearAnimation.add(fadeIn);
        }
        if (weatherLayout != null) {
            fadeIn = ObjectAnimator.ofFloat(weatherLayout, "alpha", 1f);
            appearAnimation.add(fadeIn);
        }
        appearAnimation.add(c);

        AnimatorSet appear = new AnimatorSet();
        appear.playTogether(appearAnimation);
        appear.setDuration(c.getDuration());
        return appear;
    }

    /**
     * Free rotation is allowed only while charging; otherwise the screen is locked to portrait.
     */
    private void updateOrientation() {
        if (TimeProvider.get().isCharging()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The date text is set first, because updateLandscape may replace it with a wake-up countdown
     * in layouts that have the alarm holder.
     */
    private void updateTimeAndDate() {
        long time = TimeProvider.get().getTime();
        calendarView.setText(sdf.format(new Date(time)));
        digitalClock.updateTime(time);
        updateLandscape();
    }

    /**
     * Clears the adapter's holder listener, then releases the receiver and phone listener
     * registered in onCreate; the phone listener is stopped by listening for LISTEN_NONE.
     */
    @Override
    protected void onDestroy() {
        if (eventsAdapter != null) {
            eventsAdapter.setHolderListener(null);
        }
        AnalyticsHelper.track("screen_lock", "hide");
        if (timeUpdater != null) timeUpdater.destroy();
        unregisterReceiver(incomingCallReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * Undoes onResume: charging and time listeners, calendar, NLManager and EventBus
     * registrations, the overlay window and the sensor listener. It also stops the pending hide of
     * a new notification and the call-state poll.
     */
    @Override
    protected void onPause() {
        TimeProvider.get().setChargingUpdateListener(null);
        if (timeUpdater != null) timeUpdater.unregister();
        CalendarHelper.get(this).release();
        TimeProvider.get().setTimeUpdater(null);
        NLManager.get(this).removeListener(this);
        if (EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().unregister(this);
        hideOverlay();

        if (sensor != null) {
            sensorManager.unregisterListener(sensorEventCallback);
            sensorEventCallback = null;
        }


        handler.removeMessages(MSG_HIDE_CURRENT_NOTIFICATION);
        handler.removeMessages(MSG_CHECK_INCOMING_CALL_STATE);
        super.onPause();
    }

    /**
     * removeViewImmediate throws when the view is not attached, for example when showOverlay
     * lacked permission; that exception is ignored.
     */
    private void hideOverlay() {
        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.removeViewImmediate(navBarBlockView);
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs on the main thread by EventBus; updates the debug text, the more-events label and the
     * list.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onCalendarUpdated(CalendarUpdatedEvent event) {
        if (debugLog != null) {
            debugLog.setText(CalendarHelper.get(this).getDebugInfo());
        }
        updateCalendar();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onWeatherUpdated(WeatherUpdatedEvent event) {
        updateWhether();
    }

    /**
     * With weather known, it shows the temperature rounded in Celsius plus a degree-like sign, for
     * example 21.6 becomes "22º". It hides the city when empty and the icon when weatherCondition
     * returns -1. Without weather, all three views are hidden. Only runs when the layout has
     * weatherText.
     */
    private void updateWhether() {
        if (weatherText != null) {
            Weather weather = WeatherManager.get(this).getWeather();
            if (weather != null) {
                weatherText.setVisibility(View.VISIBLE);
                weatherIcon.setVisibility(View.VISIBLE);
                weatherCity.setVisibility(View.VISIBLE);
                String city = WeatherManager.get(this).getCity();
                if (!TextUtils.isEmpty(city)) {
                    weatherCity.setText(city);
                } else {
                    weatherCity.setText("");
                    weatherCity.setVisibility(View.GONE);
                }
                weatherText.setText(String.format("%d\u00BA", Math.round(weather.getTemperature(Weather.CELSIUS))));
                int iconRes = WeatherManager.weatherCondition(weather);
                if (iconRes == -1) {
                    weatherIcon.setVisibility(View.GONE);
                } else {
                    weatherIcon.setImageResource(iconRes);
                }
            } else {
                weatherText.setVisibility(View.GONE);
                weatherIcon.setVisibility(View.GONE);
                weatherCity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the more-events label, then rebuilds the list when the layout has one.
     */
    private void updateCalendar() {

        final List<CalendarHelper.EventInfo> events = CalendarHelper.get(this).getEvents();

        updateMoreEvents();

        if (eventsScroller != null) {
            animateDisplay(events);
        }
    }

    /**
     * Fades the more-events label to 1 when there are more than three events and only three are
     * shown, otherwise to 0, over 500 ms; only alpha changes. The text counts the hidden events,
     * for example 5 events give 2.
     */
    private void updateMoreEvents() {

        final List<CalendarHelper.EventInfo> events = CalendarHelper.get(this).getEvents();
        if (moreEventsHolder != null) {
            int targetVisible = events.size() > 3 && !adapterDisplayControl.eventsAll ? View.VISIBLE : View.INVISIBLE;
            ObjectAnimator al = ObjectAnimator.ofFloat(moreEventsHolder, "alpha", targetVisible == View.VISIBLE ? 1f: 0f);
            al.setDuration(500);
            al.start();
        }
        if (moreEvents != null) {
            moreEvents.setText(getResources().getString(R.string.more_events_today, events.size() - 3));
        }
    }

    /**
     * Forwards to updateEventsAdapter, which builds the items for the current state.
     */
    private void animateDisplay(final List<CalendarHelper.EventInfo> events) {
        if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
        }

        //Create content
        updateEventsAdapter(events);


    }

    /**
     * Builds the list: notification groups come first, only in LIST, then events if the setting
     * allows, limited to the first three unless eventsAll. For 5 collapsed events, positions 0 to
     * 2 are added and the rest skipped. The update is posted. stackFromEnd pins the items to the
     * bottom when events exist outside LIST.
     */
    private void updateEventsAdapter(final List<CalendarHelper.EventInfo> events) {
        final List<CombinedItem> combinedItems = new ArrayList<>();
        if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
            final List<ExpandableNotificationGroup> notifications = NLManager.get(this).uiNotifications();
            for (ExpandableNotificationGroup notificationGroup : notifications) {
                combinedItems.add(new CombinedItem(notificationGroup));
            }
        }
        if (SettingsHelper.get(this).widgetLockShowEvents() ) {
            int pos =  0;
            for (CalendarHelper.EventInfo eventInfo : events) {
                if (pos > 2 && !adapterDisplayControl.eventsAll) continue;
                combinedItems.add(new CombinedItem(eventInfo, pos, 0));
                pos++;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventsAdapter.update(combinedItems);
                eventsLayout.setStackFromEnd(events.size() > 0
                        && adapterDisplayControl.notificationsState != NotificationsState.LIST);
            }
        });

    }

    /**
     * True when CalendarHelper has at least one event, regardless of whether the events setting
     * shows them.
     */
    public boolean hasEvents() {
        final List<CalendarHelper.EventInfo> events = CalendarHelper.get(this).getEvents();
        return events.size() > 0;
    }


    /**
     * Returns an unstarted 500 ms animator moving the clock holder's top margin from its current
     * value to the target, requesting layout of root on each frame. For example, BOTTOM on a 1920
     * px display targets 640.
     */
    private Animator moveClock(ClockPos pos) {

        int targetTop = 0;

        switch (pos) {
            case TOP:
                targetTop = calcClockTop();
                break;
            case CENTER:
                targetTop = calcClockCenter();
                break;
            case BOTTOM:
                targetTop = (int) (Utils.getDisplayHeight(this) / 3f);
                break;

        }

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) digitalClockHolder.getLayoutParams();
        ValueAnimator topMarginAnimator = ValueAnimator.ofInt(params.topMargin, targetTop);
        topMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                params.topMargin = val;
                root.requestLayout();
            }
        });
        topMarginAnimator.setDuration(500);
        return topMarginAnimator;
    }

    /**
     * Treats screens with more than 500 vertical dots per inch as tall.
     */
    private boolean isTall() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.ydpi > 500;
    }

    /**
     * On tall screens 15% of the display height, for example 2400 px gives 360; otherwise the
     * lock_clock_top_margin_events dimension.
     */
    private int calcClockTop() {
        return isTall() ? Math.round(Utils.getDisplayHeight(this)* 0.15f): getResources().getDimensionPixelSize(R.dimen.lock_clock_top_margin_events);
    }

    /**
     * Same formula as calcClockTop, so TOP and CENTER currently place the clock at the same
     * height.
     */
    private int calcClockCenter() {
        return isTall() ? Math.round(Utils.getDisplayHeight(this)* 0.15f): getResources().getDimensionPixelSize(R.dimen.lock_clock_top_margin_events);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the lock screen
    }

    /**
     * Reapplies the weekday or charging colour and tells the adapter the charging state so rows
     * can restyle.
     */
    private void updateTheme() {
        lockBgOverlay.setBackgroundColor(colorOnWeekDay());
        lockBgOverlay2.setBackgroundColor(colorOnWeekDay());
        lockCirclesBg.setTintColor(colorOnWeekDay());
        if (eventsAdapter != null) {
            eventsAdapter.setCharging(TimeProvider.get().isCharging());
        }
    }


    /**
     * Only for layouts with the alarm holder. The next alarm is read on Lollipop and later; below
     * that there is none and the holder is hidden. The date line becomes a countdown: toHours
     * truncates, so 95 minutes shows 1 hour, and 59 minutes shows in minutes.
     */
    public void updateLandscape() {
        if (landscapeAlarmHolder != null) {
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            AlarmManager.AlarmClockInfo clockInfo = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clockInfo = manager.getNextAlarmClock();
            }
            if (clockInfo == null) {
                landscapeAlarmHolder.setVisibility(View.GONE);
            } else {
                landscapeAlarmHolder.setVisibility(View.VISIBLE);
                DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT );
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alarmTitle.setText(timeFormat.format(new Date(clockInfo.getTriggerTime())));
                    long diff = clockInfo.getTriggerTime() - TimeProvider.get().getTime();
                    if (TimeUnit.MILLISECONDS.toHours(diff) == 0) {
                        calendarView.setText(getResources().getString(R.string.wake_up_in_minutes, TimeUnit.MILLISECONDS.toMinutes(diff)));
                    } else {
                        calendarView.setText(getResources().getString(R.string.wake_up_in_hours, TimeUnit.MILLISECONDS.toHours(diff)));

                    }
                }
            }
        }
    }

    /**
     * Redraws the icon row on the UI thread when NLManager reports its first full set of
     * notifications.
     */
    @Override
    public void onInitialUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fillNotifications(true);
            }
        });
    }

    /**
     * Collapses events to three, then shows the new notification, or in LIST just extends the list
     * timer.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eventsAdapter != null) {
                    changeEventsMode(false);
                }
                displayNewNotification(sbn);
            }
        });
    }

    /**
     * Only the open list is refreshed here; the icon row is redrawn by the posted and removed
     * callbacks.
     */
    @Override
    public void onNotificationsUpdated(StatusBarNotification sbn) {
        if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateEventsAdapter(CalendarHelper.get(LockActivity.this).getEvents());
                }
            });

        }
    }

    /**
     * In LIST, removing the last notification returns to icons at once; otherwise the icon row is
     * redrawn so the removed app's icon disappears.
     */
    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eventsAdapter != null) {
                    changeEventsMode(false);
                }
                if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
                    if (NLManager.get(LockActivity.this).getNotifications().size() == 0) {
                        //exit list
                        handler.removeMessages(MSG_HIDE_ALL_NOTIFICATIONS);
                        handler.sendEmptyMessage(MSG_HIDE_ALL_NOTIFICATIONS_FORCE);
                    }
                } else {
                    fillNotifications(false);
                }
            }
        });
    }



    private List<CombinedItem> getCombinedEvents() {
        return null;
    }

    /**
     * In LIST, a new notification only restarts the 5 s list timer. Otherwise the state becomes
     * NEW: a view with icon, title and styled subtitle fades in over the holder's current content,
     * which is removed when the animation ends. Tapping opens the notification, and after 8 s the
     * icon row returns.
     */
    private void displayNewNotification(final StatusBarNotification statusBarNotification) {
        final NotificationWrapper notificationWrapper = new NotificationWrapper(statusBarNotification);
        // Cancels the hide from an earlier new notification so each new one gets its own full 8 s.
        handler.removeMessages(MSG_HIDE_CURRENT_NOTIFICATION);

        if (this.notificationHolder != null) {
            if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
                handler.removeMessages(MSG_HIDE_ALL_NOTIFICATIONS);
                handler.sendEmptyMessageDelayed(MSG_HIDE_ALL_NOTIFICATIONS,
                        DELAY_HIDE_NOTIFICATIONS_LIST);
            } else {
                adapterDisplayControl.notificationsState = NotificationsState.NEW;
                Scene call = new Scene(notificationHolder);

                ViewGroup descView = (ViewGroup) LayoutInflater.from(this).
                        inflate(R.layout.view_current_notification, notificationHolder, false);


                ImageView ic = descView.findViewById(R.id.icon);
                ViewCompat.setTransitionName(ic, getNotificationKey("image", notificationWrapper.getStatusBarNotification()));
                ic.setImageBitmap(Utils.getNotificationIcon(this, notificationWrapper.getStatusBarNotification()));
                TextView title = descView.findViewById(R.id.title);
                ViewCompat.setTransitionName(title, "title");
                title.setText(notificationWrapper.getTitle());
                TextView subtitle = descView.findViewById(R.id.sub_title);
                ViewCompat.setTransitionName(subtitle, "subTitle");
                SpannableString subtitleText = Utils.spannable(notificationWrapper.getText());
                styler.styleMessage(subtitleText, null);
                subtitle.setText(subtitleText);
                // An empty subtitle is removed from layout so the title sits alone.
                if (TextUtils.isEmpty(subtitleText)) {
                    subtitle.setVisibility(View.GONE);
                }


                Scene scene = new Scene(notificationHolder, descView);

                Transition rotateIn = new Rotate(-45, 0);
                Transition scaleIn = new Scale(0, 1f);
                TransitionSet mainIconSet = new TransitionSet();
                mainIconSet.addTransition(rotateIn);
                mainIconSet.addTransition(scaleIn);
                mainIconSet.addTarget(ic);


                Transition fadeout = new Fade();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fadeout.excludeTarget("title", true);
                    fadeout.excludeTarget("subTitle", true);
                }
                fadeout.setDuration(200);

                Transition slideLeftToRight = new Slide(Gravity.RIGHT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    slideLeftToRight.addTarget("title");
                    slideLeftToRight.addTarget("subTitle");
                }
                slideLeftToRight.setDuration(1000);



                Transition fadeIn = new Fade();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fadeIn.addTarget("title");
                    fadeIn.addTarget("subTitle");
                    fadeIn.addTarget(getNotificationKey("image", notificationWrapper.getStatusBarNotification()));
                }
                fadeIn.setDuration(1000);


                TransitionSet crossFade = new TransitionSet();
                TransitionSet appear = new TransitionSet();
                appear
                    .addTransition(slideLeftToRight)
                    .addTransition(fadeIn)
                    .addTransition(mainIconSet)
                ;
                crossFade
                    .addTransition(fadeout)
                    .addTransition(appear)
                ;

                // Start values for the animators below: the icon is hidden, rotated -45 degrees
                // and half scaled, and the text is hidden and shifted sideways by the dimension.
                // The animators then bring alpha to 1, translation and rotation to 0, and scale
                // from 0 to 1.
                ic.setAlpha(0f);
                ic.setRotation(-45f);
                ic.setScaleX(0.5f);
                ic.setScaleY(0.5f);
                title.setAlpha(0f);
                title.setTranslationX(getResources().getDimension(R.dimen.lock_new_notification_translation_y));
                subtitle.setAlpha(0f);
                subtitle.setTranslationX(getResources().getDimension(R.dimen.lock_new_notification_translation_y));


                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> goneAnimators = new ArrayList<>();
                List<Animator> appearAnimators = new ArrayList<>();
                final List<View> currentViews = new ArrayList<>();


                // Snapshots the views already in the holder before descView is added, so only
                // those fade out and get removed at the end.
                for (int i = 0; i < notificationHolder.getChildCount(); i++) {
                    currentViews.add(notificationHolder.getChildAt(i));
                    goneAnimators.add(
                            ObjectAnimator.ofFloat(notificationHolder.getChildAt(i), "alpha", 1f, 0f)
                    );

                }

                notificationHolder.addView(descView);

                appearAnimators.add(ObjectAnimator.ofFloat(ic, "alpha", 0f, 1f));
                appearAnimators.add(ObjectAnimator.ofFloat(title, "alpha", 0f, 1f));
                appearAnimators.add(ObjectAnimator.ofFloat(title, "translationX", 0));
                appearAnimators.add(ObjectAnimator.ofFloat(subtitle, "alpha", 0f, 1f));
                appearAnimators.add(ObjectAnimator.ofFloat(subtitle, "translationX", 0));
                appearAnimators.add(ObjectAnimator.ofFloat(ic, "scaleX", 0f, 1f));
                appearAnimators.add(ObjectAnimator.ofFloat(ic, "scaleY", 0f, 1f));
                appearAnimators.add(ObjectAnimator.ofFloat(ic, "rotation", 0f));
                // The dividers are looked up across the whole activity and faded in with the new
                // notification.
                appearAnimators.add(ObjectAnimator.ofFloat(findViewById(R.id.bottom_divider), "alpha", 0f, 1f));
                appearAnimators.add(ObjectAnimator.ofFloat(findViewById(R.id.top_divider), "alpha", 0f, 1f));

                AnimatorSet appearSet = new AnimatorSet();
                // The new content takes 500 ms and the old 200 ms; played together, the end
                // listener fires after the longer one.
                appearSet.setDuration(500);
                appearSet.playTogether(appearAnimators);
                AnimatorSet goneSet = new AnimatorSet();
                goneSet.setDuration(200);
                goneSet.playTogether(goneAnimators);
                animatorSet.playTogether(goneSet, appearSet);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        for (View holderView : currentViews) {
                            notificationHolder.removeView(holderView);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.start();

                descView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openNotification(LockActivity.this, notificationWrapper.getStatusBarNotification());
                    }
                });

                handler.sendEmptyMessageDelayed(MSG_HIDE_CURRENT_NOTIFICATION, DELAY_HIDE_CURRENT_NOTIFICATION);
            }

        }
    }


    private void fillNotifications(boolean initial) {
        fillNotifications(initial, null);
    }

    /**
     * Sets the state to ICONS. With permission, it builds a row of up to three group icons plus a
     * "+N" circle when there are more groups, for example 5 groups give 3 icons and "+2". The old
     * content fades out over 200 ms while the row fades in over 500 ms, then the old child is
     * removed, transitionListener is called with null, and the list is rebuilt.
     */
    private void fillNotifications(boolean initial, final Transition.TransitionListener transitionListener) {
        if (notificationHolder != null) {
            adapterDisplayControl.notificationsState = NotificationsState.ICONS;
            if (NLManager.get(this).hasPermission(this)) {

                // Tapping or swiping down on the row opens the notification list.
                SwipableView desc = new SwipableView(this);
                desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNotificationHolderClick();
                    }
                });
                desc.setSwipeListener(new SwipableView.SwipeListener() {
                    @Override
                    public void onSwipeDown() {
                        onNotificationHolderClick();
                    }
                });

                FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                descParams.gravity = Gravity.TOP;
                desc.setLayoutParams(descParams);
                desc.setGravity(Gravity.CENTER);
                desc.setOrientation(LinearLayout.HORIZONTAL);

                List<NotificationGroup> notifications = NLManager.get(this).getGroups();

                int i = 0;
                for (NotificationGroup st : notifications) {
                    // Stops after three icons; the "+N" circle below stands for the rest.
                    if (i > 2) {
                        break;
                    }
                    View ntLayout = LayoutInflater.from(this).inflate(R.layout.item_all_notification, desc, false);

                    ImageView imageView = ntLayout.findViewById(R.id.icon);
                    ViewCompat.setTransitionName(imageView, getNotificationKey("image", st));
                    ViewCompat.setTransitionName(ntLayout, String.format("%s:%s:layout", st.getPackageName(), st.getGroupName()));

                    // Gives the three icon views ids 0, 1 and 2.
                    ntLayout.setId(i);
                    // Uses the first notification in each group for the icon, so every group must
                    // hold at least one notification.
                    imageView.setImageBitmap(Utils.getNotificationIcon(LockActivity.this, st.getNotifications().get(0).getStatusBarNotification()));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = 10;
                    desc.addView(ntLayout, layoutParams);
                    i++;
                }

                if (notifications.size() > 3) {
                    View ntLayout = LayoutInflater.from(this).inflate(R.layout.item_all_notification, desc, false);
                    ImageView imageView = ntLayout.findViewById(R.id.icon);
                    ViewCompat.setTransitionName(ntLayout, "null:0:layout");
                    ViewCompat.setTransitionName(imageView, "null:0:image");
                    imageView.setImageBitmap(getNotificationMore(notifications.size() - 3));
                    desc.addView(ntLayout);
                }

                // Captured before desc is added, so index 0 is still the old content when the fade
                // ends and removeViewAt(0) drops it.
                final View current = notificationHolder.getChildAt(0);

                notificationHolder.addView(desc);
                try {

                    List<Animator> animators = new ArrayList<>();
                    desc.setAlpha(0f);
                    AnimatorSet transition = new AnimatorSet();
                    if (current != null) {
                        //Move out old content
                        ValueAnimator alphaOut = ObjectAnimator.ofFloat(current, "alpha", 0f);
                        alphaOut.setDuration(200);
                        animators.add(alphaOut);
                    }
                    //Move in new content
                    ValueAnimator alphaIn = ObjectAnimator.ofFloat(desc, "alpha",  1f);
                    alphaIn.setDuration(500);

                    animators.add(alphaIn);
                    transition.playTogether(animators);
                    transition.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (notificationHolder.getChildCount() > 1)
                                notificationHolder.removeViewAt(0);
                            if (transitionListener != null) {
                                transitionListener.onTransitionEnd(null);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    transition.start();
                } catch (Exception e) {
                    desc.setAlpha(1f);
                    current.setAlpha(0f);
                    if (notificationHolder.getChildCount() > 1)
                        notificationHolder.removeViewAt(0);
                    if (transitionListener != null) {
                        transitionListener.onTransitionEnd(null);
                    }
                }
                updateCalendar();
            } else {
                displayNoPermission();
            }
        }

    }


    /**
     * Loads the group's app icon at xxxhdpi density from the app's resources, or through loadIcon
     * when the app declares no icon; any failure, such as an unknown package, returns null.
     */
    private Drawable getGroupIcon(Context context, NotificationGroup group) {
        Drawable drawable = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(group.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.icon != 0) {
                Resources resources = packageManager.getResourcesForApplication(applicationInfo);
                drawable = resources.getDrawableForDensity(applicationInfo.icon, DisplayMetrics.DENSITY_XXXHIGH);
            } else {
                drawable = applicationInfo.loadIcon(packageManager);
            }
        } catch (Throwable ignore) {

        }
        return drawable;
    }

    /**
     * Shows a permission request card while notificationPermDisplayDecline() returns 0. Grant asks
     * NLManager to request access; cancel clears the holder and records the decline, so later
     * calls show nothing.
     */
    private void displayNoPermission() {
        if (SettingsHelper.get(this).notificationPermDisplayDecline() == 0) {
            View notPermView = LayoutInflater.from(this).inflate(R.layout.view_no_notification_permission, notificationHolder, false);
            ImageView icon = notPermView.findViewById(R.id.icon);
            icon.setImageResource(R.mipmap.ic_launcher);
            TextView title = notPermView.findViewById(R.id.title);
            title.setText(R.string.not_permission_notification_title);
            TextView subTitle = notPermView.findViewById(R.id.sub_title);
            subTitle.setText(R.string.not_permission_notification_subtitle);

            notPermView.findViewById(R.id.grant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NLManager.get(LockActivity.this).requestPermissions(LockActivity.this);
                }
            });
            notPermView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationHolder.removeAllViews();
                    SettingsHelper.get(LockActivity.this).notificationPermDecline();

                }
            });
            notificationHolder.removeAllViews();
            notificationHolder.addView(notPermView);
        }
    }

    /**
     * Draws a square bitmap the size of one icon with white "+N" centred and a ring. Align.CENTER
     * centres x, and a baseline of centre plus half the text height centres y. The ring radius is
     * width/2 - 2*stroke: with width 48 and stroke 2 the radius is 20, so the stroke stays inside
     * the bitmap.
     */
    private Bitmap getNotificationMore(int size) {
        int width = getResources().getDimensionPixelSize(R.dimen.lock_notification_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.lock_notification_icon_text));
        paint.setColor(Color.WHITE);

        Rect bounds = new Rect();
        String text = String.format("+%d", size);
        paint.getTextBounds(text, 0, text.length(), bounds);
        c.drawText(text, width/2, width/2 + bounds.height()/2, paint);


        paint.setStyle(Paint.Style.STROKE);
        int stroke = getResources().getDimensionPixelSize(R.dimen.lock_notification_icon_stroke_width);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.lock_notification_divider_color));
        c.drawCircle(width/2, width/2, width/2 - stroke*2, paint);

        return bitmap;
    }

    /**
     * Bound to a holder tap (Optional allows layouts without it) and also called from the row's
     * tap or swipe and from pulling down. It needs permission and at least one group, then
     * switches to LIST: the clock moves to TOP and events collapse when it arrives. The icon row
     * fades out over 200 ms, then the holder is cleared and the 5 s list timer starts.
     * updateCalendar puts the groups at the top of the list.
     */
    @Optional @OnClick(R.id.notification_holder)
    public void onNotificationHolderClick() {
        if (NLManager.get(this).hasPermission(this) && NLManager.get(this).getGroups().size() != 0) {
            adapterDisplayControl.notificationsState = NotificationsState.LIST;

            final Animator c;
            if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
                c = moveClock(ClockPos.TOP);
            } else {
                c = moveClock(hasEvents() ? ClockPos.CENTER: ClockPos.BOTTOM);
            }
            c.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    changeEventsMode(false);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            c.start();

            View notsView = notificationHolder.getChildAt(0);

            AnimatorSet transition = new AnimatorSet();
            Animator alphaOut = ObjectAnimator.ofFloat(notsView, "alpha", 0f);
            alphaOut.setDuration(200);
            transition.playTogether(alphaOut);
            transition.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    notificationHolder.removeAllViews();
                    handler.removeMessages(MSG_HIDE_ALL_NOTIFICATIONS);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_ALL_NOTIFICATIONS,
                            DELAY_HIDE_NOTIFICATIONS_LIST);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            changeEventModeOne(true);
            transition.start();
            updateCalendar();
        }
    }

    private AnimatorSet changeEventModeOne(boolean b) {
        return null;
    }

    /**
     * The forced-hide message is only queued, so changeEventsMode(true) runs first. The message
     * handler then leaves LIST without resetting eventsAll, so all events stay shown.
     */
    @Optional @OnClick(R.id.more_events_holder)
    public void onMoreEventsClick() {
        handler.removeMessages(MSG_HIDE_ALL_NOTIFICATIONS);
        handler.sendEmptyMessage(MSG_HIDE_ALL_NOTIFICATIONS_FORCE);
        changeEventsMode(true);
    }

    /**
     * The only place eventsAll changes; the list and the more-events label are rebuilt right
     * after.
     */
    private void changeEventsMode(final boolean full) {
        adapterDisplayControl.eventsAll = full;
        updateCalendar();
        updateMoreEvents();
    }




    /**
     * Each touch while the list is open pushes its collapse back 5 s. The slide control sees every
     * event first, and when it reports the event handled, the normal view dispatch is skipped.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (adapterDisplayControl.notificationsState == NotificationsState.LIST) {
            handler.removeMessages(MSG_HIDE_ALL_NOTIFICATIONS);
            handler.sendEmptyMessageDelayed(MSG_HIDE_ALL_NOTIFICATIONS,
                    DELAY_HIDE_NOTIFICATIONS_LIST);
        }
        boolean handled = false;
        if (slideControl != null) {
            handled = slideControl.handleMotionEvent(ev);
        }
        return handled || super.dispatchTouchEvent(ev);
    }

    /**
     * Restores immersive mode through root whenever the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    /**
     * Clock targets for moveClock: TOP while the notification list is open, CENTER with events,
     * BOTTOM without them.
     */
    enum ClockPos {
        TOP, CENTER, BOTTOM
    }

    /**
     * ICONS is the icon row, NEW is a single just-posted notification in the holder, and LIST is
     * the notification groups shown in the events RecyclerView.
     */
    enum NotificationsState {
        ICONS, NEW, LIST
    }

    /**
     * Shared display state read and written by UI callbacks, handler messages and the layout
     * manager's overscroll logic.
     */
    private static class AdapterDisplayControl {

        NotificationsState notificationsState = NotificationsState.ICONS;

        boolean eventsAll = false;

    }


    /**
     * Unlike shouldFinishOnCallState, this receiver checks only the telephony call state, using
     * the activity's TelephonyManager rather than the broadcast's extras.
     */
    private class IncomingCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telephony = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                finish();
            }
        }

    }

}
