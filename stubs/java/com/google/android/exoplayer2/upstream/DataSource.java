/*
 * Stand-in for ExoPlayer's DataSource (2.9-era API): reads the bytes behind a URI (a playlist here).
 * open, then read until it returns -1, then close.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /** Makes data sources; the app builds these and hands them to the media source. */
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the URI; returns its length in bytes, or -1 when not known. Throws when it cannot be opened. */
    long open(Uri uri) throws IOException;

    /** Reads up to readLength bytes into buffer at offset; returns the count, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
