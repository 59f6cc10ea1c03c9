/*
 * Names for the ad measurement: where in the programme an ad break stands.
 */
package com.quanero.android.common.statistics.analytics;

public interface AdAnalytics {

    enum AdBreakPosition {
        PREROLL,
        MIDROLL,
        POSTROLL
    }
}
