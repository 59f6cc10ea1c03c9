/*
 * Stand-in for the FreeWheel ad SDK's AdManager: the app's ad service (IAdManager), one per application.
 * It keeps the network id and makes ad contexts that answer requests themselves (see AdContext).
 */
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {

    private static AdManager instance;

    private final Context appContext;
    private int networkId;
    private int lastAdId;

    private AdManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized IAdManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new AdManager(appContext);
        }
        return instance;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(this, appContext);
    }

    int getNetworkId() {
        return networkId;
    }

    synchronized int nextAdId() {
        return ++lastAdId;
    }
}
