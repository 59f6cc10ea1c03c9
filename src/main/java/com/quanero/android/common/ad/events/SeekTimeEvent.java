/*
 * A CurrentTimeEvent subtype whose class alone marks the time as coming from a seek.
 */
package com.quanero.android.common.ad.events;

public class SeekTimeEvent extends CurrentTimeEvent {

    public SeekTimeEvent(int currentTimeSec) {
        super(currentTimeSec);
    }
}
