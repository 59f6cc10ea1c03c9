/*
 * Plays FreeWheel video ads (preroll, midrolls and postroll) in a container the host screen places
 * over its player. Setup builds one ad request from the fragment arguments, the signed-in user and
 * the device, registers event handlers on the ad context, and submits the request. The host then
 * calls playPreRoll, playMidroll or playPostRoll. Each call starts one slot, and the ad context's
 * events drive statistics, tracking, the click link and, through AdsListener, the host's next
 * step. currentSlot, lastAdIndex, pendingNetworkRetry and the midroll seen flags are shared across
 * those handlers. The midroll flags and preroll state survive recreation through the saved
 * instance state.
 */
package com.quanero.android.videoplayer.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.quanero.android.BaseApplication;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.ad.events.AdId;
import com.quanero.android.common.ad.events.CompletedAdEvent;
import com.quanero.android.common.ad.events.InterruptedAdEvent;
import com.quanero.android.common.ad.events.PreparedAdEvent;
import com.quanero.android.common.ad.events.ProgressTimeEvent;
import com.quanero.android.common.ad.events.SeekTimeEvent;
import com.quanero.android.common.ad.events.StartAdEvent;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.statistics.PlayerEventListener;
import com.quanero.android.common.statistics.ga.Gallup;
import com.quanero.android.common.statistics.reporting.EventLogger;
import com.quanero.android.common.ui.AdUtils;
import com.quanero.android.common.ui.ConnectivityUtils;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.common.models.User;
import com.quanero.android.videoplayer.ad.AdRolls.RollType;
import com.quanero.android.videoplayer.ad.models.Freewheel;
import com.quanero.android.videoplayer.ad.models.Midroll;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import se.quanero.android.R;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.ad.request.config.utils.Size;

/**
 * Acts as the view's listener so that taps on pause, play, the click link and the debug control
 * reach the current slot. It also listens for connectivity changes while resumed, so it can resume
 * a slot that stopped when the network dropped.
 */
public class AdPlayerFragment extends BaseFragment implements ConnectivityUtils.NetworkListener, AdPlayerView.AdPlayerListener {
    private static final String TAG = "Exo" + AdPlayerFragment.class.getSimpleName();

    private static final String ARGUMENTS_PLAYER_INITIATOR = "ARGUMENTS_PLAYER_INITIATOR";
    private static final String ARGUMENTS_FREEWHEEL = "ARGUMENTS_FREEWHEEL";
    private static final String ARGUMENTS_ADVERTISING_ID = "ARGUMENTS_ADVERTISING_ID";
    private static final String ARGUMENTS_KRUX_SEGMENTS = "ARGUMENTS_KRUX_SEGMENTS";
    private static final String ARGUMENTS_VIDEO = "ARGUMENTS_VIDEO";
    private static final String SAVED_INSTANCE_MIDROLLS = "SAVED_INSTANCE_MIDROLLS";
    private static final String SAVED_INSTANCE_COMPLETED_PREROLL = "SAVED_INSTANCE_COMPLETED_PREROLL";

    @BindView(R.id.adplayer_progressbar) protected ProgressBar mProgressBar;
    @BindView(R.id.ad_container) protected FrameLayout mFrameLayout;
    @BindView(R.id.clickable_overlay) protected View mClickableOverlay;
    @BindView(R.id.adplayer_view) protected AdPlayerView mAdPlayerView;

    /**
     * Midrolls in the order the model supplies, each with its own seen flag. The instance is
     * handed to the host on every midroll completion, and it is saved so that seen breaks stay
     * seen after recreation.
     */
    private ArrayList<Midroll> midrolls = new ArrayList<>();
    /**
     * Created once per fragment in startAdRequest. The lifecycle methods null-check it because
     * they can run before setup has finished.
     */
    private IAdContext adContext;
    private IConstants constants;

    /**
     * The host must set this through setListener before the request completes, because
     * onAdsLoaded and onAdsCompleted use it without a null check.
     */
    private AdsListener listener;

