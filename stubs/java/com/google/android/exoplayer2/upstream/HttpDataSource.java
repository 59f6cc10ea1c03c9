/*
 * Stand-in for ExoPlayer's HttpDataSource (2.9-era API): a DataSource that reads http(s) URIs.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
