/*
 * Part of the stand-in for the FreeWheel ad SDK's request configuration: what a requested slot has in
 * common (its custom id and ad unit).
 */
package tv.freewheel.ad.request.config;

public abstract class SlotConfiguration {

    private final String customId;
    private final String adUnit;

    SlotConfiguration(String customId, String adUnit) {
        this.customId = customId;
        this.adUnit = adUnit;
    }

    public String getCustomId() {
        return customId;
    }

    public String getAdUnit() {
        return adUnit;
    }
}
