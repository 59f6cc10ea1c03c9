/*
 * Bundles a program, its position in milliseconds, the part count and a paused flag. No getters
 * exist, so only toString reads the values; it leaves out the paused flag and prints null for a
 * missing program.
 */
package com.quanero.android.common.playback.events;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class VideoPartsEvent {

    private ProgramObject video;
    private long positionMs;
    private int partCount;
    private boolean paused;

    public VideoPartsEvent(ProgramObject video, long positionMs, int partCount, boolean paused) {
        this.video = video;
        this.positionMs = positionMs;
        this.partCount = partCount;
        this.paused = paused;
    }

    @Override
    public String toString() {
        return String.format("Video: %s, Position: %s, nrOfParts: %d", video != null ? video.getTitle() : null, positionMs, partCount);
    }
}
