/*
 * Stand-in for ExoPlayer's Format (2.9-era API): one track's description as a playlist declares it.
 * The app reads id and language; the track selector and the UI stand-ins read the rest.
 */
package com.google.android.exoplayer2;

public final class Format {

    /** A value that is not known. */
    public static final int NO_VALUE = -1;

    /** The track's id; for HLS renditions their NAME, for variants their index in the master playlist. */
    public final String id;
    /** MIME type of the samples, e.g. video/avc, audio/mp4a-latm, text/vtt; its top-level type gives the track type. */
    public final String sampleMimeType;
    /** Peak bitrate in bits per second, or NO_VALUE. */
    public final int bitrate;
    public final int width;
    public final int height;
    /** Language tag, or null. */
    public final String language;
    /** C.SELECTION_FLAG_* bits. */
    public final int selectionFlags;

    public Format(String id, String sampleMimeType, int bitrate, int width, int height, String language,
                  int selectionFlags) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
        this.selectionFlags = selectionFlags;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + bitrate + ", " + language + ", ["
                + width + ", " + height + "])";
    }
}
