/*
 * Sends each analytics event to both Firebase Analytics and Fabric Answers through one shared
 * instance. Every static track helper funnels into trackEvent, which logs to Firebase first and
 * then to Answers. Firebase receives screen and label as the LEVEL and VALUE parameters under the
 * event name. Answers receives a content view named after the event, with screen and label as
 * custom attributes. init must be called on the shared instance before any track call, because
 * trackFirebase uses mFirebaseAnalytics, which stays null until then.
 */
package com.brilenor.widget.logic;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    /**
     * Set only by init; needed by every trackFirebase call.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public void init(Context context) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private static AnalyticsHelper instance;

    public static synchronized AnalyticsHelper get() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public static void track(String screen, String event, String label) {
        get().trackEvent(screen, event, label);
    }

    public static void trackClick(String screen, String label) {
        get().trackEvent(screen, Keys.Event.CLICK, label);
    }


    /**
     * The label becomes "on" for true and "off" for false.
     */
    public static void trackToggle(String screen, String event, boolean newValue) {
        get().trackEvent(screen, event, newValue ? "on" : "off");
    }

    /**
     * Sends an empty label rather than none, so both back ends always get a label value.
     */
    public static void track(String screen, String event) {
        get().trackEvent(screen, event, "");
    }

    private void trackEvent(String screen, String event, String label) {
        trackFirebase(screen, event, label);
        trackFabric(screen, event, label);
    }

    private void trackFabric(String screen, String event, String label) {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(event)
                .putCustomAttribute("screen", screen)
                .putCustomAttribute("label", label));
    }

    private void trackFirebase(String screen, String event, String label) {
        Bundle params = new Bundle();
        // The predefined LEVEL and VALUE keys carry the screen and the label.
        params.putString(FirebaseAnalytics.Param.LEVEL, screen);
        params.putString(FirebaseAnalytics.Param.VALUE, label);
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * Shared string constants for the screen and event arguments of the track methods.
     */
    public static class Keys {
        public static class Screen {
            public static final String LOCK = "screen_lock";
            public static final String SETTINGS = "screen_settings";
        }

        public static class Event {
            public static final String SHOW = "show";
            public static final String HIDE = "hide";
            public static final String SWITCH = "switch";
            public static final String CLICK = "click";
        }
    }
}
