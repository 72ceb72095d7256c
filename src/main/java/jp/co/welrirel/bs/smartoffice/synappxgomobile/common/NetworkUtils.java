package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks. Safe to call from background threads.
 */
public class NetworkUtils {

    /**
     * True when the system reports an active network that is connected.
     */
    public static boolean isActiveNetwork(Context context) {
        if (context == null) {
            return false;
        }
        // The service is looked up from the application context, not from whatever context was
        // passed in.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network can be active but still connecting. Only a connected one counts as true.
        return networkInfo != null && networkInfo.isConnected();
    }
}
