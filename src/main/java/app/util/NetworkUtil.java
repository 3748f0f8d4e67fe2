package app.util;

import android.content.Context;

import app.net.NetworkChecker;

public class NetworkUtil {
    public static boolean isMobileNetwork(Context context) {
        return NetworkChecker.isNetworkType(context, NetworkChecker.TYPE_MOBILE);
    }
}
