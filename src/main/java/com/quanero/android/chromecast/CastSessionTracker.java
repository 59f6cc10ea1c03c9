/*
 * Follows the current Cast session to remember how far the viewer got in the cast episode and
 * which midroll cue points were reached. startObserving must run first. It registers a one-shot
 * status callback that loads cue points once playback starts, a progress listener called every 5
 * seconds, and a cast state listener. On disconnect, the last position is recorded for rating and
 * saved, a progress broadcast goes out and the listeners are removed. All state sits in fields
 * shared by these callbacks.
 */
package com.quanero.android.chromecast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.quanero.android.common.custom_views.RateUsHelper;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.videoplayer.persistance.VideoPositionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CastSessionTracker {

    /**
     * Starts empty, so saving before any load passes an empty list. After loading, the values are
     * in descending order.
     */
    private List<Long> cuePoints = new ArrayList<>();
    /**
     * Last accepted playback position in milliseconds; it stays 0 until a progress update passes
     * the guard in onProgressUpdated.
     */
    private long position;
    private long duration;
    private String episodeId;
    private CastStateListener stateListener;
    private RemoteMediaClient.ProgressListener progressListener;
    private RemoteMediaClient.Callback statusCallback;
    private CastSession castSession;
    private CastContext castContext;

    private static final String TAG = CastSessionTracker.class.getSimpleName();

    public void startObserving(final Context context) {
        Logger.debug(TAG, "observeCurrentCastSession()");

        stateListener = castState -> onCastStateChanged(context, castState);
        castContext = CastContext.getSharedInstance(context);
        castSession = castContext.getSessionManager().getCurrentCastSession();

        // With no session or no media client there is nothing to follow, so it releases and
        // returns before any listener is registered.
        if (castSession == null || castSession.getRemoteMediaClient() == null) {
            release();
            return;
        }

        final RemoteMediaClient client = castSession.getRemoteMediaClient();

        statusCallback = new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                super.onStatusUpdated();

                // Load cue points (midrolls) and save them once playback has started.

                if (client.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    loadCuePoints();
                    if (isLongForm(client)) {
                        VideoPositionStore.saveSeenMidrolls(context, position, episodeId, cuePoints);
                    }
                    // Unregistering inside the callback means cue points load only once, on the
                    // first status that reports the player as playing.
                    client.unregisterCallback(this);
                }
            }
        };
        client.registerCallback(statusCallback);

        progressListener = (progressMs, durationMs) -> onProgressUpdated(client, context, progressMs, durationMs);

        castContext.addCastStateListener(stateListener);
        // The second argument asks for progress callbacks every 5000 ms.
        client.addProgressListener(progressListener, 5000);
    }

    private void onCastStateChanged(Context context, int newState) {
        // Only a lost connection or no available devices ends tracking; all other state changes
        // are ignored.
        if (newState == CastState.NOT_CONNECTED || newState == CastState.NO_DEVICES_AVAILABLE) {
            Logger.debug(TAG, String.format("onCastStateChanged(), video %s at position %s ", episodeId, position));

            RateUsHelper.INSTANCE.recordRatingEvent(episodeId, position, duration);
            // The cue point list may still be empty if the status callback never saw playback
            // start.
            VideoPositionStore.saveSeenMidrolls(context, position, episodeId, cuePoints);

            Intent intent = new Intent("BROADCAST_PROGRESS_UPDATED");
            intent.putExtra("BROADCAST_KEY_EPISODE_ID", episodeId);
            intent.putExtra("BROADCAST_KEY_LAST_PLAYED_POS", position);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            release();
        }
    }

    private void onProgressUpdated(RemoteMediaClient client, Context context, long progressMs, long durationMs) {
        try {
            // If the media info is unavailable, the exception is swallowed and the previous
            // episodeId is kept.
            episodeId = client.getMediaInfo().getContentId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Updates for media of one minute or less, or at position 0, are ignored. A 45000 ms clip
        // never changes position or duration, and a report of 0 never overwrites earlier progress.
        if (durationMs > 60000 && progressMs > 0) {
            position = progressMs;
            duration = durationMs;
        }

        if (cuePoints != null && isLongForm(client)) {
            VideoPositionStore.saveSeenMidrolls(context, position, episodeId, cuePoints);
        }
    }

    private void loadCuePoints() {
        JSONArray cuepoints;
        try {
            JSONObject customData  = castSession.getRemoteMediaClient().getMediaInfo().getCustomData();
            JSONObject meta = customData.getJSONObject("meta");
            // Expects customData.meta.cuePoints to be a JSON array of numbers. A missing key
            // throws before the list is replaced, so the old list is kept. A bad entry throws
            // inside the loop and leaves the new list partly filled and unsorted.
            cuepoints = (JSONArray)meta.getJSONArray("cuePoints");

            cuePoints = new ArrayList<>();
            for (int i = 0; i < cuepoints.length(); i++) {
                cuePoints.add(cuepoints.getLong(i));
            }
            // The receiver reports the cue points in seconds, as the ad info gives them. Sorting
            // and then reversing gives descending order, so [120, 600, 300] becomes
            // [600, 300, 120].
            Collections.sort(cuePoints);
            Collections.reverse(cuePoints);
        } catch (Exception e) {
            Logger.error(TAG, "Unable to parse midrolls", e);
        }
    }

    private void release() {
        Logger.debug(TAG, "release()");
        if (stateListener != null) {
            castContext.removeCastStateListener(stateListener);
        }
        if (statusCallback != null && castSession != null && castSession.getRemoteMediaClient() != null) {
            castSession.getRemoteMediaClient().unregisterCallback(statusCallback);
        }
        if(progressListener != null) {
            // Removing the progress listener needs a live session and client; without one the
            // removal is skipped.
            if(castSession == null || castSession.getRemoteMediaClient() == null) {
                return;
            }
            castSession.getRemoteMediaClient().removeProgressListener(progressListener);
        }
    }

    /**
     * Long form means a stream duration over 60 000 ms. If the media info or duration can't be
     * read, it counts as not long form.
     */
    private boolean isLongForm(RemoteMediaClient client) {
        try {
            final long minDuration = 60 * 1000L;
            return client.getMediaInfo().getStreamDuration() > minDuration;
        } catch (Exception e) {
            Logger.error(TAG, "Unable to get stream duration", e);
            return false;
        }

    }

}
