/*
 * Part of the stand-in for the FreeWheel ad SDK: an event handed to listeners (IEvent).
 */
package tv.freewheel.ad;

import java.util.HashMap;

import tv.freewheel.ad.interfaces.IEvent;

final class Event implements IEvent {

    private final String type;
    private final HashMap<String, Object> data;

    Event(String type, HashMap<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public HashMap<String, Object> getData() {
        return data;
    }

    @Override
    public String toString() {
        return type + " " + data;
    }
}
