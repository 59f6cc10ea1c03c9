/*
 * Pairs a program with an integer index, stored exactly as passed; nothing here bounds the index
 * or checks the program for null.
 */
package com.quanero.android.common.playback.events;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class VideoIndexEvent {

    private ProgramObject video;
    private int index;

    public VideoIndexEvent(ProgramObject video, int index) {
        this.video = video;
        this.index = index;
    }

    public ProgramObject getVideo() {
        return video;
    }

    public int getIndex() {
        return index;
    }
}
