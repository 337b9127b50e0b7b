/*
 * Keeps one process-wide weather snapshot and city name for the widget. The constructor connects a
 * Play services client with the Awareness and location APIs, and onConnected then calls
 * fetchWeather. fetchWeather asks for a weather snapshot; when the Celsius temperature differs
 * from the stored one, it reads the last known location and resolves its locality on a background
 * thread. Subscribers learn of new data through a WeatherUpdatedEvent on the default EventBus and
 * then read getWeather and getCity.
 */
package com.brilenor.widget.logic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.brilenor.widget.R;
import com.brilenor.widget.events.WeatherUpdatedEvent;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class WeatherManager implements
    GoogleApiClient.ConnectionCallbacks {

  /**
   * Created lazily by get. The weather callback locks on this object, and getWeather locks on the
   * same object when it is reached through get.
   */
  static private WeatherManager instance;
  /**
   * Static and assigned on the geocoder thread. It stays null until a lookup returns an address,
   * and it can still be null afterwards when that address has no locality.
   */
  static private String city;
  private final GoogleApiClient client;
  private Weather weather;
  private final Context context;
  private Location lastLocation;

  /**
   * Connects at once but sends no request here; the first fetch comes from onConnected once the
   * connection completes.
   */
  public WeatherManager(Context context) {
    client = new GoogleApiClient.Builder(context)
            .addApi(Awareness.API)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .build();
    this.context = context;
    client.connect();
  }

  /**
   * Builds the instance from the application context, so the stored context and client do not hold
   * the caller's context. The method lock keeps two first calls from building two clients.
   */
  synchronized public static WeatherManager get(Context context) {
    if (instance == null) {
      instance = new WeatherManager(context.getApplicationContext());
    }
    return instance;
  }

  public String getCity() {
    return city;
  }


  public boolean hasPermission(Context context) {
    int permissionCheck = ContextCompat.checkSelfPermission(context,
                                                            Manifest.permission.ACCESS_FINE_LOCATION);
    return permissionCheck == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void onConnected(@Nullable Bundle bundle) {
    fetchWeather();
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  /**
   * The request runs asynchronously, and its outcome only shows through the event. Without fine
   * location nothing is sent. A SecurityException thrown while issuing the request is printed and
   * dropped.
   */
  public void fetchWeather() {
    if (hasPermission(context)) {
      try {
        Awareness.SnapshotApi.getWeather(client)
                             .setResultCallback(new ResultCallback<WeatherResult>() {
                               @Override
                               public void onResult(@NonNull WeatherResult weatherResult) {
                                 synchronized (WeatherManager.instance) {
                                   boolean changed = false;
                                   if (weatherResult.getStatus().isSuccess()) {
                                     Weather newWeather = weatherResult.getWeather();
                                     // A null on either side counts as a change, so the first
                                     // snapshot always replaces the stored one, and a success
                                     // without weather clears it.
                                     if (weather == null || newWeather == null) {
                                       changed = true;
                                     } else {
                                       // Only the Celsius temperature is compared. A reading of
                                       // 21.0 followed by 21.0 keeps the old snapshot and sends
                                       // nothing, even if the conditions differ. A reading of 21.0
                                       // followed by 22.0 replaces it.
                                       if (weather.getTemperature(Weather.CELSIUS) != newWeather
                                           .getTemperature(
                                           Weather.CELSIUS)) {
                                         changed = true;
                                       }
                                     }
                                     if (changed) {
                                       weather = newWeather;
                                     }
                                   } else {
                                     // A failed status clears the weather but leaves changed
                                     // false, so no event announces the cleared value.
                                     weather = null;
                                   }
                                   if (changed) {
                                     try {
                                       // With a location, the event waits until the geocoder
                                       // thread has set the city. Without one, or when location
                                       // access is refused, the event is posted at once with the
                                       // city unchanged.
                                       lastLocation = LocationServices.FusedLocationApi
                                           .getLastLocation(client);
                                       if (lastLocation != null) {
                                         getAddressFromLocation(lastLocation, context);
                                       } else {
                                         sendWeatherUpdated();
                                       }
                                     } catch (SecurityException e) {
                                       sendWeatherUpdated();
                                     }
                                   }
                                 }
                               }
                             });
      } catch (SecurityException e) {
        e.printStackTrace();
      }
    }
  }

  private void sendWeatherUpdated() {
    EventBus.getDefault().post(new WeatherUpdatedEvent());
  }

  /**
   * Geocoding can block on network I/O, so each call starts its own thread. An empty result or an
   * IOException posts no event.
   */
  public void getAddressFromLocation(final Location location, final Context context) {
    Thread thread = new Thread() {
      @Override
      public void run() {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
          List<Address> addressList = geocoder.getFromLocation(
              location.getLatitude(), location.getLongitude(), 1);
          if (addressList != null && addressList.size() > 0) {
            Address address = addressList.get(0);
            city = address.getLocality();
            sendWeatherUpdated();
          }
        } catch (IOException e) {
          Log.e("ContentValues", "Impossible to connect to Geocoder", e);
        }
      }
    };
    thread.start();
  }

  public void permissionsGranted() {
    fetchWeather();
  }

  public void permissionsNotGranted() {

  }

  public synchronized Weather getWeather() {
    return weather;
  }

  /**
   * Uses only the first reported condition. It returns -1 for null weather, a null or empty
   * conditions array, CONDITION_UNKNOWN or any unmatched value, so callers check for -1 before
   * loading a drawable.
   */
  static public int weatherCondition(Weather weather) {
    int weatherDrawable = -1;
    if (weather != null) {
      int[] conditions = weather.getConditions();
      if (conditions != null && conditions.length != 0) {
        switch (conditions[0]) {
          case Weather.CONDITION_CLEAR:
            weatherDrawable = R.drawable.ic_weather_sunny;
            break;
          case Weather.CONDITION_CLOUDY:
            weatherDrawable = R.drawable.ic_weather_partlycloudy;
            break;
          case Weather.CONDITION_FOGGY:
            weatherDrawable = R.drawable.ic_weather_foggy;
            break;
          case Weather.CONDITION_HAZY:
            weatherDrawable = R.drawable.ic_weather_hazy;
            break;
          case Weather.CONDITION_ICY:
            weatherDrawable = R.drawable.ic_weather_icy;
            break;
          case Weather.CONDITION_RAINY:
            weatherDrawable = R.drawable.ic_weather_rainy;
            break;
          case Weather.CONDITION_SNOWY:
            weatherDrawable = R.drawable.ic_weather_snowy;
            break;
          case Weather.CONDITION_STORMY:
            weatherDrawable = R.drawable.ic_weather_storm;
            break;
          case Weather.CONDITION_WINDY:
            weatherDrawable = R.drawable.ic_weather_windy;
            break;
          case Weather.CONDITION_UNKNOWN:
            break;
        }
      }
    }
    return weatherDrawable;
  }
}
