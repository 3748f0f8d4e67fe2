// Stand-in for com.crashlytics.android.Crashlytics (Fabric/Crashlytics is not served): the
// crash-reporting kit handed to Fabric.with; it does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
