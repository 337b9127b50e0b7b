// Stand-in for Google Play services' Awareness WeatherResult: the status of a weather snapshot
// request and, when it succeeded, the reading.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class WeatherResult implements Result {

    private final Status status;
    private final Weather weather;

    public WeatherResult(Status status, Weather weather) {
        this.status = status;
        this.weather = weather;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Weather getWeather() {
        return weather;
    }
}
