/*
 * Stand-in for the FreeWheel ad SDK's Size: a width and height (the player's, or a display slot's).
 */
package tv.freewheel.ad.request.config.utils;

public class Size {

    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
