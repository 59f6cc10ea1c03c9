/*
 * Plays one HLS stream from the fragment arguments in an ExoPlayer, with custom controls, subtitle
 * and debug track pickers, ad-break markers and a cast button, and reports playback to several
 * trackers. initializePlayer builds the player and releasePlayer tears it down. Above API 23 this
 * follows onStart/onStop, and at or below it follows onResume/onPause; the saved window, position
 * and track parameters carry state across releases and instance-state restores.
 * PlayerEventListener turns player state changes into client-stream events and
 * PlaybackEventTracker events, using the shared flags hasStarted, playPending and scrubbing and
 * the nano timestamps. A CountDownTimer gives per-second progress callbacks and heartbeats, and
 * when it runs out it closes the player. setPlaybackCallback and setEventTracker must be called
 * before the view is set up, because setupView and the first preparation call into both.
 */
package com.quanero.android.videoplayer.exoplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quanero.android.BaseApplication;
import com.quanero.android.chromecast.ChromeCastActivity;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.playback.events.ProgramPosition;
import com.quanero.android.common.playback.events.VideoDurationEvent;
import com.quanero.android.common.playback.events.VideoIndexEvent;
import com.quanero.android.common.playback.events.VideoPartEvent;
import com.quanero.android.common.playback.events.VideoPartsEvent;
import com.quanero.android.common.playback.events.VideoPlayEvent;
import com.quanero.android.common.playback.events.VideoPositionEvent;
import com.quanero.android.common.playback.events.VideoScrubEvent;
import com.quanero.android.common.playback.events.VideoSeekEvent;
import com.quanero.android.common.playback.events.VideoStopEvent;
import com.quanero.android.common.statistics.PlaybackEventTracker;
import com.quanero.android.common.statistics.clientstream.ClientStreamSessionResponse;
import com.quanero.android.common.statistics.clientstream.ClientStreamTracker;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.statistics.ga.ProgressTracker;
import com.quanero.android.common.statistics.reporting.EventLogger;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.AdUtils;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.ViewUtils;
import com.quanero.android.videoplayer.ad.models.Midroll;
import com.quanero.android.videoplayer.persistance.StoredVideo;
import com.quanero.android.videoplayer.persistance.VideoPositionStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import se.quanero.android.R;

/**
 * As a PlaybackPreparer, the player view calls preparePlayback, which reruns initializePlayer. As
 * a VisibilityListener, it receives controller show/hide changes and forwards them to the optional
 * listener, the debug row and the player view.
 */
public class ExoPlayerFragment extends BaseFragment implements PlaybackPreparer, PlayerControlView.VisibilityListener {

    private static final String logTag = ExoPlayerFragment.class.getSimpleName();

    /**
     * Static, so one meter is shared by every instance and feeds both the adaptive track selection
     * in initializePlayer and the data source factory.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * A process-wide cookie store that setupView installs as the default CookieHandler unless it
     * already is. ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that set
     * them.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Must be set through setPlaybackCallback before initializePlayer runs, since
     * preparePlaybackSource calls onProgramStarted without a null check.
     */
    private PlaybackCallback callback;
    /**
     * Used in setupView without a null check, so setEventTracker must come before the view is set
     * up.
     */
    private PlaybackEventTracker eventTracker;
    /**
     * Created by scheduleCloseTimer. PlayerEventListener cancels it on every state change and
     * starts it again only while playWhenReady is true, so ticks happen only while playback is
     * wanted.
     */
    private CountDownTimer closeTimer;
    /**
     * Last known position in ms, which most tracking events report. It is refreshed only when the
     * player is READY, on timer ticks and on READY with playWhenReady, or from a saved or stored
     * resume point. So during buffering and seeks it keeps the previous value rather than the live
     * position.
     */
    private long playbackPositionMs;

    @BindView(R.id.exo_controller)
    protected PlayerControlView mPlayerControlView;

    @BindView(R.id.exo_videocontroller_video_title)
    protected TextView mTitleTextView;
    @BindView(R.id.exo_videocontroller_season_episode)
    protected TextView mSeasonEpisodeTextView;
    @BindView(R.id.exo_videocontroller_video_tag)
    protected TextView mTagTextView;
    @BindView(R.id.exo_text)
    protected TextView mDescriptionTextView;
    @BindView(R.id.exoplayer_progressbar)
    protected ProgressBar mProgressBar;
    @BindView(R.id.exo_videocontroller_video_live)
    protected View mLiveBlob;
    @BindView(R.id.exo_videocontroller)
    protected View mControllerBottom;
    @BindView(R.id.exo_ffwd)
    protected ImageView mFFWDButton;
    @BindView(R.id.exo_rew)
    protected ImageView mREWButton;

    @BindView(R.id.exo_videocontroller_toggle_aspect_ratio)
    protected View mAspectRatioButton;

    @BindView(R.id.exo_videocontroller_media_route_button)
    protected MediaRouteButton mCastButton;

    @BindView(R.id.debug_container)
    protected View mDebugContainer;

    @BindView(R.id.clickable_overlay)
    protected View mClickableOverlay;

    @BindView(R.id.exo_play)
    protected View mPlayButton;
    @BindView(R.id.exo_pause)
    protected View mPauseButton;
    @BindView(R.id.exo_videocontroller_toggle_subtitle)
    protected AppCompatImageButton mSubtitlesButton;

    @BindView(R.id.exoplayer_player_view)
    protected CustomPlayerView playerView;
    // Fields used only for debug mode.
    @BindView(R.id.controls_root)
    protected LinearLayout debugRootView;
    @BindView(R.id.debug_text_view)
    protected TextView debugTextView;

    protected CastContext castContext;
    protected CastStateListener castStateListener;
    /**
     * Set true in setupCast even when CastContext.getSharedInstance throws. For that reason
     * onResume and onPause also check castContext for null before touching the listener.
     */
    protected boolean castAvailable;
    AnalyticsTracker gaEventSender;

