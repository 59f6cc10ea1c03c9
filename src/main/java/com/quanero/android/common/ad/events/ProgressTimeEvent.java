/*
 * A CurrentTimeEvent subtype whose class alone marks the time as a progress report.
 */
package com.quanero.android.common.ad.events;

public class ProgressTimeEvent extends CurrentTimeEvent {
    public ProgressTimeEvent(int currentTimeSec) {
        super(currentTimeSec);
    }
}
