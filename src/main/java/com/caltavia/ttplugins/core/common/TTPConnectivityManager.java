/*
 * Wraps the system ConnectivityManager in two ways. isConnectedToTheInternet polls the active
 * network when asked. A default-network callback, registered in the constructor, pushes true on
 * onAvailable and false on onLost to each added listener.
 */
package com.caltavia.ttplugins.core.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Answers whether the device is online and tells listeners when that changes. */
public class TTPConnectivityManager {

    public interface Listener {
        void onConnectivityChanged(boolean connected);
    }

    private final ConnectivityManager mConnectivityManager;
    private final List<Listener> mListeners = new ArrayList<>();

    public TTPConnectivityManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Listeners run on the thread the system uses to deliver network callbacks, not on the
        // thread that built this manager.
        mConnectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyListeners(true);
            }

            @Override
            public void onLost(Network network) {
                notifyListeners(false);
            }
        });
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public boolean isConnectedToTheInternet() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // With no active network, for example in airplane mode, info is null and the answer is
        // false.
        return info != null && info.isConnected();
    }

    private void notifyListeners(boolean connected) {
        // Iterates over a copy, so a listener that adds another listener during notification
        // doesn't cause a ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(mListeners)) listener.onConnectivityChanged(connected);
    }
}
