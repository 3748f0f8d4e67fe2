/*
 * Gives true only while the active, connected network is a mobile data network.
 */
package app.util;

import android.content.Context;

import app.net.AgreementChecker;

public class NetworkUtil {
    public static boolean isMobileNetwork(Context context) {
        return AgreementChecker.isNetworkType(context, AgreementChecker.TYPE_MOBILE);
    }
}
