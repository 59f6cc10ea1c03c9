/*
 * Static helpers that send custom events through Answers and set key-value pairs on Crashlytics
 * reports. Each log call records one event. Each set call overwrites the previous value under the
 * same key, so a report carries only the latest screen, ad indexes and video.
 */
package com.quanero.android.common.statistics.reporting;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class EventLogger {
	/**
	 * The activity name travels as an attribute of the activityIsNotTracked event.
	 */
	public static void logActivityNotTracked(String activityName) {
		CustomEvent customEvent = new CustomEvent("activityIsNotTracked").putCustomAttribute("activityName",
		                                                                                    activityName);
		Answers.getInstance().logCustom(customEvent);
	}

	public static void logAdTrackingLimited() {
		CustomEvent customEvent = new CustomEvent("adTrackingIsLimited");
		Answers.getInstance().logCustom(customEvent);
	}

	public static void setLastScreen(String screen) {
		Crashlytics.setString("Last screen:", screen);
	}

	public static void setLastStartedAd(int index) {
		Crashlytics.setInt("Last started ad:", index);
	}

	public static void setLastFinishedAd(int index) {
		Crashlytics.setInt("Last finished ad:", index);
	}

	public static void setLastStartedVideo(String program) {
		Crashlytics.setString("Last started video:", program);
	}
}
