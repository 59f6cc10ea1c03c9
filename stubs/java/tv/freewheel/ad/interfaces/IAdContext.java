/*
 * Stand-in for the FreeWheel ad SDK's IAdContext: one ad request and the slots it answered, the events
 * the app listens for, and where the ads are shown.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {

    IConstants getConstants();

    void setActivity(Activity activity);

    Activity getActivity();

    /** The view the video ads play in. */
    void registerVideoDisplayBase(FrameLayout base);

    /** Calls the listener (on the main thread) for each event of the type. */
    void addEventListener(String eventType, IEventListener listener);

    /** Sends the request; EVENT_REQUEST_COMPLETE tells the outcome (INFO_KEY_SUCCESS "true"/"false"). */
    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    /** The answered temporal slots of the class, in time order; a new list each call. */
    ArrayList<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass);

    /** The answered display (non-temporal) slots of the page, in request order; a new list each call. */
    ArrayList<ISlot> getSiteSectionNonTemporalSlots();

    /** The answered slot with the custom id, or null. */
    ISlot getSlotByCustomId(String customId);

    void setActivityState(IConstants.ActivityState activityState);

    void setVideoState(IConstants.VideoState videoState);

    /** Stops every slot and frees the context; it answers nothing afterwards. */
    void dispose();
}
