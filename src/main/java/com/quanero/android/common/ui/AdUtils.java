/*
 * Static helpers that turn FreeWheel ad events into reporting values: a roll-type label, the
 * matching ad instance or its index in a slot, an AdId, and the content segment a playback time
 * falls in. The instance lookups read the ad id from the event's data map under
 * constants.INFO_KEY_AD_ID() and match it against the slot's instances, so the event and the slot
 * must belong to the same playback.
 */
package com.quanero.android.common.ui;

import android.text.TextUtils;

import com.quanero.android.common.ad.events.AdId;
import com.quanero.android.videoplayer.ad.AdRolls.RollType;
import com.quanero.android.videoplayer.ad.models.Midroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.ISlot;

public class AdUtils {

    private static final String TAG = AdUtils.class.getSimpleName();

    private AdUtils() {

    }

    public static String getRollType(IAdContext adContext,
                                     IConstants constants,
                                     RollType rollType,
                                     IEvent freewheelEvent) {
        // Passing no ad instance means the label depends only on rollType and, for midrolls, on
        // the event.
        return getRollTypeFromInstance(adContext, constants, null, rollType, freewheelEvent);
    }

    public static String getRollTypeFromInstance(IAdContext adContext,
                                                 IConstants constants,
                                                 IAdInstance adInstance,
                                                 RollType rollType,
                                                 IEvent freewheelEvent) {

        String rolltype = null;

        // An instance parameter of "spons" or "blip" wins over the slot-based label. An exception
        // while reading or casting the parameter is logged, and the switch decides instead.
        try {
            if (adInstance != null) {
                rolltype = (String) adInstance.getParameter("rolltype");
            }

            if (rolltype != null && ("spons".equals(rolltype) || "blip".equals(rolltype))) {
                return rolltype;
            }
        } catch (Exception e) {
            Logger.error(TAG, "getGARollTypeFromAdinstance: ", e);
        }

        switch (rollType) {
            case PREROLL:
                rolltype = "preroll";
                break;
            case POSTROLL:
                rolltype = "postroll";
                break;
            case MIDROLL:
                // The event's customId has the form midroll_ followed by a time position. The
                // stripped text is compared, as a string, with each MIDROLL slot's time position
                // to get its 1-based order, so a match on the second slot gives "midroll2".
                // Missing data, a missing customId or no match gives "midroll-1".
                int midrollNumber = -1;

                if (freewheelEvent.getData() != null) {
                    if (freewheelEvent.getData().containsKey("customId")) {
                        String midrollCustomId = freewheelEvent.getData().get("customId").toString();

                        midrollCustomId = midrollCustomId.replace("midroll_", "");

                        List<ISlot> midrolls = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.MIDROLL);
                        for (int i = 0; i < midrolls.size(); i++) {
                            if (TextUtils.equals(String.valueOf(midrolls.get(i).getTimePosition()), midrollCustomId)) {
                                midrollNumber = i + 1;
                                break;
                            }
                        }
                    }
                }

                rolltype = "midroll" + midrollNumber;

                break;
        }

        return rolltype;
    }

    public static IAdInstance findAdInstance(IConstants constants, ISlot slot, IEvent freewheelEvent) {

        if (slot == null) {
            return null;
        }

        IAdInstance adInstance = null;
        // The entry is unboxed with an int cast, so it must hold an Integer. If several instances
        // share the id, the last one is kept; no match is logged and returns null.
        int adInstanceId = (int) freewheelEvent.getData().get(constants.INFO_KEY_AD_ID());

        for (IAdInstance tempAdInstance : slot.getAdInstances()) {
            if (tempAdInstance.getAdId() == adInstanceId) {
                adInstance = tempAdInstance;
            }
        }

        if (adInstance == null) {
            Logger.logException(TAG, new Exception(String.format(Locale.ENGLISH, "Freewheel error: Ad with id %d not among the ad instances in current playing slot", adInstanceId)));
            return null;
        }

        return adInstance;
    }

    public static String get4AId(IAdInstance adInstance){
        try {
            return (String) adInstance.getParameter("_fw_4AID");
        } catch (Exception e) {
            Logger.error(TAG, "get4AIdFromAdInstance: ", e);
            return null;
        }

    }

    /**
     * Returns the first matching position or -1, and unlike findAdInstance it does not accept a
     * null slot.
     */
    public static int findAdInstanceIndex(IConstants constants, ISlot slot, IEvent freewheelEvent) {
        int adInstanceId = (int) freewheelEvent.getData().get(constants.INFO_KEY_AD_ID());

        for (int i = 0; i < slot.getAdInstances().size(); i++) {
            if (adInstanceId == slot.getAdInstances().get(i).getAdId()) {
                return i;
            }
        }

        return -1;
    }

    public static AdId createAdInfo(IConstants constants, ISlot slot, IEvent freeWheelAdEvent){
        HashMap<String, Object> eventData = freeWheelAdEvent.getData();
        int adId = (int) eventData.get(constants.INFO_KEY_AD_ID());
        int creativeId = (int) eventData.get(constants.INFO_KEY_CREATIVE_ID());

        // Returns null when the ad is not in the slot. A missing 4A id still yields an AdId, with
        // a null third value.
        IAdInstance instance = findAdInstance(constants, slot, freeWheelAdEvent);
        if (instance == null) {
            return null;
        }

        String forId = get4AId(instance);
        return new AdId(adId, creativeId, forId);
    }

    /**
     * Segment 1 lies before the first midroll, and passing midroll i starts segment i+2. Times are
     * rounded up to whole seconds and the list is walked from the end, so the latest passed
     * midroll decides. With midrolls at 300 and 900 s, 100000 ms gives 1, 400000 ms gives 2 and
     * 950000 ms gives 3. An empty list gives 1, and a null list gives -1 after logging.
     */
    public static int calculateSegmentNr(long timestampMs, ArrayList<Midroll> midrolls) {

        if (midrolls == null) {
            Logger.errorFormat(TAG, "calculateSegmenrNr: midrolls null");
            return -1;
        }

        int segmentNr = 1;
        int currentAdIntervalTimestampSec = (int) Math.ceil((double) timestampMs / 1000);

        for (int i = midrolls.size() - 1; i >= 0; i--) {
            if (currentAdIntervalTimestampSec >= (int) Math.ceil(midrolls.get(i).getTimeSeconds())) {
                segmentNr = i + 2;
                break;
            }
        }

        return segmentNr;
    }
}
