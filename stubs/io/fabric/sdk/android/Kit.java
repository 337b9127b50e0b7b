// Stand-in for Fabric's Kit (the crash reporting service is not available here): the type of the
// kits handed to Fabric.with; it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
