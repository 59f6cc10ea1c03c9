/*
 * The client-stream service's answer to a new playback session: the correlation id that names the
 * session, the URL its events are posted to, and how often (in seconds) a running playback
 * reports. Serializable, as it travels in fragment arguments.
 */
package com.quanero.android.common.statistics.clientstream;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientStreamSessionResponse implements Serializable {

    @SerializedName("correlationId")
    private String correlationId;

    @SerializedName("reportUrl")
    private String reportUrl;

    @SerializedName("refreshIntervalSeconds")
    private int refreshIntervalSeconds;

    public String getCorrelationId() {
        return correlationId;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    @Override
    public String toString() {
        return "ClientStreamSessionResponse{correlationId='" + correlationId + "', reportUrl='" + reportUrl + "'}";
    }
}
