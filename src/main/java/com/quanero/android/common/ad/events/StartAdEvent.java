/*
 * Bundles the ad id string and the Gallup object reported when an ad starts. Both fields are final
 * and have no getters, so toString is the only way either value leaves the object.
 */
package com.quanero.android.common.ad.events;

import com.quanero.android.common.statistics.ga.Gallup;

public class StartAdEvent {

    private final String freewheelAdId;
    private final Gallup gallup;

    @SuppressWarnings("all")
    public StartAdEvent(String freewheel4AID, Gallup gallup) {
        this.freewheelAdId = freewheel4AID;
        this.gallup = gallup;
    }

    @SuppressWarnings("all")
    @Override
    public String toString() {
        return "StartAdEvent{" +
                "mFreewheel4AID='" + freewheelAdId + '\'' +
                ", mGallup=" + gallup +
                '}';
    }
}
