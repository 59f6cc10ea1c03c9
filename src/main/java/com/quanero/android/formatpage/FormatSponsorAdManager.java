/*
 * Requests a single 300 by 60 sponsor logo slot from the FreeWheel ad SDK and hands its view
 * container to a callback. loadSponsorAd stops any slot from an earlier request. It then builds a
 * request configuration from the Freewheel model's server, network, profile, site section and
 * custom parameters, and submits it with a listener. When the request completes, onRequestComplete
 * stores the slot found by its custom id in the shared slot field and reports its base view, or
 * null. play has an effect only after that callback has run; before it, or when no slot came back,
 * it does nothing.
 */
package com.quanero.android.formatpage;

import android.app.Activity;

import com.quanero.android.common.ui.Logger;
import com.quanero.android.videoplayer.ad.models.Freewheel;

import java.util.Map;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.NonTemporalSlotConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.utils.Size;

/**
 * Loads format page sponsor ad.
 */

public class FormatSponsorAdManager implements SponsorAdLoader {

    private static final String TAG = FormatSponsorAdManager.class.getSimpleName();

    private static final String CACHE_BUST_PARAMETER_NAME = "_fw_fss";
    private static final String CACHE_BUST_PARAMETER_VALUE = "_fw_search";

    private static final String FREEWHEEL_SEASON_KEY = "_pbseason";
    private static final String FREEWHEEL_FORMAT_KEY = "_pbformat";

    private static final int AD_REQUEST_TIMEOUT_SECONDS = 10;

    private ISlot slot;

    public void loadSponsorAd(final Activity activity, final Freewheel freewheel,
            final SponsorAdCallback callback) {

        // A new request replaces the stored slot, so the old one is stopped first. The field still
        // holds the old slot until the new request completes.
        if (slot != null) {
            slot.stop();
        }

        IAdManager adManager = AdManager.getInstance(activity.getApplicationContext());
        final String serverUrl = freewheel.getServerUrl();
        // The network id arrives as a string and must be numeric, otherwise parseInt throws
        // NumberFormatException.
        final int networkId = Integer.parseInt(freewheel.getNetworkId());
        final String profileId = freewheel.getProfileId();

        final IAdContext adContext = adManager.newContext();
        IConstants constants = adContext.getConstants();

        AdRequestConfiguration config = new AdRequestConfiguration(serverUrl, profileId,
                new Size(300, 60));

        adManager.setNetwork(networkId);
        final SiteSectionConfiguration siteSectionConfiguration = new SiteSectionConfiguration(
                freewheel.getSiteSectionId(), IConstants.IdType.CUSTOM);

        config.setSiteSectionConfiguration(siteSectionConfiguration);

        config.addKeyValueConfiguration(
                new KeyValueConfiguration(CACHE_BUST_PARAMETER_NAME, CACHE_BUST_PARAMETER_VALUE));

        Map<String, String> params = freewheel.getCustomParams();
        // Season is taken only when custom params exist and contain the key. Otherwise it stays
        // null, and neither season nor format is added.
        String season = params != null && freewheel.getCustomParams().containsKey
                (FREEWHEEL_SEASON_KEY) ? freewheel.getCustomParams().get(FREEWHEEL_SEASON_KEY)
                : null;
        if (season != null) {
            config.addKeyValueConfiguration(
                    new KeyValueConfiguration(FREEWHEEL_SEASON_KEY, season));
        }

        String format = freewheel.getCustomParams() != null && freewheel.getCustomParams().containsKey
                (FREEWHEEL_FORMAT_KEY) ? freewheel.getCustomParams().get(FREEWHEEL_FORMAT_KEY)
                : null;
        // The format key is only sent along with a season.
        if (season != null && format != null) {
            config.addKeyValueConfiguration(
                    new KeyValueConfiguration(FREEWHEEL_FORMAT_KEY, format));
        }

        NonTemporalSlotConfiguration sponsorLogoConfig = new NonTemporalSlotConfiguration(
                "FormatSponsorAd", "300x60 Format Sponsor", 300, 60);
        config.addSlotConfiguration(sponsorLogoConfig);

        adContext.setActivity(activity);
        // The listener captures this context and callback, so each request reports back to the
        // callback it was started with.
        IEventListener listener = (IEvent evt) -> {
            onRequestComplete(adContext, callback, evt);
        };

        // The listener is registered before the request is submitted, so the completion event
        // already has a listener by the time it fires.
        adContext.addEventListener(constants.EVENT_REQUEST_COMPLETE(),
                listener);
        adContext.submitRequestWithConfiguration(config, AD_REQUEST_TIMEOUT_SECONDS);
    }

    private void onRequestComplete(IAdContext adContext, SponsorAdCallback callback, IEvent evt) {
        int nonTemporalSlotsNum = adContext.getSiteSectionNonTemporalSlots().size();
        Logger.debug(TAG, "onRequestComplete: request completed. site section non-temporal " +
                "slots: " + nonTemporalSlotsNum);

        // The id matches the custom id given to the slot configuration in loadSponsorAd. A missing
        // slot yields a null container for the callback.
        slot = adContext.getSlotByCustomId("FormatSponsorAd");
        callback.onAdContainerReady(slot != null ? slot.getBase() : null);
    }

    public void play() {
        if (slot != null) {
            slot.play();
        }
    }
}