    private boolean prerollCompleted;
    /**
     * The slot most recently started by playSlots. Every event handler looks up the ad instance
     * inside it, so while it is null those lookups, the roll type and the pause and play requests
     * all fall back.
     */
    private ISlot currentSlot;
    /**
     * Runs only until the viewability threshold is reported. After that it is set to null, and the
     * pause handler uses that null to know viewability was already sent.
     */
    private CountDownTimer countDownTimer;
    private Context appContext;
    /**
     * Must be set before any ad impression or pause, because the handlers call it without a null
     * check.
     */
    private PlayerEventListener statisticsTracker;
    /**
     * Playhead at the last pause, kept so that the resume event can report the same position.
     */
    private double playheadTime;
    private Snackbar snackbar;
    /**
     * Index of the last ad whose impression fired within currentSlot. playSlots resets it to 0,
     * and both retry paths use it to decide how many ads to skip.
     */
    private int lastAdIndex;

    private long adDuration = 0;
    /**
     * Set when an ad error arrives with no network. While it is set, a slot-ended event is
     * ignored, so the roll is not reported complete.
     */
    private boolean pendingNetworkRetry = false;
    /**
     * Starts true, so pause requests before the first impression are ignored. An impression sets
     * it to false and completion sets it back to true.
     */
    private boolean adFinished = true;
    private final ConnectivityUtils connectivityUtils = ConnectivityUtils.create(this);

