/*
 * Stand-in for ExoPlayer's PlaybackPreparer (2.9-era API): what the controls call to prepare the player
 * again when play is pressed on an idle player (after an error).
 */
package com.google.android.exoplayer2;

public interface PlaybackPreparer {

    void preparePlayback();
}
