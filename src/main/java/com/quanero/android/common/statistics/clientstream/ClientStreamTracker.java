/*
 * Reports one playback session's events to the client-stream service. It numbers the events of
 * the session (the count survives recreation through get/setEventCount), adds the watching time
 * accumulated since the last play, resume, scrub or running event, and posts each event through
 * RestService to the session's report URL. onPlaybackProgress is called once a second while
 * playing and sends a "heartbeat" each time the session's refresh interval has been watched.
 * Without a session (no response, or one without a report URL) nothing is sent.
 */
package com.quanero.android.common.statistics.clientstream;

import android.text.TextUtils;

import com.quanero.android.BaseApplication;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.ui.Logger;

public class ClientStreamTracker {

    private static final String TAG = "ClientStreamTracker";
    private static final int DEFAULT_REFRESH_INTERVAL_SECONDS = 30;

    private final ClientStreamSessionResponse session;
    private final RestService restService;
    private int eventCount;
    private long accumulatedTimeMs;
    private long sinceHeartbeatMs;

    public ClientStreamTracker(ClientStreamSessionResponse session, RestService restService) {
        this.session = session;
        this.restService = restService;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public String getCorrelationId() {
        return session != null ? session.getCorrelationId() : null;
    }

    public void resetAccumulatedTime() {
        accumulatedTimeMs = 0;
        sinceHeartbeatMs = 0;
    }

    public void trackEvent(BaseApplication application, String event, int durationMs, int positionMs,
                           String message, double actionDurationMs) {
        if (session == null || TextUtils.isEmpty(session.getReportUrl()) || restService == null
                || !application.isClientStreamEnabled()) {
            return;
        }
        eventCount++;
        Logger.debug(TAG, "event " + eventCount + ": " + event + " at " + positionMs + "/" + durationMs);
        restService.sendClientStreamEvent(new ClientStreamRequest(session.getReportUrl(), session.getCorrelationId(),
                event, eventCount, positionMs, durationMs, actionDurationMs, accumulatedTimeMs, message));
    }

    public void onPlaybackProgress(BaseApplication application, int durationMs, int positionMs, long updateDelayMs) {
        accumulatedTimeMs += updateDelayMs;
        sinceHeartbeatMs += updateDelayMs;
        int interval = session != null && session.getRefreshIntervalSeconds() > 0
                ? session.getRefreshIntervalSeconds() : DEFAULT_REFRESH_INTERVAL_SECONDS;
        if (sinceHeartbeatMs >= interval * 1000L) {
            trackEvent(application, "heartbeat", durationMs, positionMs, null, sinceHeartbeatMs);
            sinceHeartbeatMs = 0;
        }
    }

    @Override
    public String toString() {
        return "ClientStreamTracker{" + session + ", events=" + eventCount + "}";
    }
}
