/*
 * Answers connectivity questions from the system connectivity service, which is fetched once in
 * the constructor. Each query reads the currently active network afresh, so the results follow
 * network changes without re-creating the object.
 */
package app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the phone's network state: isWifiConnected for Wi-Fi, isNetworkAvailable for any network.
 */
public class NetworkChecker {
    private final ConnectivityManager manager;

    public NetworkChecker(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiConnected() {
        // A null manager and a null active network (nothing connected) both end in false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
