/*
 * Reads the active network from the ConnectivityManager and writes the online state and network
 * type into GlobalState. init does this once at startup. refresh repeats the update and then
 * notifies a callback: either the one passed in, or the single static one registered through
 * setRefreshCallback.
 */
package de.pelsavia.framework.utility.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.GlobalState;

/**
 * Ermittelt den Verbindungszustand und setzt ihn im GlobalState.
 */
public class NetworkStatus {

    public interface RefreshCallback {
        void onNetworkStatusReceived();
    }

    /**
     * A single shared slot: registering a new callback replaces the previous one, and passing null
     * clears it.
     */
    private static RefreshCallback refreshCallback;

    /**
     * Setzt den Zustand sofort, bevor die erste Activity ihn liest.
     */
    public static void init(Context context) {
        update(context);
    }

    public static void setRefreshCallback(RefreshCallback callback) {
        refreshCallback = callback;
    }

    /**
     * Aktualisiert den Zustand und meldet ihn dem registrierten Callback.
     */
    public static void refresh(Context context) {
        refresh(context, refreshCallback);
    }

    public static void refresh(Context context, RefreshCallback callback) {
        update(context);
        if (callback != null) {
            // Called synchronously after update, so the callback already sees the new GlobalState
            // values.
            callback.onNetworkStatusReceived();
        }
    }

    private static void update(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service or no active network counts as offline, and the type is then also set
        // to "offline".
        boolean online = info != null && info.isConnected();
        Logger.getLogger(NetworkStatus.class).debug("Verbindung: " + (online ? info.getTypeName() : "offline"));
        GlobalState.getInstance().setConnectionStatus(online);
        GlobalState.getInstance().setNetworkType(online ? info.getTypeName() : "offline");
    }
}
