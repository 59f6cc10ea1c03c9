/*
 * Carries the program and position involved in a seek, both final. toString prints the program's
 * title, or null when no program is set, so an event without a video can still be logged.
 */
package com.quanero.android.common.playback.events;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class VideoSeekEvent {

    private final ProgramObject video;
    private final long position;

    public VideoSeekEvent(ProgramObject video, long position) {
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
