/*
 * Stand-in for the FreeWheel ad SDK's TemporalSlotConfiguration: an ad break the app asks for, at a time
 * position in seconds, with its cue point sequence number.
 */
package tv.freewheel.ad.request.config;

public class TemporalSlotConfiguration extends SlotConfiguration {

    private final double timePosition;
    private int cuePointSequence;

    public TemporalSlotConfiguration(String customId, String adUnit, double timePosition) {
        super(customId, adUnit);
        this.timePosition = timePosition;
    }

    public void setCuePointSequence(int cuePointSequence) {
        this.cuePointSequence = cuePointSequence;
    }

    public double getTimePosition() {
        return timePosition;
    }

    public int getCuePointSequence() {
        return cuePointSequence;
    }
}