    /**
     * Set by play(viaApi). The next READY state with playWhenReady re-sends the part events and,
     * if playback had already started, a "resume" event, then clears it.
     */
    private boolean playPending;
    private boolean debugVisible;
    /**
     * Set only by the pause button and cleared by play(). It reaches the callback as isPausedByUser
     * through onProgramStarted; pause(boolean) leaves it unchanged.
     */
    private boolean paused;

    /**
     * The application context stored in onAttach. The casts to BaseApplication in
     * createDataSourceFactory and notifyProgramChanged rely on it not being the activity.
     */
    private Context context;
    private ClientStreamTracker clientStreamSession;
    /**
     * True from a seek the callback allows until the next READY state. While it is true,
     * "buffering" events are suppressed and "scrub"/"pause" report playbackPositionMs instead of
     * the live position.
     */
    private boolean scrubbing;
    //boolean should sent "unpublished" as Event or "stop" as Event
    private boolean unpublishedOnStop;

    /**
     * Start times from System.nanoTime(). A value of zero means no measurement is running.
     * prepareStartNanos feeds the "play" duration, seekStartNanos the "scrub" duration and
     * bufferingStartNanos the "running" duration.
     */
    private long prepareStartNanos;
    private long seekStartNanos;
    private long bufferingStartNanos;

    private ContentPlayerViewModel viewModel;

    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DebugTextViewHelper debugHelper;
    private PlayerControlView.VisibilityListener visibilityListener;

    /**
     * Set by onPlayerError and cleared on each source preparation. While it is set, the play
     * button rebuilds the player instead of only resuming, and position discontinuities just save
     * state.
     */
    private boolean playerErrored;
    /**
     * True between releasePlayer and the next player creation. play, pause and the play/pause
     * buttons do nothing while it holds.
     */
    private boolean released;
    /**
     * Becomes true at the first READY state with playWhenReady. Before that, release sends
     * "exitBeforeStart" and errors are reported as start failures.
     */
    private boolean hasStarted;
    /**
     * True after a restore from saved state, so the first onResume does not send a duplicate
     * "resume". onPause clears it once playback was running.
     */
    private boolean restoredFromState;
    private boolean tvLayoutAccessible;

    // Activity lifecycle
    private int savedWindowIndex;
    private boolean savedPlayWhenReady;
    private long savedPosition;

