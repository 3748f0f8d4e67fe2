// Stand-in for Google Play licensing's com.google.android.vending.licensing.ServerManagedPolicy
// (the licensing library is not served): a policy that never allows access.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
