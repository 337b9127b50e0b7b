// Stand-in for Google Play services' Awareness API (the on-device service is not available
// here). The weather snapshot answers, posted to the main looper, with the reading a run or test
// hands in through Awareness.SnapshotApi.setReading(new Weather(celsius, conditions...)); with no
// reading handed in (or after clearReading()) the result's status is a failure.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Awareness {

    public static final Api API = new Api("Awareness.API");

    private Awareness() {
    }

    public static final class SnapshotApi {

        private static volatile Weather reading;

        private SnapshotApi() {
        }

        /** Hook for a run or test: the reading the next snapshots answer with. */
        public static void setReading(Weather weather) {
            reading = weather;
        }

        /** Hook for a run or test: later snapshots fail. */
        public static void clearReading() {
            reading = null;
        }

        public static PendingResult<WeatherResult> getWeather(GoogleApiClient client) {
            Weather current = reading;
            return new PendingResult<>(new WeatherResult(new Status(current != null), current));
        }
    }
}
