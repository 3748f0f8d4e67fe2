// Stand-in for Google Play licensing's com.google.android.vending.licensing.AESObfuscator (the
// licensing library is not served): takes its salt, package name and device id and keeps nothing.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
