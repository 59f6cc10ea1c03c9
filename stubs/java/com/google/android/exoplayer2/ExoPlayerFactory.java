/*
 * Stand-in for ExoPlayer's ExoPlayerFactory (2.9-era API): makes a SimpleExoPlayer that runs on the
 * calling thread's Looper (the main Looper when the thread has none).
 */
package com.google.android.exoplayer2;

import android.os.Looper;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    MappingTrackSelector trackSelector) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        return new SimpleExoPlayer(renderersFactory.createRendererTypes(), trackSelector, looper);
    }
}
