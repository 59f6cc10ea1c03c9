/*
 * Pairs a program with a playback position; the position's unit is not fixed here, and both values
 * are kept as given, including null.
 */
package com.quanero.android.common.playback.events;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class ProgramPosition {
    private ProgramObject video;
    private long position;

    public ProgramPosition(ProgramObject video, long position) {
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
