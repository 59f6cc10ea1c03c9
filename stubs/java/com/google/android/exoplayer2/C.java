/*
 * Stand-in for ExoPlayer's C (2.9-era API): the constants the app and the other stand-ins use.
 */
package com.google.android.exoplayer2;

public final class C {

    /** A time or duration that is not known (the player's duration before its source is read). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** An index that is not set. */
    public static final int INDEX_UNSET = -1;

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    /** Selection flags a format carries from its playlist declaration (DEFAULT, FORCED, AUTOSELECT). */
    public static final int SELECTION_FLAG_DEFAULT = 1;
    public static final int SELECTION_FLAG_FORCED = 2;
    public static final int SELECTION_FLAG_AUTOSELECT = 4;

    private C() {
    }
}
