// Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework): the media player of the
// stand-in receiver device, as the app sees it through its Cast session. load takes the MediaInfo it is given:
// the receiver reports BUFFERING while its receiver application resolves the content (ReceiverApplication), then
// the media it plays, PLAYING from the requested position (or PAUSED without autoplay); the
// position moves with the clock while it plays, and a known duration ends it (IDLE). stop ends it on request, and
// the session's end stops it. Status callbacks and progress updates come on the main looper.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaClient {

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final Map<ProgressListener, Runnable> progressTickers = new LinkedHashMap<>();
    private final Map<ProgressListener, Long> progressPeriods = new LinkedHashMap<>();
    private final Runnable endOfMedia = this::onEndOfMedia;

    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    /** Position (ms) at anchorTime; while playing the position moves on from there with the clock. */
    private long anchorPosition;
    private long anchorTime;
    /** Bumped by every load and stop, so that steps of an older load are dropped. */
    private int generation;

    /** Made by the Cast session once it is connected to the receiver. */
    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Asks for onProgressUpdated every periodMs while media is loaded; false for a null listener. */
    public boolean addProgressListener(ProgressListener listener, long periodMs) {
        if (listener == null) {
            return false;
        }
        removeProgressListener(listener);
        progressPeriods.put(listener, Math.max(1L, periodMs));
        if (isMediaActive()) {
            startTicker(listener);
        }
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable ticker = progressTickers.remove(listener);
        if (ticker != null) {
            mainHandler.removeCallbacks(ticker);
        }
        progressPeriods.remove(listener);
    }

    public int getPlayerState() {
        return playerState;
    }

    /** The media the receiver has loaded (as its receiver application reports it), or null before the first load. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void load(final MediaInfo info, final MediaLoadOptions options) {
        if (info == null) {
            throw new IllegalArgumentException("mediaInfo can't be null");
        }
        final MediaLoadOptions loadOptions = options != null ? options : new MediaLoadOptions.Builder().build();
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSendingRemoteMediaRequest();
        }
        final int load = ++generation;
        mainHandler.post(() -> {
            if (load != generation) {
                return;
            }
            mediaInfo = info;
            setPosition(Math.max(0L, loadOptions.getPlayPosition()));
            playerState = MediaStatus.PLAYER_STATE_BUFFERING;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onMetadataUpdated();
            }
            notifyStatus();
            startTickers();
            new Thread(() -> {
                final MediaInfo playing = ReceiverApplication.resolve(info);
                mainHandler.post(() -> {
                    if (load != generation) {
                        return;
                    }
                    mediaInfo = playing;
                    setPosition(anchorPosition);
                    playerState = loadOptions.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
                    scheduleEndOfMedia();
                    for (Callback callback : new ArrayList<>(callbacks)) {
                        callback.onMetadataUpdated();
                    }
                    notifyStatus();
                });
            }, "cast-receiver").start();
        });
    }

    /** Stops the media on the receiver: it goes IDLE and progress updates stop. */
    public void stop() {
        generation++;
        if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
            return;
        }
        setPosition(approximatePosition());
        toIdle();
    }

    private long approximatePosition() {
        long position = anchorPosition;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - anchorTime;
        }
        long duration = streamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    private long streamDuration() {
        return mediaInfo == null ? MediaInfo.UNKNOWN_DURATION : mediaInfo.getStreamDuration();
    }

    private void setPosition(long position) {
        anchorPosition = position;
        anchorTime = SystemClock.elapsedRealtime();
    }

    private boolean isMediaActive() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING
                || playerState == MediaStatus.PLAYER_STATE_PAUSED
                || playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    private void scheduleEndOfMedia() {
        mainHandler.removeCallbacks(endOfMedia);
        long duration = streamDuration();
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING && duration > 0) {
            mainHandler.postDelayed(endOfMedia, Math.max(0L, duration - anchorPosition));
        }
    }

    private void onEndOfMedia() {
        setPosition(streamDuration());
        toIdle();
    }

    private void toIdle() {
        mainHandler.removeCallbacks(endOfMedia);
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        stopTickers();
        notifyStatus();
    }

    private void notifyStatus() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    private void startTickers() {
        for (ProgressListener listener : new ArrayList<>(progressPeriods.keySet())) {
            if (!progressTickers.containsKey(listener)) {
                startTicker(listener);
            }
        }
    }

    private void startTicker(final ProgressListener listener) {
        final long period = progressPeriods.get(listener);
        Runnable ticker = new Runnable() {
            @Override
            public void run() {
                if (progressTickers.get(listener) != this || !isMediaActive()) {
                    return;
                }
                listener.onProgressUpdated(approximatePosition(), streamDuration());
                if (progressTickers.get(listener) == this) {
                    mainHandler.postDelayed(this, period);
                }
            }
        };
        progressTickers.put(listener, ticker);
        mainHandler.postDelayed(ticker, period);
    }

    private void stopTickers() {
        for (Runnable ticker : progressTickers.values()) {
            mainHandler.removeCallbacks(ticker);
        }
        progressTickers.clear();
    }
}
