/*
 * Reports whether the device has a network that is connected or still connecting, using the
 * connectivity service reached through the application held by Controller. One lazily created
 * instance is shared, and getInstance is synchronized so concurrent first calls cannot create two.
 */
package net.caldetra.mea.controll.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.caldetra.mea.controll.Controller;

/**
 * Answers whether the device currently has a network connection.
 */
public class MeaConnectionManager {

    private static MeaConnectionManager sInstance;

    private MeaConnectionManager() {
    }

    public static synchronized MeaConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new MeaConnectionManager();
        }
        return sInstance;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) Controller.getInstance().getCurrentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network instead of throwing.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnectedOrConnecting();
    }
}
