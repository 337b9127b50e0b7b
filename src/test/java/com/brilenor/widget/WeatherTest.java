/*
 * Robolectric tests for the weather path. A fixed location and a stubbed Awareness reading feed
 * WeatherManager, and the tests check what the widget and the lock screen then show. CityGeocoder
 * replaces Geocoder, so every location resolves to the static city field, which tearDown clears
 * along with Phone. Readings are swapped through Awareness.SnapshotApi.setReading and clearReading
 * between fetches. Because the app time is pinned before each test, the minute cannot turn between
 * updates.
 */
package com.brilenor.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilenor.widget.db.SettingsHelper;
import com.brilenor.widget.events.WeatherUpdatedEvent;
import com.brilenor.widget.logic.TimeProvider;
import com.brilenor.widget.logic.WeatherManager;
import com.brilenor.widget.ui.LockActivity;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.state.Weather;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9 of shared/JOBS.md: WeatherManager connects, fetches the Awareness reading and resolves the
 * city; the widget and the lock screen show it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WeatherTest.CityGeocoder.class)
public class WeatherTest {

    @Before
    public void pinTheMinute() {
        // When the minute turns between two widget updates, WidgetReceiver re-pushes that update's
        // views for 3 s, over any later update (the weather's too). A fixed app time keeps the
        // minute from turning mid-test.
        TimeProvider.get().setTime(12, 0);
    }

    @After
    public void tearDown() throws Exception {
        CityGeocoder.city = null;
        Phone.reset();
    }

    @Test
    public void readingAndCityReachWidgetAndLockScreen() throws Exception {
        // Fine location is granted and a GPS last-known fix is set, so the manager has both the
        // permission and a location to hand to the geocoder.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.72);
        here.setLongitude(-9.14);
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CityGeocoder.city = "Lisbon";
        // 21.6 degrees is expected to show as "22º", so the shown value is rounded, not truncated.
        Awareness.SnapshotApi.setReading(new Weather(21.6f, Weather.CONDITION_RAINY));
        int id = Phone.addWidget(250, 110);

        WeatherManager.get(Phone.app());
        // The city is resolved on the geocoder's thread, which then posts the update.
        for (int i = 0; i < 250 && (WeatherManager.get(Phone.app()).getCity() == null
                || Phone.widgetView(id).findViewById(R.id.weather_text).getVisibility() != View.VISIBLE); i++) {
            Phone.idle();
            Thread.sleep(20);
        }
        assertShown(Phone.widgetView(id), "22º", R.drawable.ic_weather_rainy);

        // A lock screen built after the reading arrived shows it at once, together with the city
        // line.
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertShown(lock.getWindow().getDecorView(), "22º", R.drawable.ic_weather_rainy);
        TextView city = lock.findViewById(R.id.weather_city);
        assertEquals(View.VISIBLE, city.getVisibility());
        assertEquals("Lisbon", city.getText().toString());
    }

    @Test
    public void nothingWithoutLocationPermissionUntilGranted() {
        // A reading is available but no location permission is granted, so after idling there is
        // no weather, and both screens hide their weather views.
        Awareness.SnapshotApi.setReading(new Weather(21.6f, Weather.CONDITION_RAINY));
        int id = Phone.addWidget(250, 110);
        WeatherManager.get(Phone.app());
        Phone.idle();
        assertNull(WeatherManager.get(Phone.app()).getWeather());
        assertHidden(Phone.widgetView(id));
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertHidden(lock.getWindow().getDecorView());

        // The user allows location on the settings screen's request.
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted in the shadow first, and then the activity's result callback
        // is called with request code 100 and a granted result. After idling, the widget shows the
        // reading.
        settings.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Phone.idle();
        assertShown(Phone.widgetView(id), "22º", R.drawable.ic_weather_rainy);

        // The widget shows it only with the weather setting on.
        SettingsHelper.get(Phone.app()).widgetDisplayWeather(false);
        WidgetApp.updateWidgets(Phone.app());
        Phone.idle();
        assertHidden(Phone.widgetView(id));
    }

    @Test
    public void onlyANewTemperatureIsPostedAndAFailureClears() {
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Awareness.SnapshotApi.setReading(new Weather(21.6f, Weather.CONDITION_RAINY));
        int id = Phone.addWidget(250, 110);
        WeatherManager weather = WeatherManager.get(Phone.app());
        Phone.idle();
        // Registered after the first fetch has already run, so only the later fetches are counted.
        Updates updates = new Updates();
        EventBus.getDefault().register(updates);

        // Same 21.6 temperature with a different condition: no event is posted, and even a forced
        // update still shows the rainy icon, so the held reading was kept.
        Awareness.SnapshotApi.setReading(new Weather(21.6f, Weather.CONDITION_CLEAR));
        weather.fetchWeather();
        Phone.idle();
        assertEquals(0, updates.count);
        WidgetApp.updateWidgets(Phone.app());
        Phone.idle();
        assertShown(Phone.widgetView(id), "22º", R.drawable.ic_weather_rainy);

        // A new temperature, 15, posts one event, and the widget changes without an explicit
        // updateWidgets; the cloudy condition maps to the partly cloudy icon.
        Awareness.SnapshotApi.setReading(new Weather(15f, Weather.CONDITION_CLOUDY));
        weather.fetchWeather();
        Phone.idle();
        assertEquals(1, updates.count);
        assertShown(Phone.widgetView(id), "15º", R.drawable.ic_weather_partlycloudy);

        // With no reading, the fetch clears the held weather, and the next update hides it.
        Awareness.SnapshotApi.clearReading();
        weather.fetchWeather();
        Phone.idle();
        assertNull(weather.getWeather());
        WidgetApp.updateWidgets(Phone.app());
        Phone.idle();
        assertHidden(Phone.widgetView(id));
    }

    private static void assertShown(View root, String text, int icon) {
        TextView temperature = root.findViewById(R.id.weather_text);
        ImageView image = root.findViewById(R.id.weather_icon);
        assertEquals(View.VISIBLE, temperature.getVisibility());
        assertEquals(text, temperature.getText().toString());
        assertEquals(View.VISIBLE, image.getVisibility());
        // The icon is checked by the resource id the drawable was created from, as recorded by the
        // Robolectric shadow.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static void assertHidden(View root) {
        // Only GONE passes; an INVISIBLE view fails this check.
        assertEquals(View.GONE, root.findViewById(R.id.weather_text).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.weather_icon).getVisibility());
    }

    public static class Updates {
        int count;

        @Subscribe
        public void onWeather(WeatherUpdatedEvent event) {
            count++;
        }
    }

    /** The phone's geocoder: resolves any location to the city a test names. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Volatile because tests write it on the main thread while getFromLocation is called from
         * the geocoder's thread. When it is null, the locality is left unset.
         */
        static volatile String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }
}
