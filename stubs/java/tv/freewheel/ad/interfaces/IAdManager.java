/*
 * Stand-in for the FreeWheel ad SDK's IAdManager: the app's entry to the ad service; it names the ad
 * network and makes ad contexts (one per ad request).
 */
package tv.freewheel.ad.interfaces;

public interface IAdManager {

    void setNetwork(int networkId);

    IAdContext newContext();
}
