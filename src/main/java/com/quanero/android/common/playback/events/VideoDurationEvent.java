/*
 * Carries a video's total length in milliseconds, fixed when the event is created.
 */
package com.quanero.android.common.playback.events;

public class VideoDurationEvent {

    private final long durationMs;

    public VideoDurationEvent(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
