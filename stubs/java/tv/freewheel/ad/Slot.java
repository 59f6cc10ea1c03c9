/*
 * Part of the stand-in for the FreeWheel ad SDK: a slot (ISlot). A temporal slot plays its ads one after
 * the other in the context's video display base, each for its length on the main Looper's clock: an
 * impression when an ad starts, complete when it ends, pause/resume on request, slot started/ended around
 * them. An ad that cannot be loaded (no network) gives an error event and is passed over. A display slot
 * shows its ad in its own base view until stopped.
 */
package tv.freewheel.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * Playback runs on a Handler on the main Looper: startAd records the uptime at which the ad's
 * playhead was zero, dispatches an impression and posts adEndAction for the time left, and
 * onAdEnded dispatches complete and starts the next index until the list runs out, when finish
 * hides the video or clears the base and dispatches slot ended. The playhead is uptime minus that
 * start, capped at the duration, or held in pausedPlayhead while paused; resume shifts the start
 * back, so a 10 s ad paused at 4 s ends 6 s later. A display slot posts no timer, so pause and
 * skip do nothing for it.
 */
final class Slot implements ISlot {

    private final AdContext context;
    private final String customId;
    private final IConstants.TimePositionClass timePositionClass;
    private final double timePosition;
    private final List<IAdInstance> adInstances;
    private final FrameLayout base;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable adEndAction = this::onAdEnded;

    /** Index of the ad playing (or paused), -1 when the slot is not playing. */
    private int currentAd = -1;
    private boolean ended;
    private boolean paused;
    /** Uptime at which the current ad's playhead was 0. */
    private long adStartedAtMs;
    private double pausedPlayhead;

    Slot(AdContext context, String customId, IConstants.TimePositionClass timePositionClass, double timePosition,
         List<AdInstance> ads, FrameLayout base) {
        this.context = context;
        this.customId = customId;
        this.timePositionClass = timePositionClass;
        this.timePosition = timePosition;
        this.adInstances = Collections.unmodifiableList(new ArrayList<IAdInstance>(ads));
        this.base = base;
        for (AdInstance ad : ads) {
            ad.setSlot(this);
        }
    }

    String getCustomId() {
        return customId;
    }

    boolean isTemporal() {
        return base == null;
    }

    @Override
    public void play() {
        handler.removeCallbacks(adEndAction);
        paused = false;
        ended = false;
        context.dispatch(Constants.INSTANCE.EVENT_SLOT_STARTED(), slotData());
        if (isTemporal()) {
            startAd(0);
        } else if (!adInstances.isEmpty()) {
            currentAd = 0;
            context.showAd(base);
            context.dispatch(Constants.INSTANCE.EVENT_AD_IMPRESSION(), adData(adInstances.get(0)));
        }
    }

    @Override
    public void pause() {
        if (currentAd < 0 || paused || !isTemporal()) {
            return;
        }
        pausedPlayhead = currentAdPlayhead();
        paused = true;
        handler.removeCallbacks(adEndAction);
        context.dispatch(Constants.INSTANCE.EVENT_AD_PAUSE(), adData(adInstances.get(currentAd)));
    }

    @Override
    public void resume() {
        if (currentAd < 0 || !paused) {
            return;
        }
        paused = false;
        adStartedAtMs = SystemClock.uptimeMillis() - (long) (pausedPlayhead * 1000);
        handler.postDelayed(adEndAction, remainingMs());
        context.dispatch(Constants.INSTANCE.EVENT_AD_RESUME(), adData(adInstances.get(currentAd)));
    }

    @Override
    public void stop() {
        if (currentAd < 0) {
            return;
        }
        handler.removeCallbacks(adEndAction);
        finish();
    }

    @Override
    public void skipCurrentAd() {
        if (currentAd < 0 || !isTemporal()) {
            return;
        }
        handler.removeCallbacks(adEndAction);
        startAd(currentAd + 1);
    }

    @Override
    public double getTotalDuration() {
        double total = 0;
        for (IAdInstance ad : adInstances) {
            total += ad.getDuration();
        }
        return total;
    }

    @Override
    public double getPlayheadTime() {
        double playhead = 0;
        for (IAdInstance ad : adInstances) {
            playhead += playheadOf(ad);
        }
        return playhead;
    }

    @Override
    public double getTimePosition() {
        return timePosition;
    }

    @Override
    public IConstants.TimePositionClass getSlotTimePositionClass() {
        return timePositionClass;
    }

    @Override
    public List<IAdInstance> getAdInstances() {
        return adInstances;
    }

    @Override
    public ViewGroup getBase() {
        return base;
    }

    /** Seconds played of one of the slot's ads. */
    double playheadOf(IAdInstance ad) {
        int index = adInstances.indexOf(ad);
        if (ended || (currentAd >= 0 && index < currentAd)) {
            return ad.getDuration();
        }
        return index == currentAd ? currentAdPlayhead() : 0;
    }

    /** Stops without events (the context is disposed). */
    void release() {
        handler.removeCallbacks(adEndAction);
        currentAd = -1;
    }

    private void startAd(int index) {
        if (index >= adInstances.size()) {
            finish();
            return;
        }
        currentAd = index;
        paused = false;
        AdInstance ad = (AdInstance) adInstances.get(index);
        if (!context.hasNetwork()) {
            HashMap<String, Object> data = adData(ad);
            data.put(Constants.INFO_KEY_ERROR_CODE, Constants.ERROR_IO);
            data.put(Constants.INFO_KEY_ERROR_INFO, "No network: the ad could not be loaded");
            context.dispatch(Constants.INSTANCE.EVENT_ERROR(), data);
            startAd(index + 1);
            return;
        }
        adStartedAtMs = SystemClock.uptimeMillis();
        context.showVideoAd();
        context.dispatch(Constants.INSTANCE.EVENT_AD_IMPRESSION(), adData(ad));
        handler.postDelayed(adEndAction, remainingMs());
    }

    private void onAdEnded() {
        context.dispatch(Constants.INSTANCE.EVENT_AD_COMPLETE(), adData(adInstances.get(currentAd)));
        startAd(currentAd + 1);
    }

    private void finish() {
        currentAd = -1;
        paused = false;
        ended = true;
        if (isTemporal()) {
            context.hideVideoAd();
        } else {
            base.removeAllViews();
        }
        context.dispatch(Constants.INSTANCE.EVENT_SLOT_ENDED(), slotData());
    }

    private double currentAdPlayhead() {
        if (paused) {
            return pausedPlayhead;
        }
        double duration = adInstances.get(currentAd).getDuration();
        return Math.min(duration, (SystemClock.uptimeMillis() - adStartedAtMs) / 1000.0);
    }

    private long remainingMs() {
        double duration = adInstances.get(currentAd).getDuration();
        return Math.max(0, (long) ((duration - currentAdPlayhead()) * 1000));
    }

    private HashMap<String, Object> slotData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put(Constants.INFO_KEY_CUSTOM_ID, customId);
        data.put(Constants.INFO_KEY_MESSAGE, customId);
        return data;
    }

    private HashMap<String, Object> adData(IAdInstance ad) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(Constants.INFO_KEY_CUSTOM_ID, customId);
        data.put(Constants.INSTANCE.INFO_KEY_AD_ID(), ad.getAdId());
        data.put(Constants.INSTANCE.INFO_KEY_CREATIVE_ID(), ((AdInstance) ad).getCreativeId());
        return data;
    }
}
