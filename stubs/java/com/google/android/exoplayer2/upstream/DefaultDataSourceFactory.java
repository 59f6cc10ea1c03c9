/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory (2.9-era API): data sources that read http(s) URIs
 * through the given HTTP factory and local URIs themselves (file paths, file:///android_asset/...,
 * asset:///..., content://...).
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DefaultBandwidthMeter bandwidthMeter;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.bandwidthMeter = bandwidthMeter;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource();
    }

    /** Picks, at open, the HTTP data source or a local stream by the URI's scheme. */
    private final class DefaultDataSource implements DataSource {

        private DataSource httpSource;
        private InputStream localStream;
        private long openedAtMs;
        private long bytesRead;

        @Override
        public long open(Uri uri) throws IOException {
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // Unlike the library, where the bandwidth listener is also attached to the HTTP
                // source, HTTP reads are never reported to bandwidthMeter here; only local reads
                // reach it, once, at close.
                httpSource = baseDataSourceFactory.createDataSource();
                return httpSource.open(uri);
            }
            openedAtMs = SystemClock.elapsedRealtime();
            String path = uri.getPath() != null ? uri.getPath() : "";
            if ("asset".equals(scheme)) {
                localStream = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
            } else if ("content".equals(scheme)) {
                localStream = context.getContentResolver().openInputStream(uri);
                if (localStream == null) {
                    throw new IOException("No content at " + uri);
                }
            } else if (scheme == null || "file".equals(scheme)) {
                if (path.startsWith("/android_asset/")) {
                    localStream = context.getAssets().open(path.substring("/android_asset/".length()));
                } else {
                    localStream = new FileInputStream(path);
                }
            } else {
                // The library hands schemes it does not know to the base factory's source instead
                // of throwing.
                throw new IOException("Unsupported URI scheme: " + uri);
            }
            // The library reports the length of local files and assets; this stub always answers
            // -1.
            return -1;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (httpSource != null) {
                return httpSource.read(buffer, offset, readLength);
            }
            int read = localStream.read(buffer, offset, readLength);
            if (read > 0) {
                bytesRead += read;
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            if (httpSource != null) {
                DataSource source = httpSource;
                httpSource = null;
                source.close();
            } else if (localStream != null) {
                InputStream stream = localStream;
                localStream = null;
                if (bandwidthMeter != null) {
                    bandwidthMeter.onTransfer(bytesRead, SystemClock.elapsedRealtime() - openedAtMs);
                }
                stream.close();
            }
        }
    }
}
