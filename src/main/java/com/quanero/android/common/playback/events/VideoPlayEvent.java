/*
 * Carries a program and the position at which it was reported playing; both are stored as given,
 * with no validation.
 */
package com.quanero.android.common.playback.events;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class VideoPlayEvent {

    private ProgramObject video;
    private long position;

    public VideoPlayEvent(ProgramObject video, long position) {
        this.video = video;
        this.position = position;
    }

    public ProgramObject getVideo() {
        return video;
    }

    public long getPosition() {
        return position;
    }
}
