// Stand-in for the Crashlytics kit (the crash reporting service is not available here): handed
// to Fabric.with, it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
