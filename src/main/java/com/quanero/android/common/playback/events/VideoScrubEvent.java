/*
 * Reports that the user finished scrubbing: the position in milliseconds the seek started from and
 * the one it went to, both fixed at construction.
 */
package com.quanero.android.common.playback.events;

public class VideoScrubEvent {

    private final long from;
    private final long to;

    public VideoScrubEvent(long from, long to) {
        this.from = from;
        this.to = to;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    @Override
    public String toString() {
        return String.format("From: %s, To: %s", from, to);
    }
}