    /**
     * Packs everything setupView needs into the arguments bundle, so the values survive recreation
     * of the fragment by the system.
     */
    public static AdPlayerFragment newInstance(PlaybackType playbackType, Freewheel freewheel,
                                               String advertisingId, String[] kruxSegments, ProgramObject video) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_PLAYER_INITIATOR, playbackType);
        args.putParcelable(ARGUMENTS_FREEWHEEL, freewheel);
        args.putString(ARGUMENTS_ADVERTISING_ID, advertisingId);
        args.putParcelable(ARGUMENTS_VIDEO, video);
        args.putStringArray(ARGUMENTS_KRUX_SEGMENTS, kruxSegments);

        AdPlayerFragment fragment = new AdPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_freewheel_player;
    }

    /**
     * On first creation the midrolls come from the model. On recreation the saved list, with its
     * seen flags, and the preroll flag replace them. In both cases a new ad request is submitted,
     * because the ad context is not saved.
     */
    @Override
    protected void setupView(final View fragmentView, Bundle savedInstanceState) {
        PlaybackType playbackType = (PlaybackType) getArguments().getSerializable(ARGUMENTS_PLAYER_INITIATOR);
        Freewheel freewheel = getArguments().getParcelable(ARGUMENTS_FREEWHEEL);
        String advertisingId = getArguments().getString(ARGUMENTS_ADVERTISING_ID);
        ProgramObject video = getArguments().getParcelable(ARGUMENTS_VIDEO);
        String[] kruxSegments = getArguments().getStringArray(ARGUMENTS_KRUX_SEGMENTS);

        if (savedInstanceState == null) {
            midrolls = freewheel.getMidrollList();
        } else {
            midrolls = savedInstanceState.getParcelableArrayList(SAVED_INSTANCE_MIDROLLS);
            prerollCompleted = savedInstanceState.getBoolean(SAVED_INSTANCE_COMPLETED_PREROLL, false);
        }

        mAdPlayerView.setListener(this);
        mAdPlayerView.setProgramInfo(video);

        startAdRequest(playbackType, freewheel, advertisingId, kruxSegments, video);
    }

    @Override
    public void onAttach(Context context) {
        // Stored before anything else so startAdRequest, the lifecycle methods and the
        // connectivity utilities can use it. It also outlives the activity.
        appContext = context.getApplicationContext();
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SAVED_INSTANCE_MIDROLLS, midrolls);
        outState.putBoolean(SAVED_INSTANCE_COMPLETED_PREROLL, prerollCompleted);
    }

    private void startAdRequest(PlaybackType playbackType, Freewheel freewheel, String advertisingId, String[] kruxSegments, ProgramObject video) {
        int networkId = Integer.parseInt(freewheel.getNetworkId());

        tv.freewheel.utils.Logger.setLogLevel(6);
        IAdManager adManager = AdManager.getInstance(appContext);
        adManager.setNetwork(networkId);
        adContext = adManager.newContext();
        constants = adContext.getConstants();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts screen pixels to density-independent units, for example 1080 px at density
        // 2.625 gives 411.
        int width = (int) (metrics.widthPixels / metrics.density);
        int height = (int) (metrics.heightPixels / metrics.density);

        AdRequestConfiguration adReq = new AdRequestConfiguration(freewheel.getServerUrl(), freewheel.getProfileId(), new Size(width, height));
        // The site section id and the asset id below are custom ids supplied by the model, not
        // values the ad server assigns.
        SiteSectionConfiguration siteSectionConfig = new SiteSectionConfiguration(freewheel.getSiteSectionId(), IConstants.IdType.CUSTOM);
        adReq.setSiteSectionConfiguration(siteSectionConfig);

        VideoAssetConfiguration videoAssetConfig = new VideoAssetConfiguration(
                freewheel.getAssetId(), IConstants.IdType.CUSTOM, video.getDurationSeconds(),
                IConstants.VideoAssetDurationType.EXACT, IConstants.VideoAssetAutoPlayType.ATTENDED);
        adReq.setVideoAssetConfiguration(videoAssetConfig);

        adReq.addKeyValueConfiguration(new KeyValueConfiguration("platform.app", "1"));
        adReq.addKeyValueConfiguration(new KeyValueConfiguration("platform.appPackage", "com.example.player"));
        adReq.addKeyValueConfiguration(new KeyValueConfiguration("platform.appVersion", "4.4.2"));
        adReq.addKeyValueConfiguration(new KeyValueConfiguration("_screengroup", DeviceUtils.isTablet(appContext) ? "tablet" : "mobile"));

        // Only DEEPLINK and AUTOSTART add a Player.Initiator key. Every other playback type leaves
        // initiatorTag null, so no key is added.
        String initiatorTag = null;
        switch (playbackType) {
            case DEEPLINK:
                initiatorTag = "deeplink";
                break;

            case AUTOSTART:
                initiatorTag = "autostart";
                break;
        }

        if (initiatorTag != null) {
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("Player.Initiator", initiatorTag));
        }

        // Without an advertising id, neither the device id key nor kxuser is sent. With one,
        // kxuser carries the signed-in user's id, or the advertising id when the user is signed
        // out.
        if (advertisingId != null) {
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("_fw_did_google_advertising_id", advertisingId));
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("kxuser", utils.isLoggedIn() ? utils.getUser().getUserId() : advertisingId));
        }

        // Each segment becomes its own key with value "1", for example segment "abc" becomes
        // kxseg_abc=1.
        for (String kruxSegment : kruxSegments) {
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("kxseg_" + kruxSegment, "1"));
        }

        if (utils.isLoggedIn()) {
            User user = utils.getUser();
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("User.SignedIn", "1"));
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("User.Age", String.valueOf(user.ageAt(Calendar.getInstance()))));
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("User.Uuid", user.getUserId()));
            // The gender key is still added when the user has no gender, but with a null value.
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("User.Gender",
                    user.getGender() != null ? user.getGender().getGenderValue().toLowerCase() : null));
        } else {
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("User.SignedIn", "0"));
        }

        if (video.isLiveStream()) {
            adReq.addKeyValueConfiguration(new KeyValueConfiguration("mode", "live"));
        }

        // Custom parameters with an empty or null value are skipped. Non-empty ones are added
        // after the fixed keys above.
        for (Map.Entry<String, String> entry : freewheel.getCustomParams().entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                adReq.addKeyValueConfiguration(new KeyValueConfiguration(entry.getKey(), entry.getValue()));
            }
        }

        adReq.addKeyValueConfiguration(new KeyValueConfiguration("_fw_gdpr", "1"));

        Gallup gallup = video.getGallup();

        // Midroll slots are requested from the model's full list, not from the restored one, so
        // seen midrolls still get slots. Skipping them is left to getMidrollAt.
        addMidrollSlots(freewheel, adReq);

        // The display base must be registered before any slot plays, because ads render into
        // mFrameLayout.
        adContext.setActivity(getActivity());
        adContext.registerVideoDisplayBase(mFrameLayout);

        // Every handler is registered before the request is submitted, so the request-complete
        // event reaches onRequestComplete. The lambdas capture freewheel, video and gallup for the
        // fragment's lifetime.
        adContext.addEventListener(constants.EVENT_REQUEST_COMPLETE(), this::onRequestComplete);

        adContext.addEventListener(constants.EVENT_AD_IMPRESSION(), event -> onAdImpression(freewheel, video, gallup, event));

        adContext.addEventListener(constants.EVENT_AD_PAUSE(), event -> onAdPause(freewheel, video, event));

        adContext.addEventListener(constants.EVENT_AD_RESUME(), this::onAdResume);

        adContext.addEventListener(constants.EVENT_AD_COMPLETE(), event -> onAdComplete(freewheel, video, event));

        adContext.addEventListener(constants.EVENT_ERROR(), this::onAdError);

        adContext.addEventListener(constants.EVENT_SLOT_STARTED(), event -> onSlotStarted(video, event));

        adContext.addEventListener(constants.EVENT_SLOT_ENDED(), event -> onSlotEnded(video, event));

        adContext.submitRequestWithConfiguration(adReq, 5.0);
        // Stays visible until the request completes or an impression fires.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * On success the host is told the ads are ready. On failure the preroll is reported complete,
     * so content can start without ads. The success value is read as a string and parsed, and only
     * "true" (in any case) counts as success.
     */
    private void onRequestComplete(IEvent iEvent) {
        String type = iEvent.getType();
        String success = iEvent.getData().get(constants.INFO_KEY_SUCCESS()).toString();
        if (constants.EVENT_REQUEST_COMPLETE().equals(type) && Boolean.valueOf(success)) {
            onAdsLoaded();

        } else {
            onAdsCompleted(AdRolls.RollType.PREROLL);
        }
    }

    /**
     * Runs once for each ad that starts. It clears any no-network snackbar and the retry state,
     * then starts the viewability timer, shows the click link, and sends the 0% progress, the
     * prepared and start statistics and the activity log in that order.
     */
    private void onAdImpression(Freewheel freewheel, ProgramObject video, Gallup gallup, IEvent event) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        pendingNetworkRetry = false;

        mProgressBar.setVisibility(View.GONE);

        final IAdInstance adInstance = AdUtils.findAdInstance(constants, currentSlot, event);
        // Events for ads that are not in currentSlot are ignored, so nothing is tracked for them.
        if (adInstance == null) {
            return;
        }

        String clickUrl = getClickUrl(adInstance);
        adDuration = (long) adInstance.getDuration();
        // Ticks every 500 ms for at most the ad's duration, for example 15 s gives 15000 ms. The
        // first tick with the ad playhead at 2 s or later sends the viewable event once, then
        // cancels the timer and clears it.
        countDownTimer = new CountDownTimer(adDuration * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                double playheadTime = adInstance.getPlayheadTime();
                Logger.debugFormat(TAG, "Ad playhead position: %s", new Object[]{playheadTime});

                // Reads the local playheadTime, not the field of the same name.
                if (playheadTime >= 2 && countDownTimer != null) {
                    trackViewable(event, freewheel, video, true);

                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();

        mAdPlayerView.showClickLink(clickUrl);
        adFinished = false;

        trackAdPercent(event, freewheel, 0, video);

        AdId adId = AdUtils.createAdInfo(constants, currentSlot, event);

        RollType rollType = getRollType(currentSlot);
        // Remembered so that a later retry knows how many ads in the slot were already reached.
        lastAdIndex = AdUtils.findAdInstanceIndex(constants, currentSlot, event);
        int index = lastAdIndex;
        int duration = (int) adInstance.getDuration();

        statisticsTracker.onAdLoaded(new PreparedAdEvent(adId, rollType, index, duration));
        statisticsTracker.onAdStart(new StartAdEvent(AdUtils.get4AId(adInstance), gallup));

        if (adId != null) {
            EventLogger.setLastStartedAd(adId.getAdId());
        }
    }

    /**
     * Stops the viewability timer and records the playhead for the resume event. When the activity
     * is finishing, the ad also counts as interrupted. A timer that is still non-null then means
     * the 2-second threshold was never reached, so the ad is reported as not viewable.
     */
    private void onAdPause(final Freewheel freewheel, final ProgramObject video, final IEvent event) {
        mAdPlayerView.setPlaying(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        IAdInstance adInstance = AdUtils.findAdInstance(constants, currentSlot, event);
        // 0 when the ad cannot be found in currentSlot, so the statistics always receive a number.
        playheadTime = adInstance != null ? adInstance.getPlayheadTime() : 0;

        statisticsTracker.onAdPaused(new ProgressTimeEvent((int) playheadTime));
        if (getActivity() != null && getActivity().isFinishing()) {
            statisticsTracker.onAdInterrupted(new InterruptedAdEvent((int) playheadTime));
            if (countDownTimer != null) {
                trackViewable(event, freewheel, video, false);

                countDownTimer = null;
            }
        }
    }

    /**
     * CountDownTimer.start restarts the full countdown rather than resuming. The tick still checks
     * the ad's own playhead, so the 2-second threshold is measured against ad time. After
     * viewability has been sent, the timer is null and nothing restarts.
     */
    private void onAdResume(IEvent event) {
        mAdPlayerView.setPlaying(true);
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        statisticsTracker.onAdResumed(new SeekTimeEvent((int) playheadTime));
    }

    /**
     * Reports completion with the ad's whole-second duration, or 0 when the ad is not found, marks
     * the ad finished so that pause requests are ignored, and sends 100% progress.
     */
    private void onAdComplete(Freewheel freewheel, ProgramObject video, IEvent event) {
        mAdPlayerView.hideLinkAndDebug();

        IAdInstance adInstance = AdUtils.findAdInstance(constants, currentSlot, event);
        double duration = adInstance != null ? adInstance.getDuration() : 0;
        statisticsTracker.onAdCompleted(new CompletedAdEvent((int) duration));

        adFinished = true;

        trackAdPercent(event, freewheel, 100, video);

        if (adInstance != null) {
            EventLogger.setLastFinishedAd(adInstance.getAdId());
        }

    }

    /**
     * Only a missing network changes state. The current slot is paused, the retry flag makes
     * onSlotEnded ignore the slot's end, and the snackbar offers a retry. Errors that arrive while
     * online are only logged.
     */
    private void onAdError(IEvent event) {
        Logger.debugFormat(TAG, "event error: errorcode = %s\nerrorInfo = %s",
                new Object[]{event.getData().get("errorCode"),
                event.getData().containsKey("errorInfo") ? event.getData().get("errorInfo") : "N/A"});
        if (!ConnectivityUtils.isConnected(appContext)) {
            pendingNetworkRetry = true;
            if (currentSlot != null) {
                Logger.debug(TAG, "no network - pause current playing slot, last played ad index: " + lastAdIndex);
                currentSlot.pause();
                showNoNetworkSnackbar();
            }
        }
    }

    private void onSlotStarted(ProgramObject video, IEvent event) {
        Logger.debug(TAG, "event slot started");
        RollType rollType = getRollType(currentSlot);
        String rollInfo = AdUtils.getRollType(adContext, constants, rollType, event);
        gaTracker.trackAdPlaying("break start", rollInfo, video);
    }

    /**
     * Ends a roll in a fixed order: set the video state for the roll, mark the matching midroll
     * seen, then notify the host. onAdsCompleted must therefore see the updated seen flags. While
     * a network retry is pending, nothing here runs.
     */
    private void onSlotEnded(ProgramObject video, IEvent event) {
        Logger.debug(TAG, "event slot ended");
        if (pendingNetworkRetry) {
            return;
        }

        RollType rollType = getRollType(currentSlot);
        setVideoState(adContext, rollType);
        markMidrollSeen(event);
        onAdsCompleted(rollType);

        String rollInfo = AdUtils.getRollType(adContext, constants, rollType, event);
        gaTracker.trackAdPlaying("break end", rollInfo, video);
    }

    /**
     * Does nothing once the fragment's view is gone. The snackbar stays until dismissed and its
     * action calls onRetryClick.
     */
    private void showNoNetworkSnackbar() {
        if (getView() == null) {
            return;
        }

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }

        snackbar = Snackbar.make(getView(), getString(R.string.error_message_no_network), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.startpage_retry_button), this::onRetryClick);
        snackbar.show();
    }

    /**
     * When the network is back, the slot plays again and skipCurrentAd is called once for each
     * index from 0 to lastAdIndex, for example three times when the last ad reached was index 2.
     * Otherwise the snackbar is shown again. pendingNetworkRetry is cleared later, on the next
     * impression.
     */
    private void onRetryClick(View view) {
        if (ConnectivityUtils.isConnected(appContext)) {
            if (currentSlot != null) {
                Logger.debug(TAG, "network connected - play current playing slot");
                currentSlot.play();
                for (int i = 0; i <= lastAdIndex; i++) {
                    Logger.debug(TAG, "skip ad index: " + i);
                    currentSlot.skipCurrentAd();
                }
            }
        } else {
            showNoNetworkSnackbar();
        }
    }

    /**
     * Must be called after the request completes, because it reads slots from adContext.
     */
    public void playPreRoll() {
        Logger.debug(TAG, "playPreRoll");
        playSlots(adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL), RollType.PREROLL);
    }

    public void playPostRoll() {
        Logger.debug(TAG, "playPostRoll");
        playSlots(adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.POSTROLL), RollType.POSTROLL);
    }

    /**
     * When no slot lies within a second of the midroll's time, an empty list is passed, so the
     * midroll roll completes at once and the host is notified.
     */
    public void playMidroll(Midroll midroll) {
        Logger.debug(TAG, "playMidroll");
        ISlot midrollSlot = findMidrollSlot(midroll);
        List<ISlot> slots = new ArrayList<>();
        if (midrollSlot != null) {
            slots.add(midrollSlot);
        }
        playSlots(slots, RollType.MIDROLL);
    }

    public boolean isPrerollCompleted() {
        return prerollCompleted;
    }

    /**
     * Needs the request to have completed. Before that, or with no postroll slots returned, the
     * result is false.
     */
    public boolean hasPostRoll() {
        final List<ISlot> slots = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.POSTROLL);
        return (slots != null && !slots.isEmpty());
    }

    /**
     * Only the first slot in the list is played, and it is removed from that list. An empty or
     * null list completes the roll immediately. Starting a slot resets lastAdIndex, and the
     * progress bar stays up until the first impression.
     */
    private void playSlots(List<ISlot> slots, RollType rollType) {
        mProgressBar.setVisibility(View.VISIBLE);

        if (slots == null || slots.isEmpty()) {
            onAdsCompleted(rollType);
        } else {
            ISlot slot = slots.remove(0);

            Logger.infoFormat(TAG, "Playing slot! Total duration: %s", slot.getTotalDuration());
            currentSlot = slot;
            lastAdIndex = 0;
            slot.play();
        }
    }

    /**
     * The preroll flag is set before the host is notified, so the host sees the preroll as done. A
     * midroll completion first hands over the midroll list with its seen flags.
     */
    private void onAdsCompleted(RollType rollType) {
        Logger.debug(TAG, "onAdsCompleted");
        if (rollType == RollType.PREROLL) {
            prerollCompleted = true;

        } else if (rollType == RollType.MIDROLL) {
            listener.onMidrollsUpdated(midrolls);
        }

        mProgressBar.setVisibility(View.GONE);
        listener.onRollCompleted(rollType);
    }

    /**
     * Passes the preroll flag so that, after recreation, the host can skip a preroll that was
     * already played.
     */
    private void onAdsLoaded() {
        Logger.debug(TAG, "onAdsLoaded");
        mProgressBar.setVisibility(View.GONE);
        listener.onPrerollStateChanged(prerollCompleted);
    }

    public void setVisibility(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    /**
     * Unregisters the connectivity listener, so connectivity changes are handled only while the
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (currentSlot != null) {
            currentSlot.pause();
        }

        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.PAUSED);
        }

        connectivityUtils.unregister(appContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentSlot != null) {
            currentSlot.resume();
        }

        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.RESUMED);
        }

        connectivityUtils.register(appContext);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.STARTED);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.STOPPED);
        }
    }

    /**
     * Stops the view's countdown and moves the ad context to the destroyed state before releasing
     * it, while the context is still usable.
     */
    @Override
    public void onDestroy() {
        if (mAdPlayerView != null) {
            mAdPlayerView.stopCountdown();
        }
        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.DESTROYED);
        }
        releaseAdContext();

        super.onDestroy();
    }

    private void releaseAdContext() {
        // Only done when the context still has an activity. The context always gets disposed
        // afterwards.
        if ((adContext != null) && (adContext.getActivity() != null)) {
            // swap in a fresh display base before disposing the context
            FrameLayout ld = new FrameLayout(appContext);
            adContext.registerVideoDisplayBase(ld);
        }

        if (adContext != null) {
            adContext.dispose();
        }
    }

    /**
     * Force-ends the current slot. With currentSlot cleared, getRemainingTime returns 0,
     * getRollType reports MIDROLL, and pause and play requests are ignored until the next slot
     * starts.
     */
    @Override
    public void onDebugRequested() {
        Logger.debug(TAG, "skipCurrentRoll()");
        if (currentSlot != null) {
            currentSlot.stop();
            currentSlot = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void openClickUrl(String someUrl) {
        if (!TextUtils.isEmpty(someUrl)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(someUrl)));
        }
    }

    @Override
    public long getRemainingTime() {
        if (currentSlot == null) {
            return 0;
        }

        return (long) (currentSlot.getTotalDuration() - currentSlot.getPlayheadTime());
    }

    @Override
    public RollType getRollType() {
        return getRollType(currentSlot);
    }

    @Override
    public void onPauseRequested() {
        if (adFinished || currentSlot == null) {
            return;
        }

        currentSlot.pause();
    }

    @Override
    public void onPlayRequested() {
        if (currentSlot == null) {
            return;
        }

        currentSlot.resume();
    }

    /**
     * Uses the first click callback URL of the ad, or returns null when there is none.
     * openClickUrl ignores null and empty links.
     */
    public String getClickUrl(IAdInstance adInstance) {
        List<String> eventCallbackURLs =
                adInstance.getEventCallbackURLs(constants.EVENT_AD_CLICK(), constants.EVENT_TYPE_CLICK());
        return (eventCallbackURLs != null && !eventCallbackURLs.isEmpty()) ? eventCallbackURLs.get(0) : null;
    }

    /**
     * Each midroll becomes a slot with custom id "midroll_<seconds>", the same prefix
     * markMidrollSeen strips off. Cue point sequence numbers start at 1 and follow list order.
     */
    private void addMidrollSlots(Freewheel freewheel, AdRequestConfiguration adReq) {
        int cuepointsequnce = 1;
        for (Midroll midroll : freewheel.getMidrollList()) {
            String slotCustomId = "midroll_" + midroll.getTimeSeconds();
            TemporalSlotConfiguration temporalSlotConfig =
                    new TemporalSlotConfiguration(slotCustomId,
                            constants.ADUNIT_MIDROLL(), midroll.getTimeSeconds());
            temporalSlotConfig.setCuePointSequence(cuepointsequnce++);
            adReq.addSlotConfiguration(temporalSlotConfig);
        }
    }

    /**
     * Uses the event's "message" entry with the "midroll_" prefix removed, for example
     * "midroll_30" becomes "30". It then marks every midroll whose time, as a string, equals that
     * text. Events without that entry change nothing.
     */
    private void markMidrollSeen(IEvent event) {
        Logger.debugFormat(TAG, "markSeenMidRoll: %s", new Object[]{event.getType()});
        if (event.getData() == null || !event.getData().containsKey("message")) {
            return;
        }

        String strTimePosition = event.getData().get("message").toString().replace("midroll_", "");
        for (Midroll m : midrolls) {
            if (TextUtils.equals(String.valueOf(m.getTimeSeconds()), strTimePosition)) {
                m.setSeen(true);
            }
        }
    }

    /**
     * The timestamp is in milliseconds and truncated to seconds. The scan assumes midrolls are in
     * ascending time order. For example, with breaks at 30, 60 and 120 and a timestamp of 95500,
     * 60 is picked, and null is returned if it was seen, without falling back to 30.
     */
    public Midroll getMidrollAt(long timestamp) {
        int seconds = (int) (timestamp / 1000);
        // the latest midroll at or before the position counts, and only if not seen yet
        for (int i = midrolls.size() - 1; i >= 0; i--) {
            Midroll midroll = midrolls.get(i);
            if (seconds >= (int) midroll.getTimeSeconds()) {
                return !midroll.getSeen() ? midroll : null;
            }
        }
        return null;
    }

    /**
     * Matches a slot whose time position is less than a second from the midroll time, for example
     * 59.6 matches 60. The first such slot wins.
     */
    private ISlot findMidrollSlot(Midroll midroll) {
        final List<ISlot> slots = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.MIDROLL);
        if (slots != null && !slots.isEmpty()) {
            for (ISlot slot : slots) {
                if (Math.abs(slot.getTimePosition() - midroll.getTimeSeconds()) < 1.0) {
                    return slot;
                }
            }
        }
        return null;
    }

    /**
     * A null slot, or any class other than preroll or postroll, counts as MIDROLL.
     */
    private RollType getRollType(ISlot currentSlot) {
        if (currentSlot != null) {
            if (currentSlot.getSlotTimePositionClass() == IConstants.TimePositionClass.PREROLL) {
                return RollType.PREROLL;
            } else if (currentSlot.getSlotTimePositionClass() == IConstants.TimePositionClass.POSTROLL) {
                return RollType.POSTROLL;
            }
        }

        return RollType.MIDROLL;
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public void setStatisticsTracker(PlayerEventListener statisticsTracker) {
        this.statisticsTracker = statisticsTracker;
    }

    /**
     * Called with 0 at impression and 100 at completion. It sends the asset id and the ad duration
     * in whole seconds. In debug builds the same values are also shown in the view.
     */
    private void trackAdPercent(IEvent event, Freewheel freewheel, int currentAdPercent, ProgramObject video) {
        IAdInstance adInstance = AdUtils.findAdInstance(constants, currentSlot, event);
        if (adInstance == null) {
            return;
        }

        final RollType rollType = getRollType(currentSlot);
        final String mediaName = AdUtils.get4AId(adInstance);
        final String assetId = freewheel.getAssetId();
        final String breakType = AdUtils.getRollTypeFromInstance(adContext, constants, adInstance, rollType, event);
        final int adDurationSeconds = (int) adInstance.getDuration();
        Logger.debug(TAG, "Track Ad playing percent: " + currentAdPercent);
        gaTracker.trackAdView(mediaName, assetId, breakType, currentAdPercent, adDurationSeconds, video);

        if (BaseApplication.getInstance().isDebugBuild()) {
            mAdPlayerView.showDebugInfo(abTestProvider.getAbTestsForReport(), freewheel, mediaName,
                    assetId, String.valueOf(adInstance.getAdId()), breakType, adDurationSeconds);
        }
    }

    /**
     * Does nothing when the ad is not in currentSlot. Otherwise it reports the viewability flag
     * with the same media name and break type used by progress tracking.
     */
    private void trackViewable(IEvent event, Freewheel freewheel, ProgramObject video, boolean viewable) {
        IAdInstance adInstance = AdUtils.findAdInstance(constants, currentSlot, event);
        if (adInstance == null) {
            return;
        }

        final RollType rollType = getRollType(currentSlot);
        final String mediaName = AdUtils.get4AId(adInstance);
        final String assetId = freewheel.getAssetId();
        final String breakType = AdUtils.getRollTypeFromInstance(adContext, constants, adInstance, rollType, event);
        Logger.debug(TAG, viewable ? "Track Ad as viewable" : "Track Ad as non-viewable");
        gaTracker.trackAdImpression(mediaName, assetId, breakType, video, viewable);
    }

    /**
     * Acts only when an earlier error set the retry flag. It replays the slot and skips the ads
     * from 0 to lastAdIndex, as onRetryClick does. It then clears the flag, so a later slot end
     * completes the roll normally.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        Logger.debugFormat(TAG, "connectivityChanged: %s", new Object[]{isConnected});
        if (isConnected) {
            if (pendingNetworkRetry) {
                Logger.debug(TAG, "connectivityChanged: user had tried to skip ads");
                if (currentSlot != null) {
                    Logger.debug(TAG, "connectivityChanged: play current playing slot");
                    currentSlot.play();
                    for (int i = 0; i <= lastAdIndex; i++) {
                        Logger.debug(TAG, "connectivityChanged: skip index: " + i);
                        currentSlot.skipCurrentAd();
                    }
                }

                pendingNetworkRetry = false;
            }
        }
    }

    /**
     * A postroll end marks the content as completed. Any other roll returns the content to
     * playing. An IllegalArgumentException from the context is logged, so the rest of the slot-end
     * handling still runs.
     */
    private void setVideoState(IAdContext adContext, RollType rollType) {
        try {
            if (rollType == RollType.POSTROLL) {
                adContext.setVideoState(IConstants.VideoState.COMPLETED);
            } else {
                adContext.setVideoState(IConstants.VideoState.PLAYING);
            }
        } catch (IllegalArgumentException e) {
            Logger.logException("FreeWheelAdPlayer Exception", e);
        }
    }

    /**
     * Returns null when the view is not bound.
     */
    public View getPlayButton() {
        return mAdPlayerView != null ? mAdPlayerView.getPlayButton() : null;
    }

    public View getPauseButton() {
        return mAdPlayerView != null ? mAdPlayerView.getPauseButton() : null;
    }

    /**
     * Needs the view to be bound, because both views are used without a null check. The clickable
     * overlay is shown only in overlay mode.
     */
    public void setOverlayMode(final boolean inOverlayMode) {
        mAdPlayerView.setInOverlayMode(inOverlayMode);
        mClickableOverlay.setVisibility(inOverlayMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Implemented by the host. onPrerollStateChanged receives the preroll-completed flag, and
     * onRollCompleted always follows the midroll update for a midroll.
     */
    public interface AdsListener {

        void onMidrollsUpdated(ArrayList<Midroll> midrolls);

        void onPrerollStateChanged(boolean hasPrerollCompleted);

        void onRollCompleted(RollType rollType);
    }
}
