// Stand-in for Firebase Analytics (the service is not available here): writes each event it gets
// to the Android log (tag "FirebaseAnalytics") with its name and parameters, so a run can see
// what the screens track.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    public static final String TAG = "FirebaseAnalytics";

    public static final class Param {

        public static final String LEVEL = "level";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    @SuppressWarnings("deprecation") // Bundle.get: parameters may be of any type
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event name=").append(name).append(" params={");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }
}
