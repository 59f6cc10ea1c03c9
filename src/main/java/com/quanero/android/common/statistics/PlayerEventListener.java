/*
 * Defines the callbacks through which a player reports playback and ad events, one method per
 * event type. Each method takes the event object that carries its data. Playback callbacks cover
 * parts, index, pause, duration, position, buffering, completion, stop and the end of scrubbing.
 * The methods ending in 2 cover ads from load and start through pause, resume, completion and
 * interruption.
 */
package com.quanero.android.common.statistics;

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

public interface PlayerEventListener {

	/**
	 * Implementations may leave this empty, as PlayerEventTracker does.
	 */
	void release();

	/**
	 * PlayerEventTracker also leaves this empty, so parts data reaches no tracker through that
	 * class.
	 */
	void onVideoParts(VideoPartsEvent partsEvent);

	void onVideoIndex(VideoIndexEvent e);

	void onPause(VideoPlayEvent e);

	void onVideoDuration(VideoDurationEvent e);

	void onVideoPosition(VideoPositionEvent positionEvent);

	void onVideoPart(VideoPartEvent partEvent);

	void onBuffer(ProgramPosition e);

	/**
	 * Completion arrives as a VideoSeekEvent; PlayerEventTracker reads its video and position.
	 */
	void onVideoCompleted(VideoSeekEvent seekEvent);

	void onStopped(VideoStopEvent seekEvent);

	void onScrubbEnd(VideoScrubEvent scrubbEndEvent);

	//AD EVENTS
	void onAdStart(StartAdEvent event);

	/**
	 * The prepared-ad event carries the roll type, ad id, duration in seconds and zero-based index
	 * in the roll.
	 */
	void onAdLoaded(PreparedAdEvent event);

	/**
	 * Resume is reported with a SeekTimeEvent and pause with a ProgressTimeEvent; both expose the
	 * current ad time in seconds.
	 */
	void onAdResumed(SeekTimeEvent event);

	void onAdPaused(ProgressTimeEvent event);

	void onAdCompleted(CompletedAdEvent event);

	void onAdInterrupted(InterruptedAdEvent event);
}
