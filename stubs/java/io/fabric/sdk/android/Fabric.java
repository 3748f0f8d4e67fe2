// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric/Crashlytics is not served): with()
// accepts the kits and starts nothing; no crash report is ever sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
