/*
 * Part of the stand-in for the FreeWheel ad SDK: the constants a context hands out (IConstants).
 */
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

final class Constants implements IConstants {

    static final Constants INSTANCE = new Constants();

    /** Event data key of the slot's custom id (on slot and ad events). */
    static final String INFO_KEY_CUSTOM_ID = "customId";
    /** Event data key of a message: the slot's custom id on slot events, the reason on a failed request. */
    static final String INFO_KEY_MESSAGE = "message";
    static final String INFO_KEY_ERROR_CODE = "errorCode";
    static final String INFO_KEY_ERROR_INFO = "errorInfo";
    /** Error code of an ad that could not be loaded (no network). */
    static final String ERROR_IO = "_e_io";

    static final String ADUNIT_PREROLL = "preroll";
    static final String ADUNIT_POSTROLL = "postroll";

    private Constants() {
    }

    @Override
    public String EVENT_REQUEST_COMPLETE() {
        return "requestComplete";
    }

    @Override
    public String EVENT_SLOT_STARTED() {
        return "slotStarted";
    }

    @Override
    public String EVENT_SLOT_ENDED() {
        return "slotEnded";
    }

    @Override
    public String EVENT_AD_IMPRESSION() {
        return "defaultImpression";
    }

    @Override
    public String EVENT_AD_PAUSE() {
        return "_pause";
    }

    @Override
    public String EVENT_AD_RESUME() {
        return "_resume";
    }

    @Override
    public String EVENT_AD_COMPLETE() {
        return "complete";
    }

    @Override
    public String EVENT_AD_CLICK() {
        return "defaultClick";
    }

    @Override
    public String EVENT_ERROR() {
        return "_e_unknown";
    }

    @Override
    public String EVENT_TYPE_CLICK() {
        return "CLICK";
    }

    @Override
    public String INFO_KEY_SUCCESS() {
        return "success";
    }

    @Override
    public String INFO_KEY_AD_ID() {
        return "adId";
    }

    @Override
    public String INFO_KEY_CREATIVE_ID() {
        return "creativeId";
    }

    @Override
    public String ADUNIT_MIDROLL() {
        return "midroll";
    }
}
