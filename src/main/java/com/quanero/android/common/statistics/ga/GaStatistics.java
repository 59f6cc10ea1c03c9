/*
 * The custom dimensions the analytics service keeps for one video, as the dimensions endpoint
 * answers them ({"customDimensions": {...}}); the tracker adds them to each video event.
 */
package com.quanero.android.common.statistics.ga;

import com.google.gson.annotations.SerializedName;

public class GaStatistics {

    @SerializedName("customDimensions")
    private CustomDimensions customDimensions;

    public CustomDimensions getCustomDimensions() {
        return customDimensions;
    }
}
