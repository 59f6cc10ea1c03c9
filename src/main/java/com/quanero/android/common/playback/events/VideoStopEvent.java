/*
 * Carries the program and the position in milliseconds at which playback stopped. Both are fixed
 * at construction, and toString prints the program title with the position for logging.
 */
package com.quanero.android.common.playback.events;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class VideoStopEvent {

    private ProgramObject video;
    private long positionMs;

    public VideoStopEvent(ProgramObject video, long positionMs) {
        this.video = video;
        this.positionMs = positionMs;
    }

    public ProgramObject getVideo() {
        return video;
    }

    public long getPositionMs() {
        return positionMs;
    }

    @Override
    public String toString() {
        return "VideoStopEvent{" +
                "mVideo=" + (video != null ? video.getTitle() : null) +
                ", mPositionMs=" + positionMs +
                '}';
    }
}
