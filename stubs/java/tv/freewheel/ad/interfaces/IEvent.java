/*
 * Stand-in for the FreeWheel ad SDK's IEvent: an event's type and its data (ad and slot ids, outcome,
 * error code and info).
 */
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {

    String getType();

    HashMap<String, Object> getData();
}
