/*
 * One client-stream event as it is posted to the session's report URL: the action (play, pause,
 * buffering, ...), its number in the session, the playback position and duration, how long the
 * action took and an optional message. The report URL itself is not part of the body.
 */
package com.quanero.android.common.statistics.clientstream;

import com.google.gson.annotations.SerializedName;

public class ClientStreamRequest {

    private final transient String reportUrl;

    @SerializedName("correlationId")
    private final String correlationId;
    @SerializedName("actionType")
    private final String actionType;
    @SerializedName("sequence")
    private final int sequence;
    @SerializedName("positionMs")
    private final int positionMs;
    @SerializedName("durationMs")
    private final int durationMs;
    @SerializedName("actionDurationMs")
    private final double actionDurationMs;
    @SerializedName("accumulatedTimeMs")
    private final long accumulatedTimeMs;
    @SerializedName("message")
    private final String message;
    @SerializedName("timestamp")
    private final long timestamp;

    public ClientStreamRequest(String reportUrl, String correlationId, String actionType, int sequence,
                               int positionMs, int durationMs, double actionDurationMs, long accumulatedTimeMs,
                               String message) {
        this.reportUrl = reportUrl;
        this.correlationId = correlationId;
        this.actionType = actionType;
        this.sequence = sequence;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.actionDurationMs = actionDurationMs;
        this.accumulatedTimeMs = accumulatedTimeMs;
        this.message = message;
        this.timestamp = System.currentTimeMillis();
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getActionType() {
        return actionType;
    }
}
