/*
 * Coordinates playback of one program: the play link from the launching intent goes to
 * ContentPlayerViewModel, and the observers registered in observeViewModel store the program,
 * stream URL, ad configuration, next video, suggestions, broadcast time and refresh interval in
 * fields. When client-stream statistics arrive, onStatisticsLoaded passes whatever those fields
 * hold at that moment to onStreamingRequestSuccess, which either shows a live countdown or creates
 * the ExoPlayerFragment. Fragments report back through the listener interfaces wired in
 * onAttachFragment. The activity then shows the ad player over the content for pre-, mid- and
 * post-rolls and handles pause ads. After the content ends, the AutoplayController chooses between
 * a next-episode countdown, related suggestions or finishing.
 */
package com.quanero.android.videoplayer.exoplayer;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.custom_views.RateUsHelper;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.data.rest.dto.PushNext;
import com.quanero.android.common.data.rest.dto.SeriesSuggestions;
import com.quanero.android.common.data.rest.dto.StreamProgress;
import com.quanero.android.common.data.rest.dto.SuggestionsBlock;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.common.statistics.PlayerEventListener;
import com.quanero.android.common.statistics.PlaybackEventTracker;
import com.quanero.android.common.statistics.PlayerEventTracker;
import com.quanero.android.common.statistics.clientstream.ClientStreamSessionResponse;
import com.quanero.android.common.statistics.config.TrackingConfig;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.HtmlAdFetcher;
import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.ProgramTimes;
import com.quanero.android.contentpage.ContentAdapter;
import com.quanero.android.contentpage.adapters.FormatContentAdapter;
import com.quanero.android.data.resource.Resource;
import com.quanero.android.leanback.PlayerKeyHandler;
import com.quanero.android.seriespage.SeriesActivity;
import com.quanero.android.singlevideopage.livecountdown.LiveCountdownFragment;
import com.quanero.android.videoplayer.NextEpisodeFragment;
import com.quanero.android.videoplayer.RelatedFormatsFragment;
import com.quanero.android.videoplayer.ad.AdPlayerFragment;
import com.quanero.android.videoplayer.ad.AdRolls;
import com.quanero.android.videoplayer.ad.PauseAdFragment;
import com.quanero.android.videoplayer.ad.models.Freewheel;
import com.quanero.android.videoplayer.ad.models.Midroll;
import com.quanero.android.videoplayer.persistance.VideoPositionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.quanero.android.R;

/**
 * Implements one listener interface per hosted fragment, so every fragment event ends up here. The
 * shared fragment fields and the relatedShown, videoDidEnd and playbackFinished flags decide how
 * each event is handled.
 */