    private ProgressTracker playbackTracker;
    /**
     * Kept so getSubtitleDialog can hand the last subtitle dialog and its view to other code. It
     * stays null until the subtitle button has been used.
     */
    private Pair<AlertDialog, TrackSelectionView> subtitleDialog;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_exoplayer;
    }

    @Override
    public String getFragmentName() {
        return logTag;
    }

    @Override
    protected void setupView(final View view, Bundle savedInstanceState) {

        // A PLAY_LINK extra on the launching intent selects a different data source factory
        // configuration in BaseApplication.
        boolean fromPlayLink = getActivity() != null && getActivity().getIntent().hasExtra("PLAY_LINK");
        viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ContentPlayerViewModel.class);

        // The TV layout variant is detected only by the presence of this view id, and isTvLayout
        // reports the result.
        tvLayoutAccessible = view.findViewById(R.id.tv_layout_accessible) != null;

        dataSourceFactory = createDataSourceFactory(fromPlayLink);
        // Installs the shared cookie store once. Later instances find it already set and skip the
        // call.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // On television the seek buttons are hidden and given zero max width. On other devices
        // only rewind is shown explicitly, with the 15 second icon that matches the increments set
        // below.
        if (DeviceUtils.isTelevision(getActivity())) {
            mREWButton.setVisibility(View.GONE);
            mFFWDButton.setVisibility(View.GONE);
            mREWButton.setMaxWidth(0);
            mFFWDButton.setMaxWidth(0);
        } else {
            mREWButton.setVisibility(View.VISIBLE);
            mREWButton.setImageResource(R.drawable.player_control_15s_rewind);
        }

        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        playerView.setRewindIncrementMs(15000);
        playerView.setFastForwardIncrementMs(15000);

        final ProgramObject program = getProgram();
        ArrayList<Midroll> midrolls = getArgs().getParcelableArrayList("ARGUMENTS_MIDROLLS");

        // The index counts ad breaks plus the content, or is -1 when no midroll list was passed.
        // For example, 2 midrolls give 3.
        int adIndex = -1;
        if (midrolls != null) {
            adIndex = midrolls.size() + 1;
        }

        eventTracker.track(new VideoIndexEvent(program, adIndex));

        ClientStreamSessionResponse clientStreamSessionResponse = (ClientStreamSessionResponse) getArgs().getSerializable("ARGUMENTS_CLIENT_STREAM_SESSION");

        // Rebuilt on every view setup from the session in the arguments. On a restore, the event
        // sequence number is then carried over from saved state so event numbering continues.
        clientStreamSession = new ClientStreamTracker(clientStreamSessionResponse, apiService);

        if (savedInstanceState != null) {
            clientStreamSession.setEventCount(savedInstanceState.getInt("SAVED_INSTANCE_CLIENT_STREAM_SEQUENCE"));

            // Restore state (fields like trackSelectorParameters) in case this instance is not new.
            restoredFromState = true;
            // Restoring the window index here makes preparePlaybackSource seek to the saved
            // position instead of the stored one.
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
            savedPlayWhenReady = savedInstanceState.getBoolean("auto_play");
            savedWindowIndex = savedInstanceState.getInt("window");
            savedPosition = savedInstanceState.getLong("position");
        } else {
            // A fresh instance starts with the view model's preferred subtitle language and a
            // reset resume point, so the stored position is used.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder()
                    .setPreferredTextLanguage(viewModel.getPreferredLanguage().getValue()).build();
            resetPlaybackState();
        }

        Logger.debug(logTag, "onCreateView clientStream session: " + clientStreamSession);

        mPlayButton.setOnClickListener(clicked -> onPlayClicked(program, clicked));
        mPauseButton.setOnClickListener(clicked -> onPauseClicked(program, clicked));

        // The fragment and its video surface stay invisible until someone calls setViewVisibility
        // with a visible value.
        setViewVisibility(View.INVISIBLE);

        // Defaults to one day when no unpublish time was given. When the timer expires it closes
        // the player.
        long timeToUnpublishedMs = getArgs().getLong("ARGUMENTS_TIME_TO_UNPUBLISHED", DateUtils.DAY_IN_MILLIS);
        scheduleCloseTimer(timeToUnpublishedMs);

        // Runs after the view is bound because it configures mCastButton. The cast listener itself
        // is attached only in onResume.
        setupCast();
    }

    /**
     * Clears any pending seek measurement so the next READY does not send a "scrub". After an
     * error, it rebuilds and re-prepares the player at the saved position before resuming.
     */
    private void onPlayClicked(ProgramObject program, View clicked) {
        seekStartNanos = 0;
        if (playerErrored) {
            initializePlayer();
        } else if (isReleased()) {
            return;
        }
        // Reached also when the player has never been created and released is false, so this
        // assumes initializePlayer already ran from the lifecycle.
        player.setPlayWhenReady(true);
        sendStreamEvent("resume");
        gaEventSender.trackVideoInteraction(program.getLinkHref(), "play");
        eventTracker.track(new VideoPositionEvent(getProgram(), getCurrentPosition()));
        callback.onPlayClicked(program);

    }

    /**
     * Reports the pause at the live player position before stopping playback. Unlike
     * pause(boolean), it also records paused and tells the callback.
     */
    private void onPauseClicked(ProgramObject program, View clicked) {
        if (isReleased()) {
            return;
        }
        sendStreamEvent("pause");
        gaEventSender.trackVideoInteraction(program.getLinkHref(), "pause");

        eventTracker.track(new VideoPlayEvent(getProgram(), getCurrentPosition()));

        player.setPlayWhenReady(false);
        paused = true;
        callback.onProgramPaused(program);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, so it keeps playing while the
        // activity is visible but not focused, for example in multi-window mode.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast listener is registered only while resumed, and onPause removes it.
        if (castContext != null && castAvailable) {
            castContext.addCastStateListener(castStateListener);
        }
        // At or below API 23 the player is created here. On newer levels this also covers a
        // missing player, for instance after an error-free release that onStart did not restore.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }

        // Sends "resume" only when coming back to already started, playing content and not right
        // after a state restore, which would otherwise duplicate the restored session's events.
        if (hasStarted && player.getPlayWhenReady() && !restoredFromState) {
            sendStreamEvent("resume");
            eventTracker.track(new VideoPositionEvent(getProgram(), getPlaybackPositionMs()));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (castContext != null && castAvailable) {
            castContext.removeCastStateListener(castStateListener);
        }
        if (player != null) {
            // Reports a pause only if playback was wanted and had not ended. Clearing
            // restoredFromState lets the next onResume send its "resume".
            if (player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED) {
                sendStreamEvent("pause");
                eventTracker.track(new VideoPlayEvent(getProgram(), getPlaybackPositionMs()));
                restoredFromState = false;
            }
        }
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        // Broadcasts after release, using the last known position that playbackPositionMs kept
        // through the release.
        broadcastProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled and dropped here because releasePlayer only cancels the timer and keeps the
        // reference.
        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (clientStreamSession != null) {
            outState.putInt("SAVED_INSTANCE_CLIENT_STREAM_SEQUENCE", clientStreamSession.getEventCount());
        }
        // Refreshes the saved fields from a live player first. If the player was already released,
        // the values saved during release are written instead.
        saveTrackSelectorParameters();
        savePlaybackState();

        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", savedPlayWhenReady);
        outState.putInt("window", savedWindowIndex);
        outState.putLong("position", savedPosition);
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    public void preparePlayback() {
        // Called by the player view, for example from its retry control. It re-prepares the
        // current source on the existing or a new player.
        initializePlayer();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
        // The debug track-button row follows the controller's visibility.
        debugRootView.setVisibility(visibility);
        playerView.onVisibilityChange(visibility);
    }

    // Internal methods

    private void initializePlayer() {
        // The player, track selector and debug helper are created only once per release cycle.
        // Every call still re-prepares the source and refreshes the title, markers and live-state
        // views below.
        if (player == null) {
            TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // Applies either the restored parameters or the ones saved by releasePlayer, so
            // subtitle and track choices survive a release.
            trackSelector.setParameters(trackSelectorParameters);

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(new PlayerEventListener());
            // Clearing released here makes play, pause and the buttons work again after a rebuild.
            released = false;

            player.setPlayWhenReady(savedPlayWhenReady);
            player.addAnalyticsListener(new com.google.android.exoplayer2.util.EventLogger(trackSelector));
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);

            // The debug container and the always-on debug text are shown only in debug builds.
            boolean debugEnabled = ((BaseApplication) context.getApplicationContext()).isDebugBuild();

            mDebugContainer.setVisibility(debugEnabled ? View.VISIBLE : View.GONE);

            if (debugEnabled) {
                debugHelper = new DebugTextViewHelper(player, debugTextView);
                debugHelper.start();
            }
        }
        final ProgramObject program = getProgram();
        String streamUrl = getArgs().getString("ARGUMENTS_VIDEO_STREAM_URL");
        // A new progress tracker per preparation, so progress tracking starts over for each source
        // preparation.
        playbackTracker = new ProgressTracker(gaEventSender, program);
        preparePlaybackSource(program, streamUrl);
        // Runs after preparePlaybackSource, which may set midroll seen flags from the stored video
        // through markSeenMidroll.
        updateMidrollMarkers();
        // Sport clips (the player's event programs) show the title, sport tag and synopsis and hide
        // the season/episode label. Other programs show title and season/episode only, because
        // setTextOrHide receives an empty string for the rest.
        ViewUtils.setTextOrHide(mTitleTextView, program.getTitle());
        ViewUtils.setTextOrHide(mSeasonEpisodeTextView, program.isSportClip() ? "" : program.getDisplayTitle());
        ViewUtils.setTextOrHide(mTagTextView, program.isSportClip() ? program.getSportName() : "");
        ViewUtils.setTextOrHide(mDescriptionTextView, program.isSportClip() ? program.getSynopsisText() : "");
        mLiveBlob.setVisibility(program.isLiveStream() ? View.VISIBLE : View.GONE);
        // Live programs show the live marker and hide the bottom controller with the seek bar.
        mControllerBottom.setVisibility(program.isLiveStream() ? View.GONE : View.VISIBLE);
    }

    private void preparePlaybackSource(final ProgramObject program, String streamUrl) {
        Uri url = Uri.parse(streamUrl);
        // Chunkless preparation lets HLS preparation use the playlist's declared formats instead
        // of loading media chunks first.
        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(url);
        // The start time for the "play" event's startup duration, measured at the first READY
        // state or reset at an ad's end.
        prepareStartNanos = System.nanoTime();
        StoredVideo video = VideoPositionStore.getVideo(context, program.getGuid());

        // The flag depends only on whether a resume window was saved. With one, prepare keeps the
        // player's position instead of resetting it, and the saved window and position are sought.
        boolean haveResumePosition = savedWindowIndex != C.INDEX_UNSET;

        player.prepare(mediaSource, !haveResumePosition, false);

        if (haveResumePosition) {
            playbackPositionMs = savedPosition;
            player.seekTo(savedWindowIndex, savedPosition);
        } else if (video != null && !program.isLiveStream()) {
            markSeenMidroll(video.getSeenMidrollCuepoints());
            playbackPositionMs = video.getTimeViewedMs();
            player.seekTo(playbackPositionMs);
        }

        Logger.debugFormat(logTag, "Seek video position: %s", DateFormatter.formatDuration(playbackPositionMs));

        // Leaves the player paused after every preparation, whatever initializePlayer set from
        // savedPlayWhenReady. Playback starts through play() or the play button.
        player.setPlayWhenReady(false);
        playerErrored = false;

        notifyProgramChanged(program);

        callback.onProgramStarted(program, paused);
        updateTrackButtons();
    }

    protected void releasePlayer() {
        Logger.debug(logTag, "releasePlayer");

        if (closeTimer != null) {
            closeTimer.cancel();
        }
        if (!hasStarted) {
            sendStreamEvent("exitBeforeStart");
        }

        // When the activity is finishing and content has not ended or been marked finished,
        // reports the exit. With unpublishedOnStop a seek event is sent, otherwise a stop event,
        // followed by an "unload" stream event.
        if (getActivity() != null && getActivity().isFinishing() && callback != null && player != null && player.getPlaybackState() != 4 && !callback.isAdPlaying()) {
            if (unpublishedOnStop) {
                eventTracker.track(new VideoSeekEvent(getProgram(), getPlaybackPositionMs()));
            } else {
                eventTracker.track(new VideoStopEvent(getProgram(), getPlaybackPositionMs()));
            }

            sendStreamEvent("unload");
        }

        if (debugHelper != null) {
            debugHelper.stop();
            debugHelper = null;
        }

        // Saves track parameters and the position before release, so the next initializePlayer
        // restores them and resumes at the same window and position.
        if (player != null) {
            saveTrackSelectorParameters();
            savePlaybackState();
            player.release();
            player = null;

            released = true;

            trackSelector = null;
            mediaSource = null;
        }
    }

    private void saveTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void savePlaybackState() {
        if (player != null) {
            savedPlayWhenReady = player.getPlayWhenReady();
            savedWindowIndex = player.getCurrentWindowIndex();
            // Clamped to 0 so that an unknown or negative content position never becomes a resume
            // target.
            savedPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Public so callers can force the next preparation to use the stored position and auto-play
     * flag instead of the saved window and position.
     */
    public void resetPlaybackState() {
        savedPlayWhenReady = true;
        savedWindowIndex = C.INDEX_UNSET;
        savedPosition = C.TIME_UNSET;
    }

    private DataSource.Factory createDataSourceFactory(boolean fromPlayLink) {
        // The cast relies on context being the application context that onAttach stored, so this
        // must run after attach.
        return ((BaseApplication) context).createDataSourceFactory(bandwidthMeter, fromPlayLink);
    }

    private void updateTrackButtons() {
        // Clears the row first because this runs on every state and track change and rebuilds all
        // buttons each time.
        debugRootView.removeAllViews();
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        addDebugButton();

        // Adds one button per audio, video or text renderer that has tracks. Other renderer types
        // are skipped, and a text renderer also enables the subtitles button for that renderer
        // index.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length == 0) {
                continue;
            }
            Button button = new Button(getContext());
            int label;
            switch (player.getRendererType(i)) {
                case C.TRACK_TYPE_AUDIO:
                    label = R.string.exo_track_selection_title_audio;
                    break;
                case C.TRACK_TYPE_VIDEO:
                    label = R.string.exo_track_selection_title_video;
                    break;
                case C.TRACK_TYPE_TEXT:
                    label = R.string.exo_track_selection_title_text;
                    showSubtitlesButton(i);
                    break;
                default:
                    continue;
            }
            button.setText(label);
            // The renderer index is stored as the tag, and onTrackButtonClick reads it back to
            // open the right selection dialog.
            button.setTag(i);
            button.setOnClickListener(view -> onTrackButtonClick(view));
            debugRootView.addView(button);
        }

        updateAspectRatioButton();
    }

    private void onTrackButtonClick(View view) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            CharSequence title = ((Button) view).getText();
            int rendererIndex = (Integer) view.getTag();
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            // Adaptive selection is allowed for video, and for audio only when the stream maps no
            // video tracks.
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_AUDIO
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            Pair<AlertDialog, TrackSelectionView> dialogPair =
                    TrackSelectionView.getDialog(getActivity(), title, trackSelector, rendererIndex);
            dialogPair.second.setShowDisableOption(true);
            dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
            if (rendererType == C.TRACK_TYPE_TEXT) {
                // Subtitle tracks are labelled with their format id instead of the default
                // generated name.
                dialogPair.second.setTrackNameProvider(format -> getTrackName(format));
            }
            dialogPair.first.show();
        }
    }

    private static String getTrackName(Format format) {
        return format.id;
    }

    private Bundle getArgs() {
        // An empty bundle means missing arguments read as null or default values rather than
        // failing on a null bundle.
        return getArguments() != null ? getArguments() : new Bundle();
    }

    private void updateAspectRatioButton() {
        if (DeviceUtils.isTelevision(context)) {
            return;
        }

        // Uses the measured size, so before layout the size is 0 by 0. The button appears only
        // once a state or track change reruns this after measurement on a wide enough view.
        boolean visible = DeviceUtils.isRatioAtLeastTwo(playerView.getMeasuredWidth(), playerView.getMeasuredHeight())
                && !DeviceUtils.isTelevision(requireContext());
        mAspectRatioButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mAspectRatioButton.setOnClickListener(view -> onAspectRatioClick(view));
    }

    private void onAspectRatioClick(View view) {
        mAspectRatioButton.setSelected(!mAspectRatioButton.isSelected());
        // A selected button means zoom to fill, and an unselected one means fit inside the view.
        playerView.setResizeMode(mAspectRatioButton.isSelected() ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    private void showSubtitlesButton(int rendererIndex) {
        mSubtitlesButton.setVisibility(View.VISIBLE);
        // The listener captures this renderer index, so the dialog edits the text renderer found
        // by the last updateTrackButtons pass.
        mSubtitlesButton.setOnClickListener(view -> onSubtitlesClick(rendererIndex, view));
    }

    private void onSubtitlesClick(int rendererIndex, View view) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            subtitleDialog = TrackSelectionView.getDialog(getActivity(), getString(R.string.videoplayer_subtitles_dialog_title), trackSelector, rendererIndex);
            subtitleDialog.second.setShowDisableOption(true);
            subtitleDialog.second.setTrackNameProvider(format -> getSubtitleName(format));
            subtitleDialog.first.show();
            // Hides the cancel button and relabels the confirm button, so the dialog offers only a
            // single done action.
            subtitleDialog.first.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            subtitleDialog.first.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.videoplayer_subtitles_dialog_done);
        }
    }

    private static String getSubtitleName(Format format) {
        return format.id;
    }

    @SuppressLint("SetTextI18n")
    private void addDebugButton() {
        Button button = new Button(context);
        button.setText("Debug");
        button.setOnClickListener(view -> onDebugClick(view));
        // After removeAllViews the child count is 0, so the index is -1, which ViewGroup treats as
        // append. The debug button therefore comes first, ahead of the track buttons.
        debugRootView.addView(button, debugRootView.getChildCount() - 1);
    }

    private void onDebugClick(View view) {
        // Created lazily for non-debug builds, where initializePlayer makes no helper. Each click
        // then toggles the text view and its updates.
        if (debugHelper == null) {
            debugHelper = new DebugTextViewHelper(player, debugTextView);
        }
        if (debugVisible) {
            debugHelper.stop();
            debugTextView.setVisibility(View.GONE);
        } else {
            debugHelper.start();
            debugTextView.setVisibility(View.VISIBLE);
        }
        debugVisible = !debugVisible;
    }

    private void broadcastProgress() {
        Intent intent = new Intent("BROADCAST_PROGRESS_UPDATED");
        intent.putExtra("BROADCAST_KEY_EPISODE_ID", getProgram().getGuid());
        intent.putExtra("BROADCAST_KEY_LAST_PLAYED_POS", getPlaybackPositionMs());
        // Duration in seconds is multiplied by 1000L so the result is a long millisecond value;
        // for example 1800 s gives 1800000 ms.
        intent.putExtra("BROADCAST_KEY_DURATION", getProgram().getDurationSeconds() * 1000L);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        Context appContext = context.getApplicationContext();
        ((BaseApplication) appContext).getComponent().inject(this);
        super.onAttach(context);
        // Stored after injection and super.onAttach; everything later uses this application
        // context rather than the activity.
        this.context = appContext;
    }

    public ProgramObject getProgram() {
        return getArgs().getParcelable("ARGUMENTS_VIDEO");
    }

    public void enableClickableOverlay(boolean enable) {
        Logger.debugFormat(logTag, "enableClickableOverlay: %s", enable);
        mClickableOverlay.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds parallel arrays of marker times and seen flags from the midroll arguments. For
     * example, a midroll at 90 s becomes the marker 90000 ms. With no list, both arrays are empty
     * and no markers are shown.
     */
    public void updateMidrollMarkers() {
        ArrayList<Midroll> midrolls = getArgs().getParcelableArrayList("ARGUMENTS_MIDROLLS");

        int size = midrolls != null ? midrolls.size() : 0;

        boolean[] hasSeenArray = new boolean[size];

        long[] midrollPositions = new long[size];
        for (int x = 0; x < size; x++) {
            final Midroll midroll = midrolls.get(x);
            midrollPositions[x] = (long) (midroll.getTimeSeconds() * 1000);
            hasSeenArray[x] = midroll.getSeen();
        }

        mPlayerControlView.setExtraAdGroupMarkers(midrollPositions, hasSeenArray);
    }

    private void setupCast() {
        // Cast is offered only off television, with Google Play services available, for a present
        // program that is not a sport clip (an event).
        if (!DeviceUtils.isTelevision(context) && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                && getProgram() != null && !getProgram().isSportClip()) {
            CastButtonFactory.setUpMediaRouteButton(context, mCastButton);
            castAvailable = true;
            try {
                castContext = CastContext.getSharedInstance(context);
            } catch (Exception ex) {
                Logger.logException(logTag, ex);
            }
            // The button starts visible only when a cast context exists and reports the app as
            // visible. After that, cast state changes drive its visibility.
            mCastButton.setVisibility(castContext != null && castContext.isAppVisible() ? View.VISIBLE : View.GONE);
            castStateListener = state -> onCastStateChanged(state);
        }
    }

    private void onCastStateChanged(int state) {
        switch (state) {
            case CastState.CONNECTED:
                // Connecting to a device closes this player and starts the cast screen with the
                // program's video URL at position 0.
                openCastView();
                break;
            case CastState.NO_DEVICES_AVAILABLE:
                mCastButton.setVisibility(View.GONE);
                break;
            default:
                mCastButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void openCastView() {
        // Guards against a second CONNECTED callback while the activity is already closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().finish();
        ChromeCastActivity.Companion.start(context, getProgram().getLinks().getVideo().getHref(), 0L);
        gaEventSender.trackFirebaseEvent("castView_from_player");
    }

    private void scheduleCloseTimer(long millis) {
        if (closeTimer != null) {
            closeTimer.cancel();
        }
        Logger.debug(logTag,
                "player will be closed in next: " +
                        DateFormatter.formatDuration(millis));
        // Ticks every second for the given length. start() is called from PlayerEventListener, and
        // each start begins the countdown again from the full length.
        closeTimer = new CountDownTimer(millis, DateUtils.SECOND_IN_MILLIS) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The stored position is refreshed only while READY, so during buffering the
                // previous value is reported as the last position.
                if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                    playbackPositionMs = getCurrentPosition();
                }
                long lastVideoPositionMs = playbackPositionMs;
                long videoPositionMs = getCurrentPosition();

                long videoDurationMs = getDuration();

                // Stops ticking when the duration is unknown or zero, since ExoPlayer reports an
                // unset time as a negative value. It also stops when the last position lies past
                // the end.
                if (lastVideoPositionMs > videoDurationMs || videoDurationMs <= 0) {
                    closeTimer.cancel();
                    return;
                }

                if (callback != null) {
                    callback.onProgress(lastVideoPositionMs, videoPositionMs, videoDurationMs);
                    // The progress tracker is fed only when a callback is set, but the heartbeat
                    // below is always sent.
                    playbackTracker.onPlaybackProgress(lastVideoPositionMs);
                }

                sendPlayingHeartbeat();
            }

            @Override
            public void onFinish() {

                // When the timer runs out, the program counts as unpublished. It reports a seek
                // event at the last known position, releases the player and closes the activity,
                // unless the activity is already gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                Logger.debug(logTag, "Live stream is unpublished!");

                eventTracker.track(new VideoSeekEvent(getProgram(), getPlaybackPositionMs()));

                releasePlayer();

                getActivity().finish();
            }
        };
    }

    /**
     * Puts every input into the argument bundle, which getArgs, getProgram and the midroll methods
     * read back later, so the values survive fragment re-creation.
     */
    public static ExoPlayerFragment newInstance(ProgramObject video, String streamUrl, long timeToUnpublishedMs,
                                                ArrayList<Midroll> midrolls,
                                                ClientStreamSessionResponse sessionResponse,
                                                boolean autoPlayed) {
        Bundle args = new Bundle();
        args.putParcelable("ARGUMENTS_VIDEO", video);
        args.putString("ARGUMENTS_VIDEO_STREAM_URL", streamUrl);
        args.putParcelableArrayList("ARGUMENTS_MIDROLLS", midrolls);
        args.putSerializable("ARGUMENTS_CLIENT_STREAM_SESSION", sessionResponse);
        args.putLong("ARGUMENTS_TIME_TO_UNPUBLISHED", timeToUnpublishedMs);
        args.putBoolean("AUTO_PLAYED_VIDEO", autoPlayed);

        ExoPlayerFragment f = new ExoPlayerFragment();
        f.setArguments(args);
        return f;
    }

    public void setViewVisibility(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
            // The video surface gets the same visibility set explicitly, alongside the fragment's
            // root view.
            if (getPlayerView() != null && getPlayerView().getVideoSurfaceView() != null) {
                getPlayerView().getVideoSurfaceView().setVisibility(visibility);
            }
        }
    }

    private void markSeenMidroll(String sceneCutStr) {
        Logger.debugFormat(logTag, "markSeenMidRoll: %s", sceneCutStr);

        ArrayList<Midroll> midrolls = getArgs().getParcelableArrayList("ARGUMENTS_MIDROLLS");

        if (midrolls == null) {
            return;
        }

        // The stored value is a comma-separated list of cue points in whole seconds. Empty entries
        // are skipped, and a midroll is marked when its time truncated to whole seconds matches.
        // For example, "30,,600" marks midrolls at 30 s and at 600.7 s.
        String[] seenScenecuts = sceneCutStr.split(",");

        for (Midroll midroll : midrolls) {
            for (String seenScenecut : seenScenecuts) {

                if (seenScenecut.isEmpty()) {
                    continue;
                }

                // Integer.parseInt throws NumberFormatException for any non-numeric entry.
                if ((int) midroll.getTimeSeconds() == Integer.parseInt(seenScenecut)) {
                    midroll.setSeen(true);
                }
            }
        }
    }

    public void play(boolean viaApi) {
        if (isReleased()) {
            Logger.errorFormat(logTag, "play, cannot play because player has been released");
        } else {
            if (player == null) {
                initializePlayer();
            }
            // Records whether the request came through the API, so the next READY state sends
            // "resume" for already started playback.
            playPending = viaApi;
            player.setPlayWhenReady(true);
            paused = false;

            playerView.hideController();
        }
    }

    public void pause(boolean sendStreamEvent) {
        if (isReleased()) {
            Logger.errorFormat(logTag, "pause, cannot pause because player has been released");
        } else {
            // Reports the pause only when asked; it records a duration event at the live position
            // rather than the play event used by the pause button.
            if (sendStreamEvent) {
                sendStreamEvent("pause");
                eventTracker.track(new VideoDurationEvent(getCurrentPosition()));
            }
            player.setPlayWhenReady(false);
        }
    }

    public void playFromControls() {
        mPlayButton.performClick();
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        // Reports the play-when-ready flag, which is true while playback is wanted even during
        // buffering. It needs a live player.
        return player.getPlayWhenReady();
    }

    public long getPlaybackPositionMs() {
        return playbackPositionMs;
    }

    public long getCurrentPosition() {
        // Returns 0 when no player exists, for example between release and the next
        // initializePlayer.
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public void setClientStreamSession(ClientStreamSessionResponse clientStreamSession) {
        // Replaces the tracker with one for the new session. If playback already started, the new
        // session gets its own "play" event.
        this.clientStreamSession = new ClientStreamTracker(clientStreamSession, apiService);

        Logger.debug("ClientStream" + logTag, "setClientStreamSession: " + this.clientStreamSession.getCorrelationId());

        // check if playback has already started
        // if started send initial "play" event
        if (hasStarted) {
            sendStreamEvent("play");
        }
    }

    private void sendPlayingHeartbeat() {
        BaseApplication app = (BaseApplication) context.getApplicationContext();

        if (!app.isClientStreamEnabled()) {
            return;
        }

        if (clientStreamSession == null) {
            Logger.errorFormat(logTag, "checkForRunningEventClientStream failed mClientStreamSession null");
            return;
        }

        long videoDurationMs = getDuration();
        // Falls back to the program's declared duration while the player's duration is not yet
        // known or is non-positive. For example, 1200 s gives 1200000 ms.
        videoDurationMs = videoDurationMs > 0 ? videoDurationMs : getProgram().getDurationSeconds() * 1000L;

        long videoPositionMs = getCurrentPosition();
        // One second, the same as the close timer's tick interval that calls this method.
        long updateDelay = 1000L;

        clientStreamSession.onPlaybackProgress(app, (int) videoDurationMs, (int) videoPositionMs, updateDelay);
    }

    public void sendStreamEventWithDuration(String event, double duration) {
        sendStreamEventWithMessage(event, null, duration);
    }

    public void sendStreamEvent(String event) {
        sendStreamEventWithMessage(event, null, 0);
    }

    private void sendStreamEventWithMessage(String event, String message, double duration) {
        BaseApplication app = (BaseApplication) context.getApplicationContext();

        if (!app.isClientStreamEnabled()) {
            return;
        }

        if (clientStreamSession == null) {
            Logger.errorFormat(logTag, "sendClientStreamEvent failed mClientStreamSession null: " + event);
            return;
        }

        long videoDurationMs = getDuration();
        videoDurationMs = videoDurationMs > 0 ? videoDurationMs : getProgram().getDurationSeconds() * 1000L;

        // The live position is used for "buffering" and ad start/stop events. "scrub" and "pause"
        // use the last known position while scrubbing and the live one otherwise. All other events
        // report playbackPositionMs.
        long videoPositionMs = TextUtils.equals("buffering", event) || TextUtils.equals("ad_start", event) || TextUtils.equals("ad_stop", event) ?
                getCurrentPosition() :
                TextUtils.equals("scrub", event) || TextUtils.equals("pause", event) ?
                        scrubbing ?
                                getPlaybackPositionMs() :
                                getCurrentPosition() :
                        getPlaybackPositionMs();

        // Events that start or resume watching reset the tracker's accumulated watch time.
        if (TextUtils.equals("play", event) || TextUtils.equals("resume", event) ||
                TextUtils.equals("scrub", event) || TextUtils.equals("running", event)) {
            clientStreamSession.resetAccumulatedTime();
        }

        if (TextUtils.equals("ad_stop", event)) {
            // After an ad ends, the next startup duration is measured from the ad's end instead of
            // from source preparation.
            prepareStartNanos = System.nanoTime();
        }

        // Millisecond values are narrowed to int for the tracker.
        clientStreamSession.trackEvent(app, event, (int) videoDurationMs, (int) videoPositionMs, message, duration);
    }

    private void notifyProgramChanged(ProgramObject program) {
        ((BaseApplication) context).getStatisticsHelper().trackVideo(program);
    }

    /**
     * Turns player callbacks into client-stream events, tracker events and UI updates, and reads
     * and writes the fragment's flags and timestamps.
     */
    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.debug(logTag, "onPlayerStateChanged, playWhenReady: " + playWhenReady + ", playbackState: " + playbackState);

            // Stopped on every change and restarted at the end only while playback is wanted, so a
            // paused player gets no ticks or heartbeats.
            closeTimer.cancel();

            ProgramObject program = getProgram();

            if (playbackState == Player.STATE_READY && playWhenReady) {
                playbackPositionMs = player.getCurrentPosition();
                // Runs on the first start and after a play(viaApi). It reports the current segment
                // and the part count, which is midrolls plus one, so 2 midrolls give 3 parts.
                if (!hasStarted || playPending) {

                    ArrayList<Midroll> midrolls = getArgs().getParcelableArrayList("ARGUMENTS_MIDROLLS");

                    int segmentNr = AdUtils.calculateSegmentNr(getPlaybackPositionMs(), midrolls);

                    eventTracker.track(new VideoPartEvent(program, getPlaybackPositionMs(), segmentNr, getDuration(), getArgs().getBoolean("AUTO_PLAYED_VIDEO")));
                    eventTracker.track(new VideoPartsEvent(program, getPlaybackPositionMs(), (midrolls != null ? midrolls.size() : 0) + 1, !hasStarted));

                    if (!hasStarted) {
                        Logger.debug(logTag, "Video has started");

                        StoredVideo video = VideoPositionStore.getVideo(context, program.getGuid());

                        if (video != null) {
                            playbackTracker.onResumeVideo(video.getTimeViewedMs());
                        }

                        EventLogger.setLastStartedVideo(program.getTitle() + " " + program.getDisplayTitle());

                        // Startup time from source preparation, or from the last ad's end, to the
                        // first READY. For example, READY 850 ms after preparation sends "play"
                        // with 850.
                        double elapsedTimeMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - prepareStartNanos);

                        sendStreamEventWithDuration("play", elapsedTimeMs);

                        hasStarted = true;
                    } else if (playPending) {
                        sendStreamEvent("resume");
                    }
                    playPending = false;
                }
            }

            // Returns early at the end, so the timer is not restarted and the progress bar and
            // track buttons are not updated for this change.
            if (playbackState == Player.STATE_ENDED) {
                playbackTracker.onPlaybackEnded();
                sendStreamEvent("unload");

                eventTracker.track(new VideoSeekEvent(program, getPlaybackPositionMs()));

                callback.onPlaybackCompleted();
                return;
            }

            if (hasStarted && playWhenReady) {
                if (playbackState == Player.STATE_BUFFERING) {
                    // A seek the callback did not allow and an allowed scrub both suppress
                    // "buffering", so their rebuffering is reported as "scrub" instead.
                    if (seekStartNanos == 0 && !scrubbing) {
                        sendStreamEvent("buffering");
                        bufferingStartNanos = System.nanoTime();
                    }
                    eventTracker.track(new ProgramPosition(program, getCurrentPosition()));
                } else if (playbackState == Player.STATE_READY) {
                    // READY closes any seek measurement first and otherwise any buffering
                    // measurement, sending the elapsed ms as "scrub" or "running".
                    scrubbing = false;
                    if (seekStartNanos > 0) {
                        double elapsedTimeMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - seekStartNanos);
                        seekStartNanos = 0;
                        sendStreamEventWithDuration("scrub", elapsedTimeMs);
                    } else if (bufferingStartNanos > 0) {
                        double elapsedTimeMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - bufferingStartNanos);
                        sendStreamEventWithDuration("running", elapsedTimeMs);
                        bufferingStartNanos = 0;
                    }
                }
            }

            if (playWhenReady) {
                closeTimer.start();
            }
            // The spinner is shown only while buffering, whether or not playback is wanted.
            mProgressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);

            updateTrackButtons();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (playerErrored) {
                // After an error, a discontinuity only updates the saved resume point, so
                // re-initialization resumes there.
                savePlaybackState();
            } else {
                long lastVideoPositionMs = getPlaybackPositionMs();
                // A seek the callback allows is reported as "scrub" at once with duration 0.
                // Otherwise the seek start time is noted, and "scrub" is sent with the elapsed
                // time at the next READY state.
                if (callback.hasMidrollAt(getCurrentPosition())) {
                    scrubbing = true;
                    sendStreamEventWithDuration("scrub", 0);
                } else {
                    seekStartNanos = System.nanoTime();
                }
                if (isPlaying()) { // Record only scrub events when playback was started already (player is playing)
                    eventTracker.track(new VideoScrubEvent(lastVideoPositionMs, getCurrentPosition()));
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            String errorMsg = e.getMessage();

            // Prefers the cause's message when it has text, since that usually names the
            // underlying failure more precisely.
            if (e.getCause() != null && !TextUtils.isEmpty(e.getCause().getMessage())) {
                errorMsg = e.getCause().getMessage();
            }
            // Both branches send the same event name. Only the message prefix tells a start
            // failure from an error during playback.
            if (!hasStarted) {
                Logger.error(logTag, "Video start failure", e);
                sendStreamEventWithMessage("videoStartFailure", "Video start failure: " + errorMsg, 0);
            } else { // Video player error
                String msg = "Video error: " + errorMsg;
                sendStreamEventWithMessage("videoStartFailure", msg, 0);
            }

            Logger.errorFormat(logTag, "onPlayerError: %s", errorMsg);

            Logger.logExceptionIfConnected(logTag, e, context);

            callback.onPlaybackError();
            // Marking the error makes the play button rebuild the player. Saving state keeps the
            // current window and position as the resume point.
            playerErrored = true;
            savePlaybackState();
            updateTrackButtons();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateTrackButtons();

            // Selection index i is matched to renderer i. For the text renderer, the subtitles
            // button shows selected when a subtitle track is chosen, and the view model takes its
            // language from that track.
            for (int i = 0; i < trackSelections.length; i++) {
                TrackSelection selection = trackSelections.get(i);

                if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    mSubtitlesButton.setImageResource(R.drawable.ic_subtitles);
                    mSubtitlesButton.setSelected(selection != null);
                    viewModel.updateLanguageFromTrack(selection);
                }
            }
        }
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.callback = playbackCallback;
    }

    public void setEventTracker(PlaybackEventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    public void setUnpublishedOnStop(boolean unpublishedOnStop) {
        this.unpublishedOnStop = unpublishedOnStop;
    }

    public View getPlayButton() {
        return mPlayButton;
    }

    public View getPauseButton() {
        return mPauseButton;
    }

    public View getFastForwardButton() {
        return mFFWDButton;
    }

    public View getRewindButton() {
        return mREWButton;
    }

    public View getSubtitlesButton() {
        return mSubtitlesButton;
    }

    public Pair<AlertDialog, TrackSelectionView> getSubtitleDialog() {
        return subtitleDialog;
    }

    public boolean isTvLayout() {
        return tvLayoutAccessible;
    }

    /**
     * Implemented by the hosting screen. It receives progress, start, load, pause and completion
     * notices, and it answers whether a seek at a position is allowed and whether playback counts
     * as finished.
     */
    public interface PlaybackCallback {
        void onProgress(long lastPositionMs, long currentPositionMs, long durationMs);

        void onProgramStarted(ProgramObject program, boolean isPausedByUser);

        boolean hasMidrollAt(long currentPos);

        void onPlayClicked(ProgramObject program);

        void onProgramPaused(ProgramObject program);

        void onPlaybackCompleted();

        void onPlaybackError();

        boolean isAdPlaying();

    }
}
