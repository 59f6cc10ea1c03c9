/*
 * Part of the stand-in for the FreeWheel ad SDK: one ad of a slot (IAdInstance), with its id, creative,
 * length, creative parameters and click-through URL.
 */
package tv.freewheel.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdInstance;

final class AdInstance implements IAdInstance {

    private final int adId;
    private final int creativeId;
    private final double durationSeconds;
    private final String clickUrl;
    private final Map<String, Object> parameters = new HashMap<>();
    private Slot slot;

    AdInstance(int adId, int creativeId, double durationSeconds, String clickUrl) {
        this.adId = adId;
        this.creativeId = creativeId;
        this.durationSeconds = durationSeconds;
        this.clickUrl = clickUrl;
        // The creative's industry ad id.
        parameters.put("_fw_4AID", "FWAD" + creativeId);
    }

    void setSlot(Slot slot) {
        this.slot = slot;
    }

    int getCreativeId() {
        return creativeId;
    }

    @Override
    public double getDuration() {
        return durationSeconds;
    }

    @Override
    public double getPlayheadTime() {
        return slot != null ? slot.playheadOf(this) : 0;
    }

    /**
     * Only the click-through URL, for the click-type ad-click event, else an empty list; FreeWheel
     * returns the callback URLs its ad response holds.
     */
    @Override
    public ArrayList<String> getEventCallbackURLs(String eventName, String eventType) {
        ArrayList<String> urls = new ArrayList<>();
        if (clickUrl != null && Constants.INSTANCE.EVENT_AD_CLICK().equals(eventName)
                && Constants.INSTANCE.EVENT_TYPE_CLICK().equals(eventType)) {
            urls.add(clickUrl);
        }
        return urls;
    }

    @Override
    public int getAdId() {
        return adId;
    }

    @Override
    public Object getParameter(String name) {
        return parameters.get(name);
    }
}
