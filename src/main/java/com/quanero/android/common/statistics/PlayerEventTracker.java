/*
 * Forwards player and ad events to a ComscoreTracker, logging each one first. Each callback reads
 * the fields it needs from the event, writes a debug or info line, then calls one tracker method.
 * The tracker is the only state and is created once in the constructor. Ad times arrive in seconds
 * and are sent on in milliseconds. Ad roll types are mapped onto AdAnalytics break positions.
 */
package com.quanero.android.common.statistics;

import com.quanero.android.BaseApplication;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.ad.events.CompletedAdEvent;
import com.quanero.android.common.ad.events.InterruptedAdEvent;
import com.quanero.android.common.ad.events.PreparedAdEvent;
import com.quanero.android.common.ad.events.ProgressTimeEvent;
import com.quanero.android.common.ad.events.SeekTimeEvent;
import com.quanero.android.common.ad.events.StartAdEvent;
import com.quanero.android.common.playback.events.ProgramPosition;
import com.quanero.android.common.playback.events.VideoScrubEvent;
import com.quanero.android.common.playback.events.VideoDurationEvent;
import com.quanero.android.common.playback.events.VideoIndexEvent;
import com.quanero.android.common.playback.events.VideoPartEvent;
import com.quanero.android.common.playback.events.VideoPartsEvent;
import com.quanero.android.common.playback.events.VideoPlayEvent;
import com.quanero.android.common.playback.events.VideoPositionEvent;
import com.quanero.android.common.playback.events.VideoSeekEvent;
import com.quanero.android.common.playback.events.VideoStopEvent;
import com.quanero.android.common.statistics.analytics.AdAnalytics.AdBreakPosition;
import com.quanero.android.common.statistics.analytics.ComscoreTracker;
import com.quanero.android.common.statistics.config.TrackingConfig;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.Logger;

public class PlayerEventTracker implements PlayerEventListener {

    /**
     * Shared by every log call in this class.
     */
    private static final String tag = "com.quanero.android.common.statistics.c";

    /**
     * Created once from the application; every event callback forwards to it.
     */
    private final ComscoreTracker tracker;

    public PlayerEventTracker(BaseApplication application, TrackingConfig.ConfigListener configListener) {
        this.tracker = new ComscoreTracker(application);
    }

    @Override
    public void onVideoParts(VideoPartsEvent partsEvent) {

    }

    @Override
    public void onVideoIndex(VideoIndexEvent e) {
        // The title lookup is guarded because getVideo() can return null. The video itself goes to
        // the tracker as is, null included.
        Logger.infoFormat(tag, "Video selected: %s, nrOfParts: %d", (e.getVideo() != null) ? e.getVideo().getTitle()
                : null, e.getIndex());
        tracker.onVideoLoaded(e.getVideo(), e.getIndex());
    }

    @Override
    public void onPause(final VideoPlayEvent e) {
        // Pause forwards both the video and its position; most other playback events forward only
        // a position.
        logPosition("Pause", e.getVideo(), e.getPosition());
        tracker.onVideoPause(e.getVideo(), e.getPosition());
    }

    @Override
    public void onVideoDuration(VideoDurationEvent e) {
        // Logged as PauseForAds with no video; the duration in milliseconds is what reaches
        // onVideoEnd.
        logPosition("PauseForAds", null, e.getDurationMs());
        tracker.onVideoEnd(e.getDurationMs());
    }

    @Override
    public void onVideoPosition(VideoPositionEvent positionEvent) {
        logPosition("Resume", positionEvent.getVideo(), positionEvent.getPosition());
        // A position event is logged as Resume and forwarded to onVideoPlay with its position
        // only.
        tracker.onVideoPlay(positionEvent.getPosition());
    }

    @Override
    public void onVideoPart(VideoPartEvent partEvent) {
        logPosition("Play", partEvent.getVideo(), partEvent.getPositionMs());
        // Passes position, part count, duration and the live flag together, so the tracker gets
        // the whole segment in one call.
        tracker.onVideoPlaySegment(partEvent.getPositionMs(), partEvent.getPartCount(), partEvent.getDurationMs(),
                partEvent.isLive());
    }

