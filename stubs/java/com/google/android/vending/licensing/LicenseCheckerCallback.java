// Stand-in for Google Play licensing's com.google.android.vending.licensing.LicenseCheckerCallback
// (the licensing library is not served): the three results a licence check can give.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
