/*
 * Stand-in for ExoPlayer's DebugTextViewHelper (2.9-era API): while started, keeps a TextView showing the
 * player's state (playWhenReady, state, window, position) and the video and audio formats it plays,
 * refreshed at each change and every second.
 */
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

public class DebugTextViewHelper implements Player.EventListener, Runnable {

    private static final int REFRESH_INTERVAL_MS = 1000;

    private final SimpleExoPlayer player;
    private final TextView textView;
    private boolean started;

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    public final void start() {
        if (started) {
            return;
        }
        started = true;
        player.addListener(this);
        updateAndPost();
    }

    public final void stop() {
        if (!started) {
            return;
        }
        started = false;
        player.removeListener(this);
        textView.removeCallbacks(this);
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateAndPost();
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
        updateAndPost();
    }

    @Override
    public final void run() {
        updateAndPost();
    }

    private void updateAndPost() {
        textView.setText(getPlayerStateString() + getFormatString("video", player.getVideoFormat())
                + getFormatString("audio", player.getAudioFormat()));
        textView.removeCallbacks(this);
        textView.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    private String getPlayerStateString() {
        String state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = "buffering";
                break;
            case Player.STATE_ENDED:
                state = "ended";
                break;
            case Player.STATE_IDLE:
                state = "idle";
                break;
            case Player.STATE_READY:
                state = "ready";
                break;
            default:
                state = "unknown";
                break;
        }
        return String.format(Locale.US, "playWhenReady:%s playbackState:%s window:%s position:%s",
                player.getPlayWhenReady(), state, player.getCurrentWindowIndex(), player.getCurrentPosition());
    }

    /**
     * Formats are shown here as id, MIME type, size, bitrate and language only, while ExoPlayer's
     * helper lists sample rate and channel count for audio and adds decoder buffer counters for
     * each renderer.
     */
    private static String getFormatString(String kind, Format format) {
        if (format == null) {
            return "";
        }
        StringBuilder text = new StringBuilder("\n").append(kind).append(" id:").append(format.id);
        if (format.sampleMimeType != null) {
            text.append(' ').append(format.sampleMimeType);
        }
        if (format.width > 0 && format.height > 0) {
            text.append(" r:").append(format.width).append('x').append(format.height);
        }
        if (format.bitrate > 0) {
            text.append(" b:").append(format.bitrate);
        }
        if (format.language != null) {
            text.append(" lang:").append(format.language);
        }
        return text.toString();
    }
}
