// Stand-in for Fabric Answers (the analytics service is not available here): writes each event
// it gets to the Android log (tag "Answers") with its name and attributes, so a run can see what
// the screens track.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    public static final String TAG = "Answers";

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, String.valueOf(event));
    }
}
