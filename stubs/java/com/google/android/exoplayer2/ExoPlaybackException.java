/*
 * Stand-in for ExoPlayer's ExoPlaybackException (2.9-era API): the error a player reports to its
 * listeners; here only source errors (a playlist that cannot be loaded or read).
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    /** The error came from the media source (loading or parsing). */
    public static final int TYPE_SOURCE = 0;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }
}
