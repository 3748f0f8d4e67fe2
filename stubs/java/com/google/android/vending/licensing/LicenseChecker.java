// Stand-in for Google Play licensing's com.google.android.vending.licensing.LicenseChecker (the
// licensing library is not served): there is no licensing service to ask, so every check is
// refused: checkAccess answers dontAllow(Policy.NOT_LICENSED), never allow. Like the real checker it
// answers later, not inside checkAccess; here on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public synchronized void onDestroy() {
    }
}
