/*
 * Decides what the player should offer near and at the end of playback. It works from the current
 * program, the program's recommendation count, and any next video or related suggestions.
 * checkCountdown is called repeatedly with the seconds remaining and drives a countdown window,
 * while notifyEnded picks the final action once playback stops. Both report through callback
 * interfaces rather than return values, so the setters must supply state first: program is
 * dereferenced on most paths, and statistics is used when a clip's next video starts after a
 * postroll. Once setEnded is called, neither method offers a next item again.
 */
package com.quanero.android.videoplayer.exoplayer;

import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.data.rest.dto.PushNext;
import com.quanero.android.common.data.rest.dto.SuggestionsBlock;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.Logger;

public class AutoplayController {
    private static final String LOG_TAG = AutoplayController.class.getSimpleName();
    private boolean ended;
    private ProgramObject program;
    private PushNext nextVideo;
    private SuggestionsBlock relatedFormats;
    /**
     * Set once related suggestions have been sent in the current countdown window, so they go out
     * once per window. checkCountdown clears it whenever it sees a time outside the window.
     */
    private boolean suggestionsShown = false;
    private AnalyticsTracker statistics;

    void setStatistics(AnalyticsTracker statistics) {
        this.statistics = statistics;
    }

    void setProgram(ProgramObject aProgram) {
        program = aProgram;
    }

    void setNextVideo(PushNext next) {
        nextVideo = next;
    }

    void setEnded() {
        ended = true;
    }

    void setRelatedFormats(SuggestionsBlock related) {
        relatedFormats = related;
    }

    boolean isEnded() {
        return ended;
    }

    ProgramObject getProgram() {
        return program;
    }

    PushNext getNextVideo() {
        return nextVideo;
    }

    SuggestionsBlock getRelatedFormats() {
        return relatedFormats;
    }

    /**
     * Returns without calling the callback when playback has already ended, for a live clip, or
     * when the recommendation count is 0.
     */
    void checkCountdown(int remainingSeconds, boolean isLive, MidrollCallback callback) {
        if (ended) {
            return;
        }
        if (program.isClip() && isLive) {
            return;
        }
        if (this.program.getPushNextSecondsBeforeEnd() == 0) {
            return;
        }

        // recommendationCount is a number of seconds before the end
        // of the video that autoplay should trigger.
        // A count of -1 is the default countdown of 30 seconds.
        // Counts smaller than 10 are rounded up to 10 seconds.
        int recommendationCount = program.getPushNextSecondsBeforeEnd();

        int countdown = recommendationCount;

        // Any other negative count also falls into the second branch, so -5 becomes a 10 second
        // window.
        if (recommendationCount == -1) {
            countdown = 30;
        } else if (recommendationCount < 10) {
            countdown = 10;
        }

        // Outside the window, including when remainingSeconds is 0 or negative, the callback is
        // told there is nothing next.
        if (remainingSeconds <= 0 || remainingSeconds > countdown) {
            callback.onNoNext();
            suggestionsShown = false;
            return;
        }


        // begin the autoplay-countdown from this many seconds remaining
        final int CONTINUE_WATCHING_COUNTDOWN_SECONDS = 10;

        int continueWatchingOffset = countdown - CONTINUE_WATCHING_COUNTDOWN_SECONDS;
        // Shifts the reported countdown so it ends at 10 seconds. Example: a count of 45 gives an
        // offset of 35, so 40 seconds remaining is reported as 5, while 20 remaining is below the
        // offset and passes unchanged. A 10 second window gives offset 0 and no shift.
        if (continueWatchingOffset <= remainingSeconds) {
            remainingSeconds -= continueWatchingOffset;
        }

        // Without a next video, suggestions are offered once per window, and relatedFormats may
        // still be null then. With a next video, a countdown is sent on every call.
        if (!suggestionsShown && nextVideo == null) {
            suggestionsShown = true;
            callback.onRelatedSuggestions(relatedFormats);
        } else if (nextVideo != null) {
            callback.onNextCountdown(remainingSeconds, nextVideo);
        }
    }

    void notifyEnded(boolean waitForPostroll, EndedCallback callback) {
        Logger.debug(LOG_TAG, "onEnded, nextVideo: " + nextVideo + ", relatedFormats: " + relatedFormats + ", afterPostroll:" + waitForPostroll);
        if (ended) {
            callback.onNoNext();
        } else if (this.nextVideo != null || relatedFormats != null) {
            if (nextVideo == null) {
                callback.onRelatedSuggestions(relatedFormats);
            } else {
                if (program.isEpisode()) {
                    callback.onNextCountdown(10, nextVideo);
                } else if (program.isClip()) {
                    if (waitForPostroll) {
                        callback.onNextVideo(nextVideo);
                        if (nextVideo.getId() != null) {
                            statistics.trackReferral(nextVideo.getId());
                        }
                    } else {
                        callback.onNextCountdown(10, nextVideo);
                    }
                } else {
                    callback.onNoNext();
                }
            }
        } else {
            callback.onNoNext();
        }
    }

    public interface MidrollCallback {
        void onRelatedSuggestions(SuggestionsBlock related);
        void onNoNext();
        void onNextCountdown(int countdown, PushNext next);
    }

    public interface EndedCallback {
        void onNoNext();
        void onRelatedSuggestions(SuggestionsBlock related);
        void onNextCountdown(int countdown, PushNext nextVideo);
        void onNextVideo(PushNext nextVideo);
    }
}
