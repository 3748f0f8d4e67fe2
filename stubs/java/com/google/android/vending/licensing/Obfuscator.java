// Stand-in for Google Play licensing's com.google.android.vending.licensing.Obfuscator (the
// licensing library is not served): the type a policy takes; nothing is cached, so nothing is obfuscated.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
