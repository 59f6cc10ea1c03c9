/*
 * Stand-in for the FreeWheel ad SDK's NonTemporalSlotConfiguration: a display ad slot of a size the app
 * asks for.
 */
package tv.freewheel.ad.request.config;

public class NonTemporalSlotConfiguration extends SlotConfiguration {

    private final int width;
    private final int height;

    public NonTemporalSlotConfiguration(String customId, String adUnit, int width, int height) {
        super(customId, adUnit);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
