/*
 * Part of the stand-in for the FreeWheel ad SDK: an ad context (IAdContext) that answers the app's ad
 * request itself, as an ad server would. The request succeeds when it names an ad server and a network and
 * the device has a network. The answer holds the slots the request asks for (each temporal slot
 * configuration, at its time position, and each display slot configuration) and, for a request about a
 * video asset, a pre-roll at 0 and a post-roll at the asset's duration unless asked for already. Each ad
 * break holds ADS_PER_BREAK ads of AD_SECONDS seconds; a display slot one ad. Events go to the listeners on
 * the main Looper, in order, after the call that caused them.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.NonTemporalSlotConfiguration;
import tv.freewheel.ad.request.config.SlotConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.utils.Logger;

final class AdContext implements IAdContext {

    static final int ADS_PER_BREAK = 2;
    static final double AD_SECONDS = 3;

    private final AdManager adManager;
    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final List<Slot> temporalSlots = new ArrayList<>();
    private final List<Slot> displaySlots = new ArrayList<>();

    private Activity activity;
    private FrameLayout videoDisplayBase;
    private TextView videoAdView;
    private IConstants.ActivityState activityState;
    private IConstants.VideoState videoState;
    private boolean disposed;

    AdContext(AdManager adManager, Context appContext) {
        this.adManager = adManager;
        this.appContext = appContext;
    }

    @Override
    public IConstants getConstants() {
        return Constants.INSTANCE;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout base) {
        boolean showing = videoAdView != null;
        hideVideoAd();
        videoDisplayBase = base;
        if (showing) {
            showVideoAd();
        }
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> typeListeners = listeners.get(eventType);
        if (typeListeners == null) {
            typeListeners = new ArrayList<>();
            listeners.put(eventType, typeListeners);
        }
        typeListeners.add(listener);
    }

    /**
     * This stub ignores timeoutSeconds and never contacts the server; it answers the request
     * itself on the main Looper after the current call, whereas the FreeWheel SDK sends the
     * request to the ad server and gives up on it after timeoutSeconds.
     */
    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        handler.post(() -> answerRequest(configuration));
    }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) {
        ArrayList<ISlot> slots = new ArrayList<>();
        for (Slot slot : temporalSlots) {
            if (slot.getSlotTimePositionClass() == timePositionClass) {
                slots.add(slot);
            }
        }
        return slots;
    }

    @Override
    public ArrayList<ISlot> getSiteSectionNonTemporalSlots() {
        return new ArrayList<ISlot>(displaySlots);
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (Slot slot : temporalSlots) {
            if (TextUtils.equals(slot.getCustomId(), customId)) {
                return slot;
            }
        }
        for (Slot slot : displaySlots) {
            if (TextUtils.equals(slot.getCustomId(), customId)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * In this stub the activity state is only stored and logged, whereas the FreeWheel SDK uses it
     * to pause and resume the ads that are playing when the activity is paused or resumed.
     */
    @Override
    public void setActivityState(IConstants.ActivityState activityState) {
        this.activityState = activityState;
        Logger.d("activity state " + activityState);
    }

    @Override
    public void setVideoState(IConstants.VideoState videoState) {
        this.videoState = videoState;
        Logger.d("video state " + videoState);
    }

    @Override
    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
        for (Slot slot : temporalSlots) {
            slot.release();
        }
        for (Slot slot : displaySlots) {
            slot.release();
        }
        hideVideoAd();
        listeners.clear();
    }

    boolean hasNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    /** Hands the event to the type's listeners on the main Looper, after the current call. */
    void dispatch(String type, HashMap<String, Object> data) {
        if (disposed) {
            return;
        }
        Logger.d("event " + type + " " + data);
        handler.post(() -> {
            List<IEventListener> typeListeners = listeners.get(type);
            if (disposed || typeListeners == null) {
                return;
            }
            for (IEventListener listener : new ArrayList<>(typeListeners)) {
                listener.run(new Event(type, data));
            }
        });
    }

    /** Shows the playing video ad in the video display base. */
    void showVideoAd() {
        if (videoDisplayBase != null && videoAdView == null) {
            videoAdView = newAdView(videoDisplayBase);
        }
    }

    void hideVideoAd() {
        if (videoAdView != null) {
            ((ViewGroup) videoAdView.getParent()).removeView(videoAdView);
            videoAdView = null;
        }
    }

    /** Shows a display ad in its slot's base. */
    void showAd(FrameLayout base) {
        if (base.getChildCount() == 0) {
            newAdView(base);
        }
    }

    private static TextView newAdView(FrameLayout base) {
        TextView view = new TextView(base.getContext());
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        base.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void answerRequest(AdRequestConfiguration configuration) {
        if (disposed) {
            return;
        }
        String failure = null;
        if (TextUtils.isEmpty(configuration.getServerUrl())) {
            failure = "No ad server URL";
        } else if (adManager.getNetworkId() <= 0) {
            failure = "No network id";
        } else if (!hasNetwork()) {
            failure = "No network";
        }
        logRequest(configuration);
        HashMap<String, Object> data = new HashMap<>();
        data.put(Constants.INSTANCE.INFO_KEY_SUCCESS(), String.valueOf(failure == null));
        if (failure != null) {
            Logger.e("ad request failed: " + failure);
            data.put(Constants.INFO_KEY_MESSAGE, failure);
        } else {
            answerSlots(configuration);
        }
        dispatch(Constants.INSTANCE.EVENT_REQUEST_COMPLETE(), data);
    }

    private void answerSlots(AdRequestConfiguration configuration) {
        temporalSlots.clear();
        displaySlots.clear();
        String serverUrl = configuration.getServerUrl();
        boolean hasPreroll = false;
        boolean hasPostroll = false;
        for (SlotConfiguration slotConfiguration : configuration.getSlotConfigurations()) {
            if (slotConfiguration instanceof TemporalSlotConfiguration) {
                TemporalSlotConfiguration temporal = (TemporalSlotConfiguration) slotConfiguration;
                IConstants.TimePositionClass timePositionClass = timePositionClassOf(temporal.getAdUnit());
                hasPreroll |= timePositionClass == IConstants.TimePositionClass.PREROLL;
                hasPostroll |= timePositionClass == IConstants.TimePositionClass.POSTROLL;
                temporalSlots.add(new Slot(this, temporal.getCustomId(), timePositionClass,
                        temporal.getTimePosition(), newAds(ADS_PER_BREAK, AD_SECONDS, serverUrl), null));
            } else if (slotConfiguration instanceof NonTemporalSlotConfiguration) {
                NonTemporalSlotConfiguration display = (NonTemporalSlotConfiguration) slotConfiguration;
                Context viewContext = activity != null ? activity : appContext;
                float density = viewContext.getResources().getDisplayMetrics().density;
                FrameLayout base = new FrameLayout(viewContext);
                base.setLayoutParams(new ViewGroup.LayoutParams(
                        (int) (display.getWidth() * density), (int) (display.getHeight() * density)));
                displaySlots.add(new Slot(this, display.getCustomId(), IConstants.TimePositionClass.DISPLAY, 0,
                        newAds(1, 0, serverUrl), base));
            }
        }
        VideoAssetConfiguration videoAsset = configuration.getVideoAssetConfiguration();
        if (videoAsset != null) {
            if (!hasPreroll) {
                temporalSlots.add(new Slot(this, Constants.ADUNIT_PREROLL, IConstants.TimePositionClass.PREROLL, 0,
                        newAds(ADS_PER_BREAK, AD_SECONDS, serverUrl), null));
            }
            if (!hasPostroll) {
                temporalSlots.add(new Slot(this, Constants.ADUNIT_POSTROLL, IConstants.TimePositionClass.POSTROLL,
                        videoAsset.getDuration(), newAds(ADS_PER_BREAK, AD_SECONDS, serverUrl), null));
            }
        }
        Collections.sort(temporalSlots, Comparator
                .comparing((Slot slot) -> slot.getSlotTimePositionClass().ordinal())
                .thenComparingDouble(Slot::getTimePosition));
        Logger.i("answered " + temporalSlots.size() + " ad breaks and " + displaySlots.size() + " display slots");
    }

    private IConstants.TimePositionClass timePositionClassOf(String adUnit) {
        if (Constants.ADUNIT_PREROLL.equals(adUnit)) {
            return IConstants.TimePositionClass.PREROLL;
        } else if (Constants.ADUNIT_POSTROLL.equals(adUnit)) {
            return IConstants.TimePositionClass.POSTROLL;
        }
        return IConstants.TimePositionClass.MIDROLL;
    }

    private List<AdInstance> newAds(int count, double seconds, String serverUrl) {
        List<AdInstance> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int adId = adManager.nextAdId();
            ads.add(new AdInstance(adId, adId + 1_000_000, seconds, clickUrl(serverUrl, adId)));
        }
        return ads;
    }

    /** The click-through URL of the ad: the advertiser's campaign page, on the ad server's host. */
    private static String clickUrl(String serverUrl, int adId) {
        Uri server = Uri.parse(serverUrl);
        return new Uri.Builder()
                .scheme(server.getScheme())
                .encodedAuthority(server.getEncodedAuthority())
                .appendEncodedPath("campaign/ad-" + adId)
                .build()
                .toString();
    }

    private void logRequest(AdRequestConfiguration configuration) {
        StringBuilder text = new StringBuilder("ad request to ").append(configuration.getServerUrl())
                .append(" network ").append(adManager.getNetworkId())
                .append(" profile ").append(configuration.getProfile());
        if (configuration.getSiteSectionConfiguration() != null) {
            text.append(" site section ").append(configuration.getSiteSectionConfiguration().getId());
        }
        if (configuration.getVideoAssetConfiguration() != null) {
            text.append(" video asset ").append(configuration.getVideoAssetConfiguration().getId());
        }
        for (KeyValueConfiguration keyValue : configuration.getKeyValueConfigurations()) {
            text.append(' ').append(keyValue.getKey()).append('=').append(keyValue.getValue());
        }
        for (SlotConfiguration slot : configuration.getSlotConfigurations()) {
            text.append(" slot ").append(slot.getCustomId());
            if (slot instanceof TemporalSlotConfiguration) {
                text.append('#').append(((TemporalSlotConfiguration) slot).getCuePointSequence());
            }
        }
        Logger.i(text.toString());
    }
}
