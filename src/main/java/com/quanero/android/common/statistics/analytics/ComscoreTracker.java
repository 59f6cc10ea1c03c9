/*
 * The app's audience-measurement tracker for streams (comScore-style streaming tags). It keeps one
 * measurement session per player: the clip that was loaded (program, number of parts), the
 * measurement state (idle, playing, paused, ad, ended) and the position of each state change, and
 * reports every accepted change as a measurement event. A change to the state it is already in is
 * not reported twice, as a streaming tag would not. startAnalytics turns measurement on for the
 * process; before it, events are only kept, not reported.
 */
package com.quanero.android.common.statistics.analytics;

import android.app.Application;

import com.quanero.android.BaseApplication;
import com.quanero.android.common.ad.events.AdId;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.ui.Logger;

public class ComscoreTracker {

    private static final String TAG = "ComscoreTracker";

    enum State {
        IDLE,
        PLAYING,
        PAUSED,
        AD,
        ENDED
    }

    private static boolean started;

    private final BaseApplication application;
    private State state = State.IDLE;
    private String clipId;
    private String clipTitle;
    private int parts;
    private int segment;
    private long positionMs;
    private long durationMs;
    private boolean live;
    private String adId;
    private AdAnalytics.AdBreakPosition adBreakPosition;
    private int adLengthMs;
    private int adNumber;

    public ComscoreTracker(BaseApplication application) {
        this.application = application;
    }

    /**
     * Turns measurement on for the whole process; called once by the application at start.
     */
    public static void startAnalytics(Application application) {
        started = true;
        Logger.debug(TAG, "streaming measurement started for " + application.getPackageName());
    }

    public void onVideoLoaded(ProgramObject program, int parts) {
        clipId = program != null ? program.getGuid() : null;
        clipTitle = program != null ? program.getTitle() : null;
        live = program != null && program.isLiveStream();
        this.parts = parts;
        segment = 0;
        positionMs = 0;
        state = State.IDLE;
        report("clip", positionMs);
    }

    public void onVideoPlay(long positionMs) {
        changeState(State.PLAYING, positionMs);
    }

    public void onVideoPlaySegment(long positionMs, int segment, long durationMs, boolean autoPlayed) {
        this.segment = segment;
        this.durationMs = durationMs;
        changeState(State.PLAYING, positionMs);
    }

    public void onVideoPause(ProgramObject program, long positionMs) {
        changeState(State.PAUSED, positionMs);
    }

    public void onVideoPosition(long positionMs) {
        this.positionMs = positionMs;
    }

    public void onVideoScrubbingRelease(long fromMs, long toMs) {
        this.positionMs = toMs;
        report("seek " + fromMs, toMs);
    }

    public void onVideoSegmentEnd(ProgramObject program, long positionMs) {
        changeState(State.ENDED, positionMs);
    }

    public void onVideoStop(ProgramObject program, long positionMs) {
        changeState(State.ENDED, positionMs);
    }

    /**
     * The content pauses for an ad break at the given content position.
     */
    public void onVideoEnd(long positionMs) {
        changeState(State.PAUSED, positionMs);
    }

    public void onLoadAd(AdId adId, AdAnalytics.AdBreakPosition breakPosition, int lengthMs, int number) {
        this.adId = adId != null ? String.valueOf(adId.getAdId()) : null;
        this.adBreakPosition = breakPosition;
        this.adLengthMs = lengthMs;
        this.adNumber = number;
    }

    public void onAdStart() {
        changeState(State.AD, 0);
    }

    public void onAdPause(int positionMs) {
        changeState(State.PAUSED, positionMs);
    }

    public void onAdResume(int positionMs) {
        changeState(State.AD, positionMs);
    }

    public void onAdEnd(int positionMs) {
        changeState(State.ENDED, positionMs);
        adId = null;
        adBreakPosition = null;
    }

    State getState() {
        return state;
    }

    private void changeState(State newState, long positionMs) {
        this.positionMs = positionMs;
        if (state == newState) {
            return;
        }
        state = newState;
        report(newState.name().toLowerCase(), positionMs);
    }

    private void report(String event, long positionMs) {
        if (!started) {
            return;
        }
        if (state == State.AD || adBreakPosition != null) {
            Logger.debug(TAG, String.format("%s ad %s (%s #%s, %s ms) at %s ms", event, adId, adBreakPosition, adNumber, adLengthMs, positionMs));
        } else {
            Logger.debug(TAG, String.format("%s clip %s '%s' part %s/%s%s at %s of %s ms", event, clipId, clipTitle, segment, parts,
                    live ? " live" : "", positionMs, durationMs));
        }
    }
}
