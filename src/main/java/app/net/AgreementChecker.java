/*
 * Reads the active network from ConnectivityManager to tell whether the device is online, online
 * on a given network type, or in a 0/1 state, and shows a short toast explaining a network
 * failure. The three show methods all end in the same toast, whose text depends on whether a
 * network is connected at that moment.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network state checks and the toasts that tell the user the network failed.
 */
public class AgreementChecker {
    public static final int TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;
    // getNetworkState: no usable network
    public static final int DISCONNECTED_STATE = 0;
    public static final int CONNECTED_STATE = 1;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network, so every check below reports
        // disconnected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkType(Context context, int type) {
        NetworkInfo info = activeNetwork(context);
        // Only a connected network counts; a network of the right type that is still connecting
        // gives false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static int getNetworkState(Context context) {
        return isConnected(context) ? CONNECTED_STATE : DISCONNECTED_STATE;
    }

    private static void toast(Context context, String text) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showConnectionError(Context context) {
        // When a network is connected the failure is put on the server; otherwise the user is
        // asked to check the network.
        toast(context, isConnected(context) ? "서버에 연결할 수 없습니다. 잠시 후 다시 시도해 주세요." : "네트워크에 연결되어 있지 않습니다. 네트워크를 확인해 주세요.");
    }

    public static void showNetworkError(Context context) {
        showConnectionError(context);
    }

    public static void showError(Context context) {
        showConnectionError(context);
    }
}