public class ExoPlayerActivity extends BaseActivity implements PlayerControlView.VisibilityListener,
        LiveCountdownFragment.OnCountdownFinishedListener,
        RelatedFormatsFragment.OnFormatSelectedListener,
        NextEpisodeFragment.NextEpisodeListener, AdPlayerFragment.AdsListener, PauseAdFragment.PauseAdListener,
        ExoPlayerFragment.PlaybackCallback {
    /**
     * Returned from getLogTag and used as the tag for every log call in this class.
     */
    private static final String TAG = ExoPlayerActivity.class.getSimpleName();

    /**
     * Hidden together with both player containers by hideAllPlayers once only suggestions should
     * remain on screen.
     */
    @BindView(R.id.video_player_container) protected View mPlayerWrapper;
    /**
     * Made visible by showBackgroundImage, which loads a 16:9 image into its background_image
     * child.
     */
    @BindView(R.id.background_image_container) protected View mBackgroundImageContainer;
    @BindView(R.id.videoplayer_placeholder) protected FrameLayout mPlayerContainer;
    @BindView(R.id.adplayer_placeholder) protected FrameLayout mAdPlayerContainer;
    @BindView(R.id.progressbar) protected ProgressBar mProgressBar;
    @BindView(R.id.videoplayer_back_to_player) protected Button mBackToPlayerButton;
    /**
     * Hosts RelatedFormatsFragment under the theme_promo_placeholder id. Its alpha is zeroed in
     * onCreate and on configuration change, and its view tree observer schedules the one-shot
     * layout restore in setFullscreen.
     */
    @BindView(R.id.theme_promo_placeholder) protected FrameLayout mRelatedContainer;

    @BindView(R.id.related_shows_title_background) protected View mRelatedShowTitleBackground;
    @BindView(R.id.related_shows_title) protected TextView mRelatedShowTitle;
    @BindView(R.id.related_sheet_arrow_background) protected View mRelatedShowsArrowBackground;
    @BindView(R.id.related_sheet_arrow) protected View mRelatedShowsArrow;
    @BindView(R.id.related_shows_list_background) protected View mRelatedShowListBackground;
    @BindView(R.id.related_shows_list) protected RecyclerView mRelatedShowList;

    /**
     * Dimming layer behind the phone bottom sheet; its alpha follows the sheet's slide offset and
     * controller visibility.
     */
    @BindView(R.id.related_shows_background) protected View mRelatedShowsBackground;
    /**
     * Bottom sheet that shows the phone suggestion list; BottomSheetBehavior is obtained from this
     * view each time it is needed.
     */
    @BindView(R.id.related_shows_peek) protected View mBottomSheetView;

    /**
     * Shrinks the players when related formats are shown and restores them in showPlayerControls.
     */
    private PlayerTransitionHelper playerStateController;
    /**
     * Created lazily by getStatisticsTracker, shared by the content and ad player fragments, and
     * released and nulled in onDestroy.
     */
    private PlayerEventListener statisticsTracker;
    /**
     * Created on the first pause, then reused for every later pause-ad request.
     */
    private HtmlAdFetcher pauseAdLoader;
    /**
     * Set from the setApiEnvironment callback in onStreamingRequestSuccess and handed to
     * AdPlayerFragment.newInstance.
     */
    private String advertisingId;
    /**
     * Ad configuration; null means no ad player, no midroll markers and no pause ads. Written by
     * onFreewheelLoaded and overwritten in onStreamingRequestSuccess, where preview builds force
     * it to null.
     */
    private Freewheel freewheel;
    /**
     * Stream URL from the view model, not the PLAY_LINK intent extra; onCreate's local variable of
     * the same name shadows this field.
     */
    private String playLink;
    private ClientStreamSessionResponse clientStreamStats;
    private ProgramObject currentProgram;
    /**
     * Defaults to the creation time until onDateLoaded replaces it. It is passed as broadcastTime
     * to onStreamingRequestSuccess.
     */
    private Date startDate = new Date();
    /**
     * One day, that is 86,400,000 ms, until onDurationLoaded supplies a value; it is forwarded to
     * ExoPlayerFragment.newInstance.
     */
    private long timeToUnpublishedMs = TimeUnit.DAYS.toMillis(1);
    /**
     * True once the content completes or the user leaves for other content. onPause then skips
     * saving the position and deletes it for logged-out users.
     */
    private boolean playbackFinished = false;

    /**
     * True while suggestions (bottom sheet or related fragment) are on screen. It changes how
     * layout restores, controller visibility and the end-of-content callbacks behave.
     */
    private boolean relatedShown = false;

    /**
     * The fragment fields below are assigned both when this class creates a fragment and in
     * onAttachFragment, so they also point at fragments recreated by the fragment manager.
     */
    private ExoPlayerFragment exoPlayerFragment;
    private LiveCountdownFragment liveCountdownFragment;
    private AdPlayerFragment adPlayerFragment;
    private PauseAdFragment pauseAdFragment;

    /**
     * Reset to null by removeNextVideoOverlay, so the next show call builds a fresh overlay.
     */
    private NextEpisodeFragment nextVideoFragment;
    /**
     * Read from the AUTO_PLAYED_VIDEO extra and forwarded to ExoPlayerFragment.newInstance.
     */
    private boolean autoPlayed;
    private RelatedFormatsFragment relatedFormatsFragment;
    private FormatContentAdapter formatContentAdapter;

    /**
     * Set by showEndSuggestions and passed as showRelated, so suggestions shown after the end of
     * content also hide the players.
     */
    private boolean videoDidEnd = false;
    private ContentPlayerViewModel viewModel;
    /**
     * Holds the program, next video, related block and ended flag. These survive recreation
     * through onSaveInstanceState and the restore branch of onCreate.
     */
    private AutoplayController suggestionsController = new AutoplayController();

    @Override protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gaTracker comes from the base activity; the controller needs it before any suggestion
        // callback can fire.
        suggestionsController.setStatistics(gaTracker);
        // ViewModelProviders scopes the view model to this activity, so it outlives
        // configuration-change recreation.
        viewModel = ViewModelProviders.of(this).get(ContentPlayerViewModel.class);

        // Locks the activity to landscape but lets the sensor pick either landscape direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Intent intent = getIntent();
        String playLink = intent.getStringExtra("PLAY_LINK");
        autoPlayed = intent.getBooleanExtra("AUTO_PLAYED_VIDEO", false);
        // Without a link there is nothing to play, so the activity finishes, logs the exception
        // and returns before any view or view model work.
        if (TextUtils.isEmpty(playLink)) {
            finish();
            Logger.logException(TAG, new Exception("ExoPlayerActivity, onCreate: playLink is not set!"));
            return;
        }

        playerStateController = new PlayerTransitionHelper();

        // Purges stale stored positions before this session saves new ones.
        VideoPositionStore.deleteExpiredVideos(getApplicationContext());

        // Keeps the related container invisible until suggestions are shown.
        mRelatedContainer.setAlpha(0);
        // Landscape means full immersive mode; portrait keeps the navigation bar and a stable
        // layout.
        boolean isFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setFullscreen(this, isFullScreen);
        // Only a fresh start registers observers and requests content. A restored instance just
        // reloads the controller from the bundle, using the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            observeViewModel();
            if (TextUtils.isEmpty(playLink)) {
                Toast.makeText(getApplicationContext(), R.string.error_content_unavailable, Toast.LENGTH_LONG).show();
                finish();
            } else {
                viewModel.setPayableContentUrl(playLink);
            }
            // The spinner stays up until prepareVideoPlayer, prepareAdPlayer,
            // continuePlayingVideo or showSnackbar hides it.
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            suggestionsController.setProgram((ProgramObject) savedInstanceState.getParcelable("SAVED_INSTANCE_CURRENT_VIDEO"));
            suggestionsController.setNextVideo((PushNext) savedInstanceState.getParcelable("SAVED_INSTANCE_NEXT_VIDEO"));
            SuggestionsBlock block = savedInstanceState.getParcelable("SAVED_INSTANCE_SUGGESTION_BLOCK");
            suggestionsController.setRelatedFormats(block);

            // Restores the closed state of the next-video offer, the same state that onDismissed
            // sets when the user dismisses the overlay.
            if (savedInstanceState.getBoolean("SAVED_INSTANCE_WAS_NEXT_VIDEO_CLOSED")) {
                suggestionsController.setEnded();
            }

            mProgressBar.setVisibility(View.GONE);
        }

        // The system bars can reappear after a swipe, so this listener re-applies immersive mode.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemVisibilityChanged);
        mBackToPlayerButton.setOnClickListener(this::onBackToPlayerClicked);
        mBackToPlayerButton.setOnFocusChangeListener((v, hasFocus) -> updateBackToPlayerFocus(v, hasFocus));
    }

    /**
     * Re-hides the bars only in landscape and only when the flags equal SYSTEM_UI_FLAG_VISIBLE
     * (zero). For example, a swipe that brings the bars back reports 0 and immersive mode is set
     * again, while in portrait the bars stay.
     */
    private void onSystemVisibilityChanged(int visibility) {
        Logger.debugFormat(TAG, "System visibility changed to: %s", visibility);
        boolean isFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && isFullScreen) {
            setFullscreen(this, true);
        }
    }

    /**
     * Leaves the suggestions view and puts the player back to its full layout.
     */
    private void onBackToPlayerClicked(View v) {
        showPlayerControls();
    }

    /**
     * Gives the button TV focus styling: selected background and focused text color while focused,
     * the plain TV colors otherwise.
     */
    private void updateBackToPlayerFocus(View v, boolean hasFocus) {
        mBackToPlayerButton.setBackgroundColor(ContextCompat.getColor(this, hasFocus ? R.color.tv_selected : R.color.tv_bg_color));
        mBackToPlayerButton.setTextColor(ContextCompat.getColor(this, hasFocus ? R.color.tv_focused_text_color : R.color.tv_unfocused_text_color));
    }

    /**
     * Saves the controller's program, next video, ended flag and related block under the keys that
     * onCreate reads back on recreation.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SAVED_INSTANCE_CURRENT_VIDEO", suggestionsController.getProgram());
        outState.putParcelable("SAVED_INSTANCE_NEXT_VIDEO", suggestionsController.getNextVideo());
        outState.putBoolean("SAVED_INSTANCE_WAS_NEXT_VIDEO_CLOSED", suggestionsController.isEnded());
        outState.putParcelable("SAVED_INSTANCE_SUGGESTION_BLOCK", suggestionsController.getRelatedFormats());
    }

    /**
     * Receives the values the countdown fragment was created with in showLiveCountdown. It removes
     * that fragment only if it is still attached, then builds the content player.
     */
    @Override
    public void onCountdownFinished(ProgramObject program, String playLink, long timeToUnpublishedMs, Freewheel freewheel, ClientStreamSessionResponse clientStreamStats) {
        if (liveCountdownFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(liveCountdownFragment).commit();
        }

        prepareVideoPlayer(program, playLink, timeToUnpublishedMs, freewheel, clientStreamStats);
    }

    /**
     * Runs for freshly added and for recreated fragments alike, storing references and wiring
     * listeners and the shared statistics tracker. RelatedFormatsFragment only gets its listener
     * here; its field is set in showRelatedFormats.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof ExoPlayerFragment) {
            exoPlayerFragment = (ExoPlayerFragment) fragment;
            exoPlayerFragment.setPlaybackCallback(this);
            exoPlayerFragment.setEventTracker(new PlaybackEventTracker(getStatisticsTracker()));
            exoPlayerFragment.setControllerVisibilityListener(this);

        } else if (fragment instanceof AdPlayerFragment) {
            adPlayerFragment = (AdPlayerFragment) fragment;
            adPlayerFragment.setListener(this);
            adPlayerFragment.setStatisticsTracker(getStatisticsTracker());

        } else if (fragment instanceof LiveCountdownFragment) {
            liveCountdownFragment = (LiveCountdownFragment) fragment;
            liveCountdownFragment.setOnCountdownFinishedListener(this);

        } else if (fragment instanceof PauseAdFragment) {
            pauseAdFragment = (PauseAdFragment) fragment;
            pauseAdFragment.setListener(this);

        } else if (fragment instanceof NextEpisodeFragment) {
            nextVideoFragment = (NextEpisodeFragment) fragment;
            nextVideoFragment.setListener(this);

        } else if (fragment instanceof RelatedFormatsFragment) {
            ((RelatedFormatsFragment) fragment).setOnFormatSelectedListener(this);
        }
    }

    /**
     * Runs only once a content player exists. It records a rating event from the current position
     * and duration, then either saves the position with the ad configuration or, after the content
     * finished, deletes it for logged-out users.
     */
    @Override protected void onPause() {
        super.onPause();

        if (exoPlayerFragment != null) {
            ProgramObject program = exoPlayerFragment.getProgram();
            RateUsHelper.INSTANCE.recordRatingEvent(program.getGuid(), exoPlayerFragment.getPlaybackPositionMs(), exoPlayerFragment.getDuration());

            if (playbackFinished) {
                if (!helper.isLoggedIn()) {
                    VideoPositionStore.deleteVideo(getApplicationContext(), program.getGuid());
                }
            } else {
                VideoPositionStore.saveProgramPosition(getApplicationContext(), program, freewheel,
                                                       exoPlayerFragment.getPlaybackPositionMs(), isAdPlaying());
            }
        }
    }

    /**
     * Releases the tracker created by getStatisticsTracker; it is nulled so a later call would
     * build a new one.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy: ");

        if (statisticsTracker != null) {
            statisticsTracker.release();
            statisticsTracker = null;
        }
    }

    /**
     * Hides the spinner even when it returns early. The guard keeps a second content player from
     * being created when this is reached again, for example after a countdown and a later
     * statistics delivery.
     */
    private void prepareVideoPlayer(ProgramObject program, String playLink,
                                    long timeToUnpublishedMs, Freewheel freewheel,
                                    ClientStreamSessionResponse clientStreamStats) {
        mProgressBar.setVisibility(View.GONE);
        if (exoPlayerFragment != null || isFinishing()) {
            return;
        }
        Logger.debug(TAG, "prepareVideoPlayer: ");
        exoPlayerFragment = ExoPlayerFragment.newInstance(program, playLink, timeToUnpublishedMs,
                                                          freewheel != null ? freewheel.getMidrollList() : null, clientStreamStats, autoPlayed);
        getSupportFragmentManager().beginTransaction().replace(R.id.videoplayer_placeholder, exoPlayerFragment, ExoPlayerFragment.class.getSimpleName()).commit();
    }

    /**
     * The visibility changes run before the guard, so calling this again with an existing ad
     * player re-shows that player instead of building another.
     */
    private void prepareAdPlayer(ProgramObject program) {
        mProgressBar.setVisibility(View.GONE);
        setPlayerViewVisibility(View.INVISIBLE);
        applyAdPlayerState(View.VISIBLE);
        applyLiveCountdownState(View.INVISIBLE);

        if (adPlayerFragment != null || isFinishing()) {
            return;
        }
        Logger.debug(TAG, "prepareAdPlayer: ");

        String[] kruxSegments = ((BaseApplication) getApplicationContext()).getStatisticsHelper().getSegments();
        // Turns the stored ordinal back into a PlaybackType. A launch via createIntent with
        // AUTOSTART yields AUTOSTART again; a missing extra gives index 0, the first constant.
        PlaybackType playbackType = PlaybackType.values()[getIntent().getIntExtra("PLAYER_INITIATOR", 0)];
        Logger.info(TAG, "prepareAdPlayer() called with: " + playbackType);

        adPlayerFragment = AdPlayerFragment.newInstance(playbackType, freewheel, advertisingId, kruxSegments, program);
        getSupportFragmentManager().beginTransaction().replace(R.id.adplayer_placeholder, adPlayerFragment, AdPlayerFragment.class.getSimpleName()).commit();
    }

    /**
     * The new intent is taken only while the content player is visible: the player is released and
     * reset, and getIntent then returns the new extras. Otherwise the intent is ignored.
     */
    @Override public void onNewIntent(Intent intent) {
        if (exoPlayerFragment != null && exoPlayerFragment.isVisible()) {
            exoPlayerFragment.releasePlayer();
            exoPlayerFragment.resetPlaybackState();

            setIntent(intent);
        }
    }

    /**
     * PlayerKeyHandler gets every fragment and state flag; only keys it does not consume reach the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return PlayerKeyHandler.Companion.handleKeyEvent(event, exoPlayerFragment,
                                            adPlayerFragment, pauseAdFragment, nextVideoFragment, relatedFormatsFragment,
                                            isAdPlaying(), mBackToPlayerButton, relatedShown)
                || super.dispatchKeyEvent(event);
    }

    /**
     * Every error snackbar also removes the spinner, so a failed load does not leave it spinning.
     */
    @Override public void showSnackbar(String message) {
        super.showSnackbar(message);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Builds the extras read elsewhere: PLAY_LINK and AUTO_PLAYED_VIDEO in onCreate,
     * PLAYER_INITIATOR as an ordinal in prepareAdPlayer, and EXTRA_VIDEO_PARENT_SEASON_ID in the
     * next-video overlays.
     */
    public static Intent createIntent(final Context context,
                                      final String playLink,
                                      final long parentSeasonId,
                                      final PlaybackType playbackType,
                                      final boolean autoPlayed) {
        Intent intent = new Intent(context, ExoPlayerActivity.class);
        intent.putExtra("PLAY_LINK", playLink);
        intent.putExtra("EXTRA_VIDEO_PARENT_SEASON_ID", parentSeasonId);
        intent.putExtra("PLAYER_INITIATOR", playbackType.ordinal());
        intent.putExtra("AUTO_PLAYED_VIDEO", autoPlayed);
        return intent;
    }

    /**
     * Same as the full overload, with autoPlayed false.
     */
    public static Intent createIntent(final Context context,
                                      final String playLink,
                                      final long parentSeasonId,
                                      final PlaybackType playbackType) {
      return ExoPlayerActivity.createIntent(context, playLink, parentSeasonId, playbackType, false);
    }

    /**
     * The related fragment is removed, since it was laid out for the old configuration; its field
     * is kept so showRelatedFormats can reuse the instance. Fullscreen then follows the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (relatedFormatsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(relatedFormatsFragment).commit();

            if (relatedShown) {
                mRelatedContainer.setAlpha(0);
            }
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(this, true);
        } else {
            setFullscreen(this, false);
        }
    }

    // Immersive fullscreen; when a pause ad exists but is not shown, the layout is restored once laid out
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setFullscreen(Activity activity, boolean enabled) {
        final Window win = activity.getWindow();
        // FLAG_FULLSCREEN is set in both modes; only the system UI flags differ.
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = win.getDecorView();
        // Enabled hides both status and navigation bars; disabled keeps the navigation bar and
        // adds LAYOUT_STABLE so content does not jump when bars toggle.
        decorView.setSystemUiVisibility(enabled
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        if (pauseAdFragment == null || pauseAdFragment.isAdded()) {
            return;
        }

        // Waits for the next layout pass so the suggestions or the restored player are positioned
        // with the new dimensions.
        mRelatedContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (relatedShown) {
                    showSuggestions(suggestionsController.getRelatedFormats(), videoDidEnd);
                } else {
                    showPlayerControls();
                }
                // Unregisters itself so the restore runs once; left registered, it would fire on
                // every layout pass.
                mRelatedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Checks run in order. If ads are configured but no ad player exists, one is created. If the
     * preroll is unfinished and the position is exactly 0, the ad player is shown again. If
     * isAdPlaying reports an active ad, or the user had paused (isPausedByUser), the
     * content stays paused. Otherwise playback continues.
     */
    @Override
    public void onProgramStarted(ProgramObject program, boolean isPausedByUser) {
        Logger.debug(TAG, "onVideoLoaded: ");
        if (adPlayerFragment == null && freewheel != null) {
            Logger.debug(TAG, "onVideoLoaded: AdPlayer is not initialized yet, so prepare the AdPlayer");
            prepareAdPlayer(program);

        } else if (adPlayerFragment != null && !adPlayerFragment.isPrerollCompleted()
                && (exoPlayerFragment.getPlaybackPositionMs() == 0)) {
            Logger.debug(TAG, "onVideoLoaded: PreRoll was not completed " +
                    "and video has not been played before, so prepare AdPlayer");
            prepareAdPlayer(program);

        } else if (isAdPlaying()) {
            Logger.debug(TAG, "onVideoLoaded: AdPlayer is playing, so make sure video is paused");
            exoPlayerFragment.pause(false);
        } else if (isPausedByUser) {
            Logger.debug(TAG, "onVideoLoaded: video was already paused by user, so make sure video is paused");
            exoPlayerFragment.pause(false);
        } else {
            Logger.debug(TAG, "onVideoLoaded: continue playing video");
            continuePlayingVideo(false);
        }
    }

    /**
     * The preroll plays only when the content is at or below 1 ms and the preroll has not
     * completed. A session resumed at 120,000 ms goes straight to continuePlayingVideo. Ad start
     * is tracked and reported to the stream session before play.
     */
    @Override
    public void onPrerollStateChanged(boolean hasPrerollCompleted) {
        if (isFinishing()) {
            return;
        }

        if ((exoPlayerFragment.getPlaybackPositionMs() <= 1) && !hasPrerollCompleted) {
            setPlayerViewVisibility(View.INVISIBLE);
            applyAdPlayerState(View.VISIBLE);

            gaTracker.trackStreamStart(exoPlayerFragment.getProgram(), null, null);
            adPlayerFragment.playPreRoll();

            exoPlayerFragment.sendStreamEvent("ad_start");

        } else {
            continuePlayingVideo(false);
        }
    }

    /**
     * Every roll end sends ad_stop. A postroll leads to the end-of-content suggestions; a preroll
     * or midroll resumes with resumeAfterAds set, which is passed to play.
     */
    @Override
    public void onRollCompleted(AdRolls.RollType rollType) {
        if (isFinishing()) {
            return;
        }

        Logger.debug(TAG, "onAdsCompleted: " + rollType.name());
        exoPlayerFragment.sendStreamEvent("ad_stop");

        if (rollType == AdRolls.RollType.POSTROLL) {
            showEndSuggestions(adPlayerFragment.hasPostRoll());

        } else {
            // Preroll or midroll finished, resume the video.
            continuePlayingVideo(true);
        }
    }

    /**
     * Replaces the midroll list in the fragment's arguments under ARGUMENTS_MIDROLLS, redraws the
     * markers, and saves the position right away so the updated ad configuration is stored.
     */
    @Override
    public void onMidrollsUpdated(ArrayList<Midroll> midrolls) {
        if (exoPlayerFragment == null || exoPlayerFragment.getArguments() == null) {
            return;
        }

        exoPlayerFragment.getArguments().putParcelableArrayList("ARGUMENTS_MIDROLLS", midrolls);
        exoPlayerFragment.updateMidrollMarkers();
        VideoPositionStore.saveProgramPosition(getApplicationContext(), exoPlayerFragment.getProgram(), freewheel,
                                               exoPlayerFragment.getCurrentPosition(), isAdPlaying());
    }

    /**
     * Sets playbackFinished, hides controls and shows the ad player. With an ad player the
     * postroll plays unless the next-video overlay is attached; without one the activity finishes
     * at once, with no suggestions.
     */
    @Override
    public void onPlaybackCompleted() {
        Logger.debug(TAG, "onVideoEnded");

        playbackFinished = true;

        setPlayerViewVisibility(View.INVISIBLE);
        applyAdPlayerState(View.VISIBLE);

        if (adPlayerFragment != null) {

            if (nextVideoFragment != null && nextVideoFragment.isAdded()) {
                Logger.debug(TAG, "onVideoEnded: skip playing PostRoll since NextVideo overlay is showing");

            } else {
                Logger.debug(TAG, "onVideoEnded: play PostRoll");
                exoPlayerFragment.sendStreamEvent("ad_start");
                adPlayerFragment.playPostRoll();
            }

        } else {
            finish();
        }
    }

    /**
     * videoDidEnd is set first, so every callback below shows suggestions in their post-content
     * form with the players hidden.
     */
    private void showEndSuggestions(boolean hasPostroll) {
        Logger.debug(TAG, "onEnded() called with: hasPostroll = [" + hasPostroll + "]");

        videoDidEnd = true;

        suggestionsController.notifyEnded(hasPostroll, new AutoplayController.EndedCallback() {
            // With nothing to offer, the activity finishes unless suggestions are already visible.
            // In that case the overlays are turned off and the players hidden, leaving only the
            // suggestions.
            @Override public void onNoNext() {
                Logger.debug(TAG, "noSuggestions");
                if (!relatedShown) {
                    finish();
                } else {
                    exoPlayerFragment.enableClickableOverlay(false);
                    adPlayerFragment.setOverlayMode(false);
                    hideAllPlayers();
                }
            }
            @Override public void onRelatedSuggestions(SuggestionsBlock block) {
                Logger.debug(TAG, "shouldShowRelatedFormats");
                showSuggestions(block, videoDidEnd);
            }
            @Override public void onNextVideo(PushNext nextVideo) {
                Logger.debug(TAG, "shouldStartNextVideo: ");
                onPlayNext(nextVideo, false);
            }
            @Override public void onNextCountdown(int countDownSeconds, PushNext countdownNext) {
                Logger.debug(TAG, "shouldStartCountdownForAutoplay: ");
                startNextVideoCountdown(countDownSeconds, countdownNext);
            }
        });
    }

    /**
     * GONE, not INVISIBLE, so the hidden players also give up their layout space.
     */
    private void hideAllPlayers() {
        mPlayerContainer.setVisibility(View.GONE);
        mPlayerWrapper.setVisibility(View.GONE);
        mAdPlayerContainer.setVisibility(View.GONE);
    }

    /**
     * A playback error shows the generic unavailable message.
     */
    @Override
    public void onPlaybackError() {
        showSnackbar(getString(R.string.error_content_unavailable));
    }

    /**
     * Hides controls and the ad player while the countdown runs. When it finishes, the fragment
     * calls onCountdownFinished with the same program, link, ad and statistics values.
     */
    private void showLiveCountdown(long liveCountdownMs,
                                   ProgramObject program,
                                   String playLink,
                                   Freewheel freewheel,
                                   ClientStreamSessionResponse clientStreamStats) {
        liveCountdownFragment = LiveCountdownFragment.newInstance(liveCountdownMs, program, playLink, freewheel, clientStreamStats);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.livecountdown_placeholder, liveCountdownFragment, LiveCountdownFragment.class.getSimpleName()).commit();

        setPlayerViewVisibility(View.INVISIBLE);
        applyAdPlayerState(View.INVISIBLE);
        applyLiveCountdownState(View.VISIBLE);
    }

    /**
     * Returns true while the ad player's view is visible or it still reports remaining time. It
     * says nothing about the content reaching its end, and returns false when there is no ad
     * player or view.
     */
    @Override public boolean isAdPlaying() {
        return adPlayerFragment != null && adPlayerFragment.getView() != null &&
                (adPlayerFragment.getView().getVisibility() == View.VISIBLE
                        || adPlayerFragment.getRemainingTime() != 0);
    }

    /**
     * Returns true only when a midroll lies at the requested position; with no ad player it is
     * always false.
     */
    @Override public boolean hasMidrollAt(long requestedPositionMs) {
        return adPlayerFragment != null && adPlayerFragment.getMidrollAt(requestedPositionMs) != null;
    }

    /**
     * The midroll lookup is skipped with no ad player, while an ad is active, or when
     * contentPosition equals duration. A midroll found here pauses the content, shows the ad and
     * returns, so the suggestion check waits for the next tick.
     */
    @Override
    public void onProgress(long position, long contentPosition, long duration) {
        if (!((adPlayerFragment == null) || isAdPlaying() || (contentPosition == duration))) {
            Midroll midroll = adPlayerFragment.getMidrollAt(contentPosition);

            if (midroll != null) {
                exoPlayerFragment.pause(true);

                setPlayerViewVisibility(View.INVISIBLE);
                applyAdPlayerState(View.VISIBLE);
                adPlayerFragment.playMidroll(midroll);

                exoPlayerFragment.sendStreamEvent("ad_start");

                return;
            }
        }

        // Whole seconds left, truncated: duration 1,800,000 and position 1,770,500 give 29,500 ms,
        // so 29.
        int seconds = (int) ((duration - position) / 1000);
        boolean hasPostroll = adPlayerFragment != null && adPlayerFragment.hasPostRoll();
        suggestionsController.checkCountdown(seconds, hasPostroll, new AutoplayController.MidrollCallback() {
            @Override public void onNextCountdown(int countDownSeconds, PushNext countdownNext) {
                showNextVideoOverlay(countDownSeconds, countdownNext);
            }
            @Override public void onRelatedSuggestions(SuggestionsBlock block) {
                showSuggestions(block, videoDidEnd);
            }
            // Nothing to suggest at this point: the sheet is collapsed and hidden, and any
            // next-video overlay is removed.
            @Override public void onNoNext() {
                BottomSheetBehavior.from(mBottomSheetView).setState(BottomSheetBehavior.STATE_COLLAPSED);

                mBottomSheetView.setVisibility(View.GONE);
                removeNextVideoOverlay();
            }
        });
    }

    /**
     * The back button stops taking focus, so D-pad focus returns to the player. The layout restore
     * needs the content player and is skipped without it.
     */
    private void showPlayerControls() {
        mBackToPlayerButton.setFocusable(false);

        relatedShown = false;
        if (exoPlayerFragment != null) {
            playerStateController.restorePlayerLayout(exoPlayerFragment, adPlayerFragment, mPlayerContainer, mAdPlayerContainer, mRelatedContainer, findViewById(R.id.root), isAdPlaying());
        }
    }

    /**
     * Acts only on phones with suggestions shown. The sheet is shown when the controls hide or
     * after the content ended. The dim background fades only when the sheet is expanded.
     */
    @Override public void onVisibilityChange(int visibility) {
        if (!DeviceUtils.isPhone(getApplicationContext()) || !relatedShown) {
            return;
        }
        Logger.debugFormat(TAG, "onVisibilityChange: %s", visibility);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(mBottomSheetView);
        int state = behavior.getState();

        boolean show = visibility != View.VISIBLE || videoDidEnd;
        float bottomSheetTargetAlpha = 1f;
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            mRelatedShowsBackground.animate().alpha(show ? 1f : 0f)
                    .setListener(createAlphaListener(mRelatedShowsBackground));
        }

        if (show) {
            if (state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetTargetAlpha = 2.1311658E09F;
            }
        } else {
            // Controls are visible and the content is still running, so the sheet fades out and
            // leaves the controls unobstructed.
            bottomSheetTargetAlpha = 0f;
        }

        mBottomSheetView.animate()
                .alpha(bottomSheetTargetAlpha).setListener(createAlphaListener(mBottomSheetView));
    }

    /**
     * At start, a view still at alpha 0 is made VISIBLE so a fade-in can be seen. At end, a view
     * that reached 0 becomes GONE so the faded view stops receiving touches.
     */
    private Animator.AnimatorListener createAlphaListener(final View view) {
        return new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                if (view.getAlpha() == 0f) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            @Override public void onAnimationEnd(Animator animation) {
                if (view.getAlpha() == 0f) {
                    view.setVisibility(View.GONE);
                }
            }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        };
    }

    /**
     * The back button becomes focusable so a TV user can leave the suggestions. Phones get the
     * bottom sheet, other devices the related formats fragment.
     */
    private void showSuggestions(SuggestionsBlock suggestionBlock, boolean showRelated) {
        mBackToPlayerButton.setFocusable(true);
        if (DeviceUtils.isPhone(getApplicationContext())) {
            showPhoneRecommendations(suggestionBlock, showRelated);
        } else {
            showRelatedFormats(suggestionBlock, showRelated);
        }
    }

    /**
     * The adapter, divider and sheet callback are built only on the first call; later calls just
     * swap the title and items.
     */
    private void showPhoneRecommendations(SuggestionsBlock sugggestionList, boolean showRelated) {
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(mBottomSheetView);
        Logger.debugFormat(TAG, "showRecommendedSeriesPhone. video did end: %s", showRelated);

        if (formatContentAdapter == null) {
            formatContentAdapter = new FormatContentAdapter(this, new ContentAdapter.ContentListener.DefaultContentListener() {
                @Override
                public void onSeriesClicked(ProgramObject program, String lowResImageUrl, String gaTrackingName) {
                    // Marks the content as finished before leaving, so onPause does not save the
                    // position. The activity finishes whether or not a series id was present.
                    playbackFinished = true;
                    if (program.getLinks() != null && program.getLinks().getSeries() != null) {
                        SeriesActivity.Companion.launch(ExoPlayerActivity.this, program.getLinks().getSeries().getHref(), null);
                    } else {
                        showSnackbar(getString(R.string.error_content_unavailable));
                    }

                    finish();
                }
            }, -1, false, true, false);
            mRelatedShowList.setAdapter(formatContentAdapter);

            DividerItemDecoration decoration = new DividerItemDecoration(mRelatedShowList.getContext(), DividerItemDecoration.HORIZONTAL);
            decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.player_related_videos_divider));
            mRelatedShowList.addItemDecoration(decoration);

            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override public void onStateChanged(View bottomSheet, int newState) {
                    // The list takes input only while the sheet is fully expanded.
                    mRelatedShowList.setEnabled(newState == BottomSheetBehavior.STATE_EXPANDED);

                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        // The arrow turns to 0° when expanded and 180° when collapsed;
                        // intermediate states keep the last angle.
                        mRelatedShowsArrow.animate().rotation(0);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        mRelatedShowsArrow.animate().rotation(180);
                    }
                }

                @Override public void onSlide(View bottomSheet, float slideOffset) {
                    Logger.debugFormat(TAG, "bottomsheet onSlide: %s", slideOffset);
                    // slideOffset runs from 0 collapsed to 1 expanded. At 0.25 the dim background
                    // shows at 0.25 and the arrow, title and list backgrounds at 0.75.
                    mRelatedShowsBackground.setVisibility(slideOffset > 0 ? View.VISIBLE : View.GONE);
                    mRelatedShowsBackground.setAlpha(slideOffset);
                    mRelatedShowsArrowBackground.setAlpha(1 - slideOffset);

                    mRelatedShowTitleBackground.setAlpha(1 - slideOffset);
                    mRelatedShowListBackground.setAlpha(1 - slideOffset);

                    mBottomSheetView.setAlpha(slideOffset < 2.1311658E09F ? 2.1311658E09F : slideOffset);
                }
            });
        }

        relatedShown = true;
        mBottomSheetView.setVisibility(View.VISIBLE);

        mRelatedShowTitle.setText(sugggestionList.getTitle());
        formatContentAdapter.setItems(sugggestionList.getItems(), sugggestionList.getTitle());
        behavior.setHideable(false);

        // Post-content display expands the sheet and removes the players behind it.
        if (showRelated) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            hideAllPlayers();
        }
    }

    /**
     * Returns without change when there is no content player or no items. The fragment is built
     * once and reused. The slide-in and minimize only run when not already shown, but hidePlayer
     * is applied either way.
     */
    private void showRelatedFormats(SuggestionsBlock suggestionList, boolean hidePlayer) {
        if (exoPlayerFragment == null || suggestionList == null
                || suggestionList.getItems() == null || suggestionList.getItems().isEmpty()) {
            return;
        }

        if (!relatedShown) {
            if (relatedFormatsFragment == null) {
                relatedFormatsFragment = RelatedFormatsFragment.newInstance(suggestionList, exoPlayerFragment.getProgram().getLogoUrl());
            }

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up,
                                              R.anim.slide_out_down,
                                              R.anim.slide_in_up,
                                              R.anim.slide_out_down)
                    .replace(R.id.theme_promo_placeholder, relatedFormatsFragment, RelatedFormatsFragment.class.getSimpleName()).commit();

            relatedShown = true;

            playerStateController.minimizePlayer(exoPlayerFragment, adPlayerFragment, mPlayerContainer, mAdPlayerContainer, mRelatedContainer, videoDidEnd, isAdPlaying(), false);
        }
        if (hidePlayer) {
            hideAllPlayers();
        }
    }

    /**
     * The content fragment's play button: a pause ad still on screen is closed.
     */
    @Override public void onPlayClicked(ProgramObject program) {
        Logger.debug(TAG, "onPlayClicked");
        onCloseRequested();
    }

    /**
     * Pause ads are not requested on television devices or when no ad configuration is present.
     */
    @Override public void onProgramPaused(ProgramObject currentProgram) {
        Logger.debug(TAG, "onPauseClicked");
        if (freewheel == null || DeviceUtils.isTelevision(getApplicationContext())) {
            return;
        }

        loadPauseAds(freewheel, currentProgram);
    }

    /**
     * The response may arrive late, so it is dropped if the activity is finishing, the player was
     * released, or playback resumed meanwhile. An empty image URL shows nothing, and errors leave
     * the player paused without an ad.
     */
    private void loadPauseAds(Freewheel freewheel, ProgramObject currentProgram) {
        Logger.debug(TAG, "loadAndShowPauseAds");
        if (pauseAdLoader == null) {
            pauseAdLoader = new HtmlAdFetcher(apiService);
        }

        pauseAdLoader.fetchHtml(currentProgram, freewheel, new HtmlAdFetcher.HtmlCallback() {
            @Override
            public void onSuccess(String imageUrl, String clickUrl) {
                Logger.debug(TAG, "onFinishedLoading: imageUrl: " + imageUrl + " clickUrl: " + clickUrl);

                if (isFinishing() || exoPlayerFragment.isReleased()) {
                    return;
                } else if (exoPlayerFragment.isPlaying()) {
                    return;
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    showPauseAd(imageUrl, clickUrl);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Do nothing
            }
        });
    }

    /**
     * Controls come back and ad and countdown views hide in every case. A pause ad, related
     * formats or next-video overlay still attached keeps the content paused instead of playing.
     */
    private void continuePlayingVideo(boolean resumeAfterAds) {
        setPlayerViewVisibility(View.VISIBLE);
        applyAdPlayerState(View.INVISIBLE);
        applyLiveCountdownState(View.INVISIBLE);
        mProgressBar.setVisibility(View.GONE);

        if ((pauseAdFragment != null) && pauseAdFragment.isAdded()) {
            Logger.debug(TAG, "continuePlayingVideo: PauseAd is visible, so make sure video is paused");
            exoPlayerFragment.pause(false);

        } else if (relatedFormatsFragment != null && relatedFormatsFragment.isAdded()) {
            Logger.debug(TAG, "continuePlayingVideo: RelatedFormats are visible, so make sure video is paused");
            exoPlayerFragment.pause(false);

        } else if ((nextVideoFragment != null) && nextVideoFragment.isAdded()) {
            Logger.debug(TAG, "continuePlayingVideo: NextVideo overlay is visible, so make sure video is paused");
            exoPlayerFragment.pause(false);

        } else {
            Logger.debug(TAG, "continuePlayingVideo: Play, resumeAfterAds: " + resumeAfterAds);
            exoPlayerFragment.play(resumeAfterAds);
        }
    }

    /**
     * Any state other than VISIBLE also hides the clickable overlay, so hidden controls cannot be
     * tapped through.
     */
    private void setPlayerViewVisibility(int optionsMenuVisibility) {
        if (exoPlayerFragment == null) {
            return;
        }

        exoPlayerFragment.setViewVisibility(optionsMenuVisibility);
        if (optionsMenuVisibility != View.VISIBLE) {
            exoPlayerFragment.enableClickableOverlay(false);

        }
    }

    /**
     * Overlay mode is switched off whenever the ad player is hidden.
     */
    private void applyAdPlayerState(int adPlayerState) {
        if (adPlayerFragment == null) {
            return;
        }

        adPlayerFragment.setVisibility(adPlayerState);
        if (adPlayerState != View.VISIBLE) {
            adPlayerFragment.setOverlayMode(false);
        }
    }

    private void applyLiveCountdownState(int liveCountdownState) {
        if (liveCountdownFragment == null) {
            return;
        }

        liveCountdownFragment.setViewVisibility(liveCountdownState);
    }

    /**
     * Titles come from currentProgram as loaded by the view model. The fragment is added to the
     * back stack, so back or onCloseRequested pops it; continuePlayingVideo and setFullscreen
     * check whether it is added.
     */
    public void showPauseAd(String imageUrl, String clickUrl) {
        pauseAdFragment = new PauseAdFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARGUMENTS_AD_IMAGE_URL", imageUrl);
        arguments.putString("ARGUMENTS_AD_CLICK_URL", clickUrl);
        arguments.putString("ARGUMENTS_VIDEO_TITLE", currentProgram.getTitle());
        arguments.putString("ARGUMENTS_VIDEO_PLAYER_TITLE", currentProgram.getDisplayTitle());
        arguments.putString("ARGUMENTS_VIDEO_FORMAT_TITLE", currentProgram.getEpisodeTitle());
        arguments.putBoolean("ARGUMENTS_VIDEO_IS_SPORT_CLIP", currentProgram.isSportClip());
        pauseAdFragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pause_ad_placeholder, pauseAdFragment, PauseAdFragment.class.getSimpleName())
                .addToBackStack((String) null).commit();
    }

    /**
     * Pops the pause ad off the back stack.
     */
    @Override
    public void onCloseRequested() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Removes the pause ad first, then resumes through the controls' play path.
     */
    @Override
    public void onPlayPauseRequested() {
        getSupportFragmentManager().popBackStack();
        exoPlayerFragment.playFromControls();
    }

    /**
     * The first call creates the overlay, and a negative countdownTime sets the flag passed to
     * newInstance. Later calls only update the existing overlay. Season id defaults to -1 when the
     * extra is missing.
     */
    public void showNextVideoOverlay(int countdownTime, PushNext nextVideo) {
        if (nextVideoFragment == null) {
            long parentSeasonId = getIntent().getLongExtra("EXTRA_VIDEO_PARENT_SEASON_ID", -1);
            nextVideoFragment = NextEpisodeFragment.newInstance(nextVideo, exoPlayerFragment.getProgram().getThumbnailUrl(), countdownTime < 0, parentSeasonId);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up,
                                              R.anim.slide_out_down,
                                              R.anim.slide_in_up,
                                              R.anim.slide_out_down)
                    .replace(R.id.next_video_placeholder, nextVideoFragment, NextEpisodeFragment.class.getSimpleName())
                    .commit();
        } else {
            nextVideoFragment.updateCountdown(countdownTime, nextVideo);
        }
    }

    /**
     * Creates the overlay with the flag set to true if needed, then always starts the countdown,
     * including on an overlay already created by showNextVideoOverlay.
     */
    public void startNextVideoCountdown(int countdownTime, PushNext nextVideo) {
        if (nextVideoFragment == null) {
            long parentSeasonId = getIntent().getLongExtra("EXTRA_VIDEO_PARENT_SEASON_ID", -1);
            nextVideoFragment = NextEpisodeFragment
                    .newInstance(nextVideo, exoPlayerFragment.getProgram().getThumbnailUrl(), true, parentSeasonId);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up,
                                              R.anim.slide_out_down,
                                              R.anim.slide_in_up,
                                              R.anim.slide_out_down)
                    .replace(R.id.next_video_placeholder, nextVideoFragment, NextEpisodeFragment.class.getSimpleName())
                    .commit();
        }
        nextVideoFragment.startCountdown(countdownTime, nextVideo);
    }

    /**
     * The reference is cleared so the next show call builds a new fragment.
     */
    public void removeNextVideoOverlay() {
        if (nextVideoFragment != null && !nextVideoFragment.isDetached()) {
            getSupportFragmentManager().beginTransaction().remove(nextVideoFragment).commit();
            nextVideoFragment = null;
        }
    }

    /**
     * Marks the content finished so its position is not saved, then finishes and launches a fresh
     * activity for the next video as AUTOSTART. The parameter autoPlayed shadows the field of the
     * same name.
     */
    @Override
    public void onPlayNext(PushNext nextVideo, boolean autoPlayed) {
        Logger.debug(TAG, "openNextVideo:" + nextVideo);

        playbackFinished = true;
        exoPlayerFragment.setUnpublishedOnStop(true);
        finish();
        startActivity(createIntent(getApplicationContext(), nextVideo.getPlayLink(), nextVideo.getSeasonId(), PlaybackType.AUTOSTART, autoPlayed));
    }

    /**
     * If the content player is no longer visible there is nothing to return to, so the activity
     * finishes. Otherwise the offer is marked ended, so it is not shown again, and the overlay is
     * removed.
     */
    @Override
    public void onDismissed() {
        if (!exoPlayerFragment.isVisible()) {
            finish();

        } else {
            suggestionsController.setEnded();
            removeNextVideoOverlay();
        }
    }

    @Override
    public void showBackgroundImage(String imageUrl) {
        Logger.debug(TAG, "loadBackgroundImage: " + imageUrl);
        mBackgroundImageContainer.setVisibility(View.VISIBLE);
        ImageView imageView = mBackgroundImageContainer.findViewById(R.id.background_image);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Height is width scaled to 16:9: a 1080-pixel width gives 607.5, truncated to 607.
        int screenHeight = (int) (screenWidth * (9f / 16f));
        String processedUrl = ImageLoader.resizeUrl(imageUrl, screenWidth, screenHeight);
        ImageLoader.loadWithPlaceholder(processedUrl, imageView);
    }

    /**
     * Leaves for the selected series, or shows an error when it has no id; either way playback
     * counts as finished and the activity closes.
     */
    @Override
    public void onFormatSelected(SeriesSuggestions seriesSuggestions) {
        playbackFinished = true;
        if (seriesSuggestions.getSeriesId() != null) {
            SeriesActivity.Companion.launch(this, seriesSuggestions.getSeriesId(), null);
        } else {
            showSnackbar(getString(R.string.error_content_unavailable));
        }
        finish();
    }

    /**
     * All work happens inside the setApiEnvironment callback, which delivers the stream link.
     * Preview builds clear the ad configuration. The first call starts a countdown or the player;
     * later calls only update the client-stream session when one is given.
     */
    public void onStreamingRequestSuccess(ProgramObject program, String playLink,
                                          long timeToUnpublishedMs, Date broadcastTime, Freewheel freewheel,
                                          ClientStreamSessionResponse clientStreamStats) {
        Logger.debug(TAG, "streamingRequest onSuccess");

        ((BaseApplication) getApplicationContext()).fetchUniqueId(advertisingId -> {
            if (isFinishing()) {
                return;
            }

            suggestionsController.setProgram(program);
            ExoPlayerActivity.this.advertisingId = advertisingId;
            if (((BaseApplication) getApplicationContext()).isPreviewBuild()) {
                ExoPlayerActivity.this.freewheel = null;
            } else {
                ExoPlayerActivity.this.freewheel = freewheel;
            }

            if (exoPlayerFragment == null) {
                if (program.isLiveStream() && DateFormatter.isAfter(program.getBroadcastStart(), broadcastTime)) {
                    // broadcastTime is the server's clock, so this hands on its offset from the
                    // device's; the countdown runs from there to the program's broadcast start.
                    showLiveCountdown(broadcastTime.getTime() - System.currentTimeMillis(), program, playLink, ExoPlayerActivity.this.freewheel, clientStreamStats);
                } else {
                    prepareVideoPlayer(program, playLink, timeToUnpublishedMs, ExoPlayerActivity.this.freewheel, clientStreamStats);
                }
            } else if (clientStreamStats != null) {
                exoPlayerFragment.setClientStreamSession(clientStreamStats);
            }
        });
    }

    /**
     * Built on first use and shared by the content and ad player fragments through
     * onAttachFragment.
     */
    private PlayerEventListener getStatisticsTracker() {
        if (statisticsTracker == null) {
            statisticsTracker = new PlayerEventTracker(((BaseApplication) getApplicationContext()),
                    new TrackingConfig.ConfigListener() {});
        }
        return statisticsTracker;
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_exoplayer;
    }

    @Override protected String getTrackingName() {
        return "video player page";
    }

    @Override protected int getStatusBarColor() {
        return R.color.abbey_dark_tone;
    }

    /**
     * Status bar uses the color from getStatusBarColor instead of immersive styling.
     */
    @Override protected boolean useImmersiveStatus() {
        return false;
    }

    /**
     * Only onStatisticsLoaded starts playback setup. The other observers just fill the fields it
     * reads, so values that arrive after it are not used for that setup.
     */
    private void observeViewModel() {
        viewModel.getProgramObjectState().observe(this, this::onProgramLoaded);
        viewModel.getStreamUrlState().observe(this, this::onStreamUrlLoaded);
        viewModel.getFreewheelState().observe(this, this::onFreewheelLoaded);
        viewModel.getPushNextState().observe(this, this::onNextVideoLoaded);
        viewModel.getSuggestionsState().observe(this, this::onSuggestionsLoaded);

        viewModel.getStreamProgressState().observe(this, this::onStreamProgressLoaded);

        viewModel.getClientStreamState().observe(this, this::onStatisticsLoaded);
        viewModel.getBroadcastTimeState().observe(this, this::onDateLoaded);
        viewModel.getCountdownState().observe(this, this::onDurationLoaded);
    }

    /**
     * SUCCESS stores the program and ERROR shows a snackbar; LOADING and null are ignored.
     */
    private void onProgramLoaded(Resource<ProgramObject> resource) {
        if (resource != null && resource.getStatus() == Resource.ResourceStatus.SUCCESS) {
            currentProgram = resource.getData();
        } else if (resource != null && resource.getStatus() == Resource.ResourceStatus.ERROR) {
            showResourceError(resource);
        }
    }

    private void onStreamUrlLoaded(Resource<String> resource) {
        if (resource != null && resource.getStatus() == Resource.ResourceStatus.SUCCESS) {
            playLink = resource.getData();
        } else if (resource != null && resource.getStatus() == Resource.ResourceStatus.ERROR) {
            showResourceError(resource);
        }
    }

    private void onFreewheelLoaded(Resource<Freewheel> resource) {
        if (resource != null && resource.getStatus() == Resource.ResourceStatus.SUCCESS) {
            freewheel = resource.getData();
        } else if (resource != null && resource.getStatus() == Resource.ResourceStatus.ERROR) {
            showResourceError(resource);
        }
    }

    /**
     * Only a non-null next video whose isEnabled is true reaches the controller; errors are
     * ignored silently.
     */
    private void onNextVideoLoaded(Resource<PushNext> resource) {
        if (resource != null && resource.getStatus() == Resource.ResourceStatus.SUCCESS && resource.getData() != null) {
            if(resource.getData().isEnabled()) {
                suggestionsController.setNextVideo(resource.getData());
            }
        }
    }

    /**
     * Suggestions need SUCCESS and non-null data; other states leave the controller's block
     * unchanged.
     */
    private void onSuggestionsLoaded(Resource<SuggestionsBlock> resource) {
        if (resource != null && resource.getData() != null && resource.getStatus() == Resource.ResourceStatus.SUCCESS) {
            suggestionsController.setRelatedFormats(resource.getData());
        }
    }

    /**
     * Positions near the start are ignored. Otherwise midroll start times, in seconds, are saved
     * as already seen up to the position. Midrolls at 300, 900 and 1500 are stored reversed as
     * 1500, 900, 300; with no ad configuration the list is empty.
     */
    private void onStreamProgressLoaded(Resource<StreamProgress> resource) {
        if (resource != null && resource.getData() != null && resource.getData().getPosition() != null) {
            if (ProgramTimes.isNearEnd(currentProgram, resource.getData().getPosition())) {
                return;
            }
            List<Long> secondStartPositions = new ArrayList<>();
            if (freewheel != null) {
                for (Midroll roll : freewheel.getMidrollList()) {
                    secondStartPositions.add((long) roll.getTimeSeconds());
                }
            }
            Collections.reverse(secondStartPositions);
            VideoPositionStore.saveSeenMidrolls(getApplicationContext(),
                    resource.getData().getPosition(),
                    currentProgram.getGuid(),
                    secondStartPositions);
        }
    }

    /**
     * Any non-LOADING result, SUCCESS or ERROR, triggers setup, so playback proceeds even when the
     * statistics request fails.
     */
    private void onStatisticsLoaded(Resource<ClientStreamSessionResponse> resource) {
        if (resource != null && resource.getStatus() != Resource.ResourceStatus.LOADING) {
            clientStreamStats = resource.getData();
            onStreamingRequestSuccess(currentProgram, playLink, timeToUnpublishedMs, startDate, freewheel, clientStreamStats);
        }
    }

    /**
     * Null data keeps the earlier start date.
     */
    private void onDateLoaded(Resource<Date> resource) {
        if (resource != null && resource.getData() != null) {
            startDate = resource.getData();
        }
    }

    /**
     * Null data keeps the one-day default or the last value received.
     */
    private void onDurationLoaded(Resource<Long> resource) {
        if (resource != null && resource.getData() != null) {
            timeToUnpublishedMs = resource.getData();
        }
    }

    /**
     * A missing error code counts as 0. 403 shows the geo-blocked message, 500 the no-network
     * message, and any other code, such as 404, the generic unavailable message.
     */
    private void showResourceError(Resource<?> resource) {
        int code = resource.getCode() != null ? resource.getCode() : 0;
        switch (code) {
            case 403:
                showSnackbar(getString(R.string.error_content_geo_blocked));
                break;
            case 500:
                showSnackbar(getString(R.string.error_message_no_network));
                break;
            default:
                showSnackbar(getString(R.string.error_content_unavailable));
                break;

        }
    }
}
