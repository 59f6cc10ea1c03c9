/*
 * Stand-in for ExoPlayer's DefaultBandwidthMeter (2.9-era API): estimates the network bitrate from the
 * transfers the data sources report, for the adaptive track selection. Until a transfer is measured it
 * answers 1 Mbit/s.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {

    private static final long INITIAL_BITRATE_ESTIMATE = 1_000_000;

    private long totalBytes;
    private long totalElapsedMs;

    public DefaultBandwidthMeter() {
    }

    /** Records one finished transfer of bytes that took elapsedMs; transfers too quick to time are skipped. */
    public synchronized void onTransfer(long bytes, long elapsedMs) {
        if (bytes > 0 && elapsedMs > 0) {
            totalBytes += bytes;
            totalElapsedMs += elapsedMs;
        }
    }

    /** The estimated bitrate in bits per second. */
    public synchronized long getBitrateEstimate() {
        return totalElapsedMs > 0 ? totalBytes * 8000 / totalElapsedMs : INITIAL_BITRATE_ESTIMATE;
    }
}
