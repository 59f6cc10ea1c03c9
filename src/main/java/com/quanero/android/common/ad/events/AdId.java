/*
 * Holds the identifiers of one ad: two numeric ids and a free-form string id. All three are set
 * once in the constructor and never changed, and creativeId has no getter, so it appears only in
 * toString.
 */
package com.quanero.android.common.ad.events;

public class AdId {
    private int adId;
    private int creativeId;
    private String customId;

    public AdId(int adId, int creativeId, String customId) {
        this.adId = adId;
        this.creativeId = creativeId;
        this.customId = customId;
    }

    public int getAdId() {
        return adId;
    }

    public String getCustomId() {
        return customId;
    }

    @SuppressWarnings("all")
    @Override
    public String toString() {
        return "AdId{" +
                "adId=" + adId +
                ", creativeId=" + creativeId +
                ", customId='" + customId + '\'' +
                '}';
    }
}
