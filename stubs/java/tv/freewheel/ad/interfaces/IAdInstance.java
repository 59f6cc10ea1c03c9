/*
 * Stand-in for the FreeWheel ad SDK's IAdInstance: one ad of a slot.
 */
package tv.freewheel.ad.interfaces;

import java.util.ArrayList;

public interface IAdInstance {

    /** Seconds. */
    double getDuration();

    /** Seconds played of this ad. */
    double getPlayheadTime();

    /** The URLs the ad calls back for the event name and callback type (the click-through for a click). */
    ArrayList<String> getEventCallbackURLs(String eventName, String eventType);

    int getAdId();

    /** A parameter of the ad's creative, or null. */
    Object getParameter(String name);
}
