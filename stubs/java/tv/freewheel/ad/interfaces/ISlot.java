/*
 * Stand-in for the FreeWheel ad SDK's ISlot: an ad break (a temporal slot at a time position, played in
 * the video display base) or a display slot (shown in its own base view), with the ads it holds.
 */
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

import java.util.List;

public interface ISlot {

    /** Plays the slot from its first ad. */
    void play();

    void pause();

    void resume();

    /** Ends the slot now (EVENT_SLOT_ENDED follows). */
    void stop();

    /** Ends the playing ad without completing it and goes on with the next. */
    void skipCurrentAd();

    /** Seconds of all its ads. */
    double getTotalDuration();

    /** Seconds played of the slot. */
    double getPlayheadTime();

    /** Seconds into the content where the slot plays. */
    double getTimePosition();

    IConstants.TimePositionClass getSlotTimePositionClass();

    List<IAdInstance> getAdInstances();

    /** The view a display slot shows its ad in (null for a temporal slot). */
    ViewGroup getBase();
}
