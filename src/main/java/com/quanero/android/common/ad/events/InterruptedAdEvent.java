/*
 * Carries the playback time in seconds reported when an ad is interrupted; only the constructor
 * sets it, since the class has no setter.
 */
package com.quanero.android.common.ad.events;

public class InterruptedAdEvent {
    private int currentTimeSec;

    public InterruptedAdEvent(int currentTimeSec) {
        this.currentTimeSec = currentTimeSec;
    }

    public int getCurrentTimeSec() {
        return currentTimeSec;
    }

    @SuppressWarnings("all")
    @Override
    public String toString() {
        return "InterruptedAdEvent{" +
                "mCurrentTimeS=" + currentTimeSec +
                '}';
    }
}
