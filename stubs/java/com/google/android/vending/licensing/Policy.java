// Stand-in for Google Play licensing's com.google.android.vending.licensing.Policy (the licensing
// library is not served): the response codes only.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
