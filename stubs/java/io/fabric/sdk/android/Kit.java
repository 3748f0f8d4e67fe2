// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric/Crashlytics is not served): a plain kit
// type that Fabric.with takes; it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