    @Override
    public void onBuffer(ProgramPosition e) {
        logPosition("Buffer", e.getVideo(), e.getPosition());
        // Buffer events feed onVideoPosition with the current position.
        tracker.onVideoPosition(e.getPosition());
    }

    @Override
    public void onVideoCompleted(VideoSeekEvent seekEvent) {
        logPosition("Completed", seekEvent.getVideo(), seekEvent.getPosition());
        // Completion maps to onVideoStop, while a stop event maps to onVideoSegmentEnd; both pass
        // the video and the position.
        tracker.onVideoStop(seekEvent.getVideo(), seekEvent.getPosition());
    }

    @Override
    public void onStopped(VideoStopEvent stopEvent) {
        logPosition("Stopped", stopEvent.getVideo(), stopEvent.getPositionMs());
        // The stop event's position is read in milliseconds, matching what logPosition formats.
        tracker.onVideoSegmentEnd(stopEvent.getVideo(), stopEvent.getPositionMs());
    }

    @Override
    public void onScrubbEnd(VideoScrubEvent scrubbEndEvent) {
        logPosition("Scrubb end", null, scrubbEndEvent.getTo());
        // Both ends of the scrub go to the tracker, but only the target position is logged.
        tracker.onVideoScrubbingRelease(scrubbEndEvent.getFrom(), scrubbEndEvent.getTo());
    }

    @Override
    public void onAdStart(StartAdEvent event) {
        Logger.info(tag, "onAdStart() called with: event = [" + event + "]");
        tracker.onAdStart();
    }

    @Override
    public void onAdLoaded(PreparedAdEvent event) {
        Logger.info(tag, "onAdLoaded() called with: event = [" + event + "]");
        final AdBreakPosition adBreakPosition;
        // Any roll type other than the three listed leaves the position null, and that null is
        // passed on to onLoadAd.
        switch (event.getRollType()) {
            case PREROLL:
                adBreakPosition = AdBreakPosition.PREROLL;
                break;
            case MIDROLL:
                adBreakPosition = AdBreakPosition.MIDROLL;
                break;
            case POSTROLL:
                adBreakPosition = AdBreakPosition.POSTROLL;
                break;
            default:
                adBreakPosition = null;
                break;
        }
        // Seconds become milliseconds and the zero-based index becomes one-based. For example, a
        // 15-second ad at index 2 gives 15000 and position 3.
        tracker.onLoadAd(event.getAdId(), adBreakPosition, event.getDurationSec() * 1000,
                event.getCurrentIndexInRoll() + 1);
    }

    @Override
    public void onAdResumed(SeekTimeEvent event) {
        Logger.info(tag, "onAdResumed() called with: event = [" + event + "]");
        // Resume and pause both convert the current ad time from seconds to milliseconds before
        // forwarding.
        tracker.onAdResume(event.getCurrentTimeSec() * 1000);
    }

    @Override
    public void onAdPaused(ProgressTimeEvent event) {
        Logger.info(tag, "onAdPaused() called with: event = [" + event + "]");
        tracker.onAdPause(event.getCurrentTimeSec() * 1000);
    }

    @Override
    public void onAdCompleted(CompletedAdEvent event) {
        Logger.info(tag, "onAdCompleted() called with: event = [" + event + "]");
        // Completion reports the full duration and interruption reports the time reached, both
        // through onAdEnd. A 20-second ad interrupted at 7 seconds therefore ends at 7000 instead
        // of 20000.
        tracker.onAdEnd(event.getDurationSec() * 1000);
    }

    @Override
    public void onAdInterrupted(InterruptedAdEvent event) {
        Logger.info(tag, "onAdInterrupted() called with: event = [" + event + "]");
        tracker.onAdEnd(event.getCurrentTimeSec() * 1000);
    }

    @Override
    public void release() {

    }

    /**
     * Tolerates a null video by logging a null name, and formats the position with
     * DateFormatter.formatDuration. Every playback callback routes its log line through here.
     */
    private void logPosition(String action, ProgramObject video, long position) {
        final String videoName = (video != null) ? video.getTitle() : null;

        Logger.debug(tag,
                String.format("%s Video: %s, Position: %s", action, videoName, DateFormatter.formatDuration(position)));
    }

}
