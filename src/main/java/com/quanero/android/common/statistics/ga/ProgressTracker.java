/*
 * Turns a stream of playback positions into one-time progress events for a single program. The
 * constructor places a checkpoint at every 5% of the duration in a map kept in descending order,
 * and each checkpoint starts as not sent. onPlaybackProgress marks the checkpoint just passed. For
 * 0%, 5%, 95% and each 10% step it also calls AnalyticsTracker.trackVideoProgress with the number
 * of calls since the previous event. onResumeVideo marks the checkpoints already behind the resume
 * point as sent, and onPlaybackEnded replays the final position so the 100% checkpoint can fire.
 */
package com.quanero.android.common.statistics.ga;

import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.ui.Logger;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tracks playback progress at 0%, 5%, every 10% and 95% of the video duration.
 */
public class ProgressTracker {

    private static final String TAG = ProgressTracker.class.getSimpleName();
    /**
     * Keys are checkpoint positions in milliseconds, highest first, so loops reach the latest
     * passed checkpoint before earlier ones. Values record whether that checkpoint was already
     * handled.
     */
    private Map<Integer, Boolean> progressRolls = new TreeMap<>(Collections.<Integer>reverseOrder());
    private AnalyticsTracker tracker;
    /**
     * Counts onPlaybackProgress calls since the last event was sent, and is reset to zero after
     * each event.
     */
    private int secondsSinceLastTrack = 0;
    private ProgramObject programObject;

    public ProgressTracker(AnalyticsTracker tracker, ProgramObject programObject) {
        this.tracker = tracker;
        progressRolls = new TreeMap<>(Collections.<Integer>reverseOrder());
        this.programObject = programObject;
        long durationMilliSeconds = programObject.getDurationSeconds() * 1000L;
        // The duration in milliseconds is always a multiple of 20, so the step is exact: a
        // 100-second program gives steps of 5000 and keys 0, 5000, ..., 100000. A zero duration
        // leaves the map empty.
        int increment = (int) (durationMilliSeconds / 20L);
        for (int pos = 0; pos <= durationMilliSeconds && durationMilliSeconds != 0; pos += increment) {
            progressRolls.put(pos, false);
        }

        Logger.debug(TAG, "analyticsProgressRolls for video duration ["+durationMilliSeconds+"] = ["+progressRolls+"]");
    }

    public void onPlaybackProgress(long currentPlayPos) {
        secondsSinceLastTrack++;

        for (Map.Entry<Integer, Boolean> entry : progressRolls.entrySet()) {

            int playPos = entry.getKey();
            boolean analyticsForPosSent = entry.getValue();

            // A checkpoint matches only if the position is at or past it by at most one second. If
            // the first matching checkpoint was already sent, the loop stops, so no lower
            // checkpoint is considered.
            if (currentPlayPos >= playPos && (currentPlayPos - playPos) <= 1000) {
                if (analyticsForPosSent) break;
                entry.setValue(true);

                // At 15300 ms into the 100-second program, key 15000 gives 15%: it is marked sent
                // but produces no event, and the loop continues. At 10400 ms, key 10000 gives 10%
                // and is reported.
                int percentage = (int) (playPos * 100 / (programObject.getDurationSeconds() * 1000L));

                if (percentage == 0 || percentage == 5 || percentage == 95 || percentage % 10 == 0) {
                    trackProgressEvent(currentPlayPos, playPos, percentage);
                    break;
                }
            }
        }
    }

    private void trackProgressEvent(long currentPlayPos, Integer playPos, int percentage) {
        Logger.debug(TAG, "trackProgressEvent() called after ["+ secondsSinceLastTrack +"] seconds for progress position [" + playPos + "], watchedPercentage = [" + percentage + "%] currentPlayingPosition = [" + currentPlayPos + "]");
        tracker.trackVideoProgress(programObject, String.valueOf(percentage), String.valueOf(secondsSinceLastTrack));
        secondsSinceLastTrack = 0;
    }

    public void onResumeVideo(long currentPositionMs) {
        Logger.debug(TAG, "trackResumeVideo() called with: resumePosition = [" + currentPositionMs + "]");

        tracker.trackVideoNotificationForProgram(programObject, "video", "video playing", "resume video");

        for (Map.Entry<Integer, Boolean> entry : progressRolls.entrySet()) {
            int trackPos = entry.getKey();
            boolean analyticsSent = entry.getValue();
            // Marks every checkpoint at or before the resume position as sent, so resuming
            // mid-video sends no catch-up events for earlier percentages.
            if (!analyticsSent && currentPositionMs >= trackPos) {
                entry.setValue(true);
            }
        }

        Logger.info(TAG, "updated analyticsProgressRolls after resuming video: " + progressRolls);
    }

    public void onPlaybackEnded() {
        // The full duration matches the last key, which equals the duration. That gives 100%, and
        // an event is sent unless it was already sent.
        onPlaybackProgress(programObject.getDurationSeconds() * 1000L);
    }
}
