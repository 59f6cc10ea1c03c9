/*
 * Carries the length in seconds of an ad that has completed, fixed at construction; toString
 * labels the value mDurationSec for logging.
 */
package com.quanero.android.common.ad.events;

public class CompletedAdEvent {
    private final int durationSec;

    public CompletedAdEvent(int durationSec) {
        this.durationSec = durationSec;
    }

    public int getDurationSec() {
        return durationSec;
    }

    @SuppressWarnings("all")
    @Override
    public String toString() {
        return "CompletedAdEvent{" +
                "mDurationSec=" + durationSec +
                '}';
    }
}
