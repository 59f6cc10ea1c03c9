/*
 * Describes one part of a program's playback: the program, position and duration in milliseconds,
 * how many parts there are and whether the stream is live. Every value is set once in the
 * constructor, and nothing ties the position to the duration.
 */
package com.quanero.android.common.playback.events;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class VideoPartEvent {

    private ProgramObject video;
    private long positionMs;
    private int partCount;
    private long durationMs;
    private boolean live;

    public VideoPartEvent(ProgramObject video, long positionMs, int partCount, long durationMs, boolean live) {
        this.video = video;
        this.positionMs = positionMs;
        this.partCount = partCount;
        this.durationMs = durationMs;
        this.live = live;
    }

    public int getPartCount() {
        return partCount;
    }

    public ProgramObject getVideo() {
        return video;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public boolean isLive() {
        return live;
    }
}
