/*
 * Shows a program's 16:9 artwork with a play button and opens the player when the view is tapped.
 * newInstance packs the program and an optional low-res image URL into the arguments. setupView
 * reads them, loads the low-res image first, and schedules the screen-width high-res image once
 * the low-res one has loaded or failed. The delayed load is a Runnable kept in pendingLoad and
 * cancelled in onPause. Both load steps check isAdded, so a late callback does nothing once the
 * fragment is gone.
 */
package com.quanero.android.common.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.animation.ContinueWatchingAnimation;
import com.quanero.android.common.animation.ProgressBarAnimation;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.common.ui.ImageLoader.ImageLoadCallback;
import com.quanero.android.common.ui.PlayerNavigator;
import com.quanero.android.common.ui.ProgramUtilsKtKt;

import se.quanero.android.R;

import static com.quanero.android.common.ui.ImageLoader.loadWithCallback;
import static com.quanero.android.common.ui.ImageLoader.loadWithPlaceholder;
import static com.quanero.android.common.ui.ImageLoader.loadWithResId;

public class VideoImageFragment extends BaseFragment {
    public static final String TAG = VideoImageFragment.class.getSimpleName();
    @BindView(R.id.video_image_high_res)
    protected ImageView mHighresImageView;
    @BindView(R.id.video_image_low_res)
    protected ImageView mLowResImageView;
    @BindView(R.id.video_progress)
    protected ProgressBar mEpisodeProgress;
    @BindView(R.id.root)
    protected ViewGroup mRoot;
    private int imageWidth;
    private int imageHeight;
    /**
     * Created with the fragment's thread looper; it runs only the delayed high-res load.
     */
    private Handler handler = new Handler();
    private Runnable pendingLoad;
    /**
     * Stays false until the first showPlayButton call, which runs the full play button animation;
     * later calls only animate the progress bar.
     */
    private boolean animationStarted = false;
    private ProgramObject program;
    private ImageFragmentHost listener;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        program = arguments.getParcelable("ARGUMENTS_VIDEO");
        String lowResImageUrl = arguments.getString("ARGUMENTS_LOWRES_IMAGE_URL");

        imageWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps a 16:9 ratio to the screen width and truncates: a 1080 px wide screen gives 1080 *
        // 9 / 16 = 607.5, stored as 607.
        imageHeight = (int) (imageWidth * 9.f / 16.f);

        // Without a primary image, no load is started at all.
        if (program.getImages() != null && program.getImages().getPrimary() != null) {
            loadLowResImage(lowResImageUrl, program.getImages().getPrimary().getUrl());
        }

        view.setOnClickListener(this::onPlayClicked);
        showPlayButton(program);
    }

    private void onPlayClicked(View view) {
        trackAndOpenPlayer(program);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageFragmentHost) {
            // Any host that does not implement ImageFragmentHost fails at attach time with an
            // IllegalArgumentException naming the required interface.
            listener = (ImageFragmentHost) context;
        } else {
            throw new IllegalArgumentException("" +
                    "activity must implement: " + VideoImageFragment.class.getSimpleName() + "." +
                    ImageFragmentHost.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public static VideoImageFragment newInstance(ProgramObject programObject, String url) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("ARGUMENTS_VIDEO", programObject);
        arguments.putString("ARGUMENTS_LOWRES_IMAGE_URL", url);

        VideoImageFragment fragment = new VideoImageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void loadLowResImage(String lowResUrl, final String highResUrl) {
        android.support.v4.app.ActivityCompat.startPostponedEnterTransition(getActivity());
        if (lowResUrl != null) {
            // Both outcomes lead to the high-res load, so a failed low-res image never blocks the
            // final one.
            loadWithCallback(lowResUrl, mLowResImageView, R.drawable.placeholder_16_9_dark,
                    new ImageLoadCallback() {
                        @Override
                        public void onLoaded() {
                            scheduleImageLoad(highResUrl);
                        }

                        @Override
                        public void onFailed() {
                            scheduleImageLoad(highResUrl);
                        }
                    });

        } else {
            // With no low-res URL, the high-res load is scheduled at once, still with the delay.
            scheduleImageLoad(highResUrl);
        }
    }

    public void showPlayButton(ProgramObject program) {
        mEpisodeProgress.setVisibility(View.GONE);
        if (animationStarted) {
            // Replays the progress bar from 0 up to its current progress value.
            mEpisodeProgress.startAnimation(new ProgressBarAnimation(mEpisodeProgress,
                    0, mEpisodeProgress.getProgress()));
        } else {
            animationStarted = true;
            ContinueWatchingAnimation continueWatchingAnimation = new ContinueWatchingAnimation(null,
                    mRoot.findViewById(R.id.video_image_play_image), mEpisodeProgress,
                    new View[]{mEpisodeProgress}, 0);
            continueWatchingAnimation.setButtonSize(getResources().getDimension(R.dimen.episode_play_btn_target_size));
            mRoot.startAnimation(continueWatchingAnimation);
        }
    }

    private void scheduleImageLoad(final String highResUrl) {
        // Image loader callbacks can arrive after the fragment is removed; scheduling is then
        // skipped.
        if (!isAdded()) return;

        // Waits 600 ms on Lollipop and later, and not at all before.
        long delay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 600L : 0L;

        // Only the latest runnable is kept, and that is the one onPause can cancel.
        pendingLoad = () -> loadHighResImage(highResUrl);
        handler.postDelayed(pendingLoad, delay);
    }

    private void loadHighResImage(String highResUrl) {
        if (!isAdded()) return;

        // Resized to the width and height computed in setupView.
        String url = ImageLoader.resizeUrl(highResUrl, imageWidth, imageHeight);
        // An empty low-res view means no low-res image is showing, so the high-res load gets the
        // dark placeholder resource.
        if (mLowResImageView.getDrawable() == null) {
            loadWithResId(url, mHighresImageView, R.drawable.placeholder_16_9_dark);
        } else {
            loadWithPlaceholder(url, mHighresImageView);
        }
    }

    public ImageView getHighresImageView() {
        return mHighresImageView;
    }

    private void trackAndOpenPlayer(ProgramObject program) {
        gaTracker.trackClick(program.getGuid(),
                "episode page", "episodePageThumbnail");
        // The guid is parsed with Long.valueOf, so a non-numeric guid throws
        // NumberFormatException. Login is required only when the flags contain login_required. A
        // missing parental rating becomes 0.
        PlayerNavigator.openVideo(getActivity(), Long.valueOf(program.getGuid()), -1,
                program.getLinks() != null && program.getLinks().getProgramLink() != null ? program.getLinks().getProgramLink().getHref() : null,
                ((BaseActivity) getActivity()).isCastSessionActive(),
                program.getFlags() != null && program.getFlags().contains("login_required"),
                ProgramUtilsKtKt.getLoginRequiredMessage(program), ProgramUtilsKtKt.getLoginRequiredImageUrl(program),
                utils.isLoggedIn(),
                PlaybackType.DEFAULT, program.getParentalRating() != null
                        ? Integer.valueOf(program.getParentalRating()) : 0, gaTracker);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingLoad != null) {
            // Drops the delayed high-res load if it has not run yet.
            handler.removeCallbacks(pendingLoad);
            pendingLoad = null;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_video_image;
    }

    /**
     * Marker interface with no methods; onAttach only checks that the host implements it.
     */
    public interface ImageFragmentHost {
    }

}
