/*
 * Stand-in for ExoPlayer's OkHttp extension, OkHttpDataSourceFactory (2.9-era API): HTTP data sources
 * that GET the URI through the app's OkHttp client with its user agent, and report each transfer to the
 * bandwidth meter. A response other than 2xx fails the open with "Response code: N".
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Makes one-shot data sources: open sends a GET with the user agent and streams the body, and
 * close reports the transfer.
 */
public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final DefaultBandwidthMeter listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, DefaultBandwidthMeter listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new OkHttpDataSource();
    }

    private final class OkHttpDataSource implements HttpDataSource {

        private Response response;
        private InputStream stream;
        private long openedAtMs;
        private long bytesRead;

        @Override
        public long open(Uri uri) throws IOException {
            Request.Builder request = new Request.Builder().url(uri.toString());
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            openedAtMs = SystemClock.elapsedRealtime();
            bytesRead = 0;
            response = callFactory.newCall(request.build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                int code = response.code();
                response.close();
                response = null;
                // The library throws its response-code exception here; this stub throws a plain
                // IOException.
                throw new IOException("Response code: " + code);
            }
            stream = body.byteStream();
            return body.contentLength();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int read = stream.read(buffer, offset, readLength);
            if (read > 0) {
                bytesRead += read;
            }
            return read;
        }

        @Override
        public void close() {
            if (response != null) {
                if (listener != null) {
                    // One call at close, unlike the library's start, per-read and end transfer
                    // callbacks.
                    listener.onTransfer(bytesRead, SystemClock.elapsedRealtime() - openedAtMs);
                }
                response.close();
                response = null;
                stream = null;
            }
        }
    }
}
