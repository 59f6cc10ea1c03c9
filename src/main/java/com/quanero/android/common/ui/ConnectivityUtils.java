/*
 * Network state: isConnected answers whether the device has a connected network now, and an
 * instance made by create tells its listener each time connectivity changes while it is
 * registered (a screen registers in onResume and unregisters in onPause).
 */
package com.quanero.android.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    public interface NetworkListener {
        void onNetworkStateChanged(boolean connected);
    }

    private final NetworkListener listener;
    private BroadcastReceiver receiver;

    private ConnectivityUtils(NetworkListener listener) {
        this.listener = listener;
    }

    public static ConnectivityUtils create(NetworkListener listener) {
        return new ConnectivityUtils(listener);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Starts listening; the listener first hears the current state, then every change.
     */
    public void register(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onNetworkStateChanged(isConnected(context));
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
