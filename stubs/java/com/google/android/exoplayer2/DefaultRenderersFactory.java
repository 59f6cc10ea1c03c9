/*
 * Stand-in for ExoPlayer's DefaultRenderersFactory (2.9-era API). No media is decoded here: the factory
 * names the renderers a player has (video, audio, text, in that order), which give the renderer indexes
 * the track selector maps tracks onto.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }

    /** The track type of each renderer, by renderer index. */
    int[] createRendererTypes() {
        return new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    }
}
