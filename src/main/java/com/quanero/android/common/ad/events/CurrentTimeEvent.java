/*
 * Abstract base for events that report a playback time in whole seconds; each subclass only marks
 * which kind of time it is, such as progress or seek.
 */
package com.quanero.android.common.ad.events;

public abstract class CurrentTimeEvent {

    private final int currentTimeSec;

    public CurrentTimeEvent(int currentTimeSec) {
        this.currentTimeSec = currentTimeSec;
    }

    public int getCurrentTimeSec() {
        return currentTimeSec;
    }

    @SuppressWarnings("all")
    @Override
    public String toString() {
        return "CurrentTimeEvent{" +
                "mCurrentTimeSec=" + currentTimeSec +
                '}';
    }
}
