/*
 * Reports a program's current playback position. toString shows the title, or null when the
 * program is missing, so an event without a video can still be logged.
 */
package com.quanero.android.common.playback.events;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class VideoPositionEvent {

    private ProgramObject video;
    private long position;

    public VideoPositionEvent(ProgramObject video, long position) {
        this.video = video;
        this.position = position;
    }

    public ProgramObject getVideo() {
        return video;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return String.format("Video: %s, Position: %s", video != null ? video.getTitle() : null, position);
    }
}
