/*
 * Stand-in for the FreeWheel ad SDK's IConstants: the names of events, event data keys and ad units (as
 * methods of the context's constants), and the enums of request and state values.
 */
package tv.freewheel.ad.interfaces;

public interface IConstants {

    enum IdType {
        CUSTOM
    }

    enum VideoAssetDurationType {
        EXACT
    }

    enum VideoAssetAutoPlayType {
        ATTENDED
    }

    enum TimePositionClass {
        PREROLL,
        MIDROLL,
        POSTROLL,
        DISPLAY
    }

    enum ActivityState {
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    enum VideoState {
        PLAYING,
        COMPLETED
    }

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_PAUSE();

    String EVENT_AD_RESUME();

    String EVENT_AD_COMPLETE();

    String EVENT_AD_CLICK();

    String EVENT_ERROR();

    /** The callback URL type of click-throughs. */
    String EVENT_TYPE_CLICK();

    /** Event data key of a request's outcome ("true"/"false"). */
    String INFO_KEY_SUCCESS();

    /** Event data key of the ad's id (Integer). */
    String INFO_KEY_AD_ID();

    /** Event data key of the ad's creative id (Integer). */
    String INFO_KEY_CREATIVE_ID();

    /** The ad unit of a mid-roll slot configuration. */
    String ADUNIT_MIDROLL();
}
