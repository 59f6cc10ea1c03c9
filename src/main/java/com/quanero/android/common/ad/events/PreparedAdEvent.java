/*
 * Describes an ad that is ready to play: its AdId, the roll it belongs to, its place within that
 * roll and its length in seconds. All four values come from the constructor and are read through
 * getters, and toString nests AdId's own toString.
 */
package com.quanero.android.common.ad.events;

import com.quanero.android.videoplayer.ad.AdRolls.RollType;

public class PreparedAdEvent {
    private AdId adId;
    /**
     * Index of this ad inside its roll, stored as passed; the constructor checks neither its range
     * nor its agreement with the roll.
     */
    private int currentIndexInRoll;
    private int durationSec;
    private RollType rollType;

    public PreparedAdEvent(AdId adId, RollType rollType, int currentIndexInRoll, int durationSec) {
        this.adId = adId;
        this.currentIndexInRoll = currentIndexInRoll;
        this.durationSec = durationSec;
        this.rollType = rollType;
    }

    public int getCurrentIndexInRoll() {
        return currentIndexInRoll;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public RollType getRollType() {
        return rollType;
    }

    public AdId getAdId() {
        return adId;
    }

    @SuppressWarnings("all")
    @Override
    public String toString() {
        return "PreparedAdEvent{" +
                "adId=" + adId +
                ", currentIndexInRoll=" + currentIndexInRoll +
                ", durationSec=" + durationSec +
                ", rollType=" + rollType +
                '}';
    }
}
