/*
 * Robolectric tests that drive the settings screen, the settings store and the widget
 * configuration activity through their views, then check what was stored or started. open() runs
 * MainActivity through its whole start-up lifecycle and idles, and click() clicks and idles, so
 * anything posted by the app has run before the assertions. Values are read back through a new
 * SettingsHelper on the application context. Phone.reset() runs after each test.
 */
package com.brilenor.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;

import com.brilenor.widget.db.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 (settings screen), 3 (settings store) and 5 (widget configuration). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The five switches in the order the first test walks them. Its expectations hold only because
     * that test stores weather as off before the screen opens, so this is the one switch that
     * starts unchecked.
     */
    private static final int[] SWITCHES = {R.id.setting_use_24_clock_switch, R.id.setting_display_weather_switch,
            R.id.setting_show_events_switch, R.id.setting_lock_enabled_switch, R.id.setting_lock_show_events_switch};

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so whatever Phone set up during one test, such as the companion
        // app install, is undone before the next.
        Phone.reset();
    }

    private static ActivityController<MainActivity> open() {
        // setup() takes the activity through create, start, postCreate, resume and visible. The
        // idle afterwards lets work posted during those steps finish before a test reads views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle();
        return controller;
    }

    private static void click(Activity activity, int id) {
        // performClick runs the click listener synchronously; idling afterwards flushes whatever
        // that listener posted.
        activity.findViewById(id).performClick();
        Phone.idle();
    }

    private static boolean checked(Activity activity, int id) {
        // Reads any switch through the Checkable interface; an id whose view is not Checkable
        // throws ClassCastException.
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    private static SettingsHelper stored() {
        // Built fresh on each call, so each assertion reads through a new helper rather than one
        // kept from earlier in the test.
        return new SettingsHelper(Phone.app());
    }

    @Test
    public void togglingEachSwitchStoresItsValue() {
        // The companion app is installed first so the two events switches can be turned on;
        // without it they stay off, as the next test shows.
        Phone.installCompanion();
        // Stored before the screen opens, so the screen must take its state from the store: every
        // switch is expected checked except this one.
        stored().widgetDisplayWeather(false);
        MainActivity activity = open().get();
        for (int id : SWITCHES) {
            assertEquals(id != R.id.setting_display_weather_switch, checked(activity, id));
            // One click flips each switch. Four go from on to off and weather goes from off to on,
            // which gives the five stored values asserted below.
            click(activity, id);
        }
        SettingsHelper s = stored();
        assertFalse(s.widgetUse24Clock());
        assertTrue(s.widgetDisplayWeather());
        assertFalse(s.widgetShowEvents());
        assertFalse(s.widgetLockEnabled());
        assertFalse(s.widgetLockShowEvents());
        // a key written a third time keeps the last value; an unset key gives its default
        click(activity, R.id.setting_use_24_clock_switch);
        assertTrue(stored().widgetUse24Clock());
        assertEquals(Gravity.CENTER, stored().widgetGravity());
        assertEquals(0, stored().notificationPermDisplayDecline());
    }

    @Test
    public void eventsSwitchesNeedTheCompanionAppAndPromoOpensTheStore() {
        // No companion app is installed here, so turning on either events switch is refused and
        // the promo is shown instead.
        MainActivity activity = open().get();
        View promo = activity.findViewById(R.id.promo_layout);
        assertEquals(View.GONE, promo.getVisibility());
        for (int id : new int[]{R.id.setting_show_events_switch, R.id.setting_lock_show_events_switch}) {
            assertFalse(checked(activity, id));
            click(activity, id);
            // The switch stays unchecked, yet the stored flag is not cleared: both stored events
            // flags still read true after the loop.
            assertFalse(checked(activity, id));
            assertEquals(View.VISIBLE, promo.getVisibility());
            // back closes this promo and stays on the screen
            activity.onBackPressed();
            assertEquals(View.GONE, promo.getVisibility());
            // The activity is not finishing, so the back press was used up by closing the promo.
            assertFalse(activity.isFinishing());
        }
        // the stored values are left as they were
        assertTrue(stored().widgetShowEvents());
        assertTrue(stored().widgetLockShowEvents());
        click(activity, R.id.promo_open);
        // The promo button starts an activity whose data URI names the companion package; the
        // shadow records the intent instead of launching anything.
        assertEquals("market://details?id=" + GoodDayHelper.PACKAGE_NAME,
                shadowOf(Phone.app()).getNextStartedActivity().getDataString());
        // a long press on save toggles debug, a second one turns it back
        boolean debug = Debug.debug;
        activity.findViewById(R.id.save).performLongClick();
        assertEquals(!debug, Debug.debug);
        assertEquals(debug ? "Debug disabled" : "Debug enabled", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.save).performLongClick();
        assertEquals(debug, Debug.debug);
    }

    @Test
    public void pagerChoiceIsSavedOnlyBySave() {
        MainActivity activity = open().get();
        ViewPager pager = activity.findViewById(R.id.gravity_pager);
        assertEquals(1, pager.getCurrentItem());
        // each preview shows the clock at its page's side
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            View clock = page.getView().findViewById(R.id.digital_clock);
            View row = (View) clock.getParent();
            int gravity = page.getArguments().getInt("gravity");
            // Expected clock left edge within its row. LEFT gives the left padding, RIGHT gives
            // row width minus right padding minus clock width, and anything else gives half the
            // free space. For example, a 300 px row with a 100 px clock gives 100.
            int expectedLeft = gravity == Gravity.LEFT ? row.getPaddingLeft()
                    : gravity == Gravity.RIGHT ? row.getWidth() - row.getPaddingRight() - clock.getWidth()
                    : (row.getWidth() - clock.getWidth()) / 2;
            // A zero-width clock in a zero-width row would give 0 for both sides of the check
            // below, so a drawn clock width is required first.
            assertTrue(clock.getWidth() > 0);
            // The one-pixel delta allows for rounding when the free space is odd.
            assertEquals(expectedLeft, clock.getLeft(), 1);
        }
        pager.setCurrentItem(0);
        click(activity, R.id.save);
        assertEquals(Gravity.LEFT, stored().widgetGravity());
        assertTrue(activity.isFinishing());

        ActivityController<MainActivity> again = open();
        pager = again.get().findViewById(R.id.gravity_pager);
        // The reopened screen starts on the page of the stored gravity, LEFT, rather than the
        // centre page.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        // Back finishes without saving, so LEFT is still stored although page 2 was selected.
        assertEquals(Gravity.LEFT, stored().widgetGravity());
        // leaving the screen updates the widgets
        shadowOf(Phone.app()).clearBroadcastIntents();
        again.pause();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                shadowOf(Phone.app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void widgetConfigurationReturnsTheWidgetIdOrOpensThePromo() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        // create() alone is enough for the configure intent: the activity sets RESULT_OK with the
        // same widget id, 42, and finishes.
        Activity config = Robolectric.buildActivity(WidgetSettingsActivity.class, configure).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(42, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());

        // a tap on the widget without the companion app: the settings screen with its promo
        Intent tap = new Intent().putExtra("extra_widget", 1);
        // With no companion app, a widget tap makes this activity start MainActivity with
        // extra_promo set to 1.
        Robolectric.buildActivity(WidgetSettingsActivity.class, tap).create();
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("extra_promo", 0));
        // Handing that started intent to a new MainActivity shows the promo at once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        View promo = main.get().findViewById(R.id.promo_layout);
        assertEquals(View.VISIBLE, promo.getVisibility());
        main.get().onBackPressed();
        // When the screen is opened from a widget tap, back leaves the promo showing, unlike in
        // the previous test.
        assertEquals(View.VISIBLE, promo.getVisibility());

        // with the companion app the tap opens it
        Phone.installCompanion();
        // The same tap intent is reused; once the companion is installed, the started activity
        // belongs to the companion package.
        Robolectric.buildActivity(WidgetSettingsActivity.class, tap).create();
        started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(GoodDayHelper.PACKAGE_NAME, started.getComponent().getPackageName());
    }
}
