/*
 * The player's event bus towards the statistics: track(Object) takes any of the playback event
 * objects the player raises and hands it to the matching callback of the PlayerEventListener it
 * was built with. Events of a type no callback takes are ignored.
 */
package com.quanero.android.common.statistics;

import com.quanero.android.common.playback.events.ProgramPosition;
import com.quanero.android.common.playback.events.VideoDurationEvent;
import com.quanero.android.common.playback.events.VideoIndexEvent;
import com.quanero.android.common.playback.events.VideoPartEvent;
import com.quanero.android.common.playback.events.VideoPartsEvent;
import com.quanero.android.common.playback.events.VideoPlayEvent;
import com.quanero.android.common.playback.events.VideoPositionEvent;
import com.quanero.android.common.playback.events.VideoScrubEvent;
import com.quanero.android.common.playback.events.VideoSeekEvent;
import com.quanero.android.common.playback.events.VideoStopEvent;

/**
 * Routes each event by its runtime class to one listener callback, chosen by an instanceof chain;
 * it keeps no state beyond the listener given at construction.
 */
public class PlaybackEventTracker {

    /**
     * Fixed at construction; may be null, in which case every event is dropped.
     */
    private final PlayerEventListener listener;

    public PlaybackEventTracker(PlayerEventListener listener) {
        this.listener = listener;
    }

    public void track(Object event) {
        // A null listener or null event returns at once, so callers can pass either without a
        // check.
        if (listener == null || event == null) {
            return;
        }
        // The first matching branch wins, so an object that is an instance of more than one listed
        // class reaches only the earliest callback; later tests run only after every earlier one
        // fails.
        if (event instanceof VideoIndexEvent) {
            listener.onVideoIndex((VideoIndexEvent) event);
        } else if (event instanceof VideoPositionEvent) {
            listener.onVideoPosition((VideoPositionEvent) event);
        } else if (event instanceof VideoPlayEvent) {
            listener.onPause((VideoPlayEvent) event);
        } else if (event instanceof VideoSeekEvent) {
            listener.onVideoCompleted((VideoSeekEvent) event);
        } else if (event instanceof VideoStopEvent) {
            listener.onStopped((VideoStopEvent) event);
        } else if (event instanceof VideoDurationEvent) {
            listener.onVideoDuration((VideoDurationEvent) event);
        } else if (event instanceof VideoPartEvent) {
            listener.onVideoPart((VideoPartEvent) event);
        } else if (event instanceof VideoPartsEvent) {
            listener.onVideoParts((VideoPartsEvent) event);
        } else if (event instanceof ProgramPosition) {
            listener.onBuffer((ProgramPosition) event);
        } else if (event instanceof VideoScrubEvent) {
            // The scrub event goes through unchanged, carrying the from and to positions fixed
            // when it was made.
            listener.onScrubbEnd((VideoScrubEvent) event);
        }
    }
}
