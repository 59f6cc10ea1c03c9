/*
 * Offers the next episode with play and close buttons and an optional autoplay countdown.
 * newInstance stores the image and background URLs, title, completion flag and PushNext. setupView
 * wires the buttons, may ask the listener to show a background, and logs an impression. The caller
 * starts the timer through startCountdown. Each tick writes the seconds left onto the play button
 * and, at one second, autoplays through the listener. Closing cancels the timer and reports the
 * dismissal.
 */
package com.quanero.android.videoplayer;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.button.MaterialButton;
import android.text.TextUtils;
import android.view.View;

import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.data.rest.dto.PushNext;
import com.quanero.android.common.ui.DeviceUtils;

import se.quanero.android.R;

public class NextEpisodeFragment extends BaseFragment {

    private static final String TAG = "a";

    private NextEpisodeListener listener;

    private View playButton;
    private View closeButton;
    private CountDownTimer countdownTimer;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public static NextEpisodeFragment newInstance(
            PushNext video,
            String backgroundUrl,
            boolean isVideoCompleted,
            long parentSeasonId) {
        Bundle args = new Bundle();
        // A missing image is stored as an empty string rather than null.
        args.putString("ARGUMENTS_IMAGE_URL",
                video.getImage() != null ? video.getImage().getUrl() : "");
        args.putString("ARGUMENTS_BACKGROUND_IMAGE_URL", backgroundUrl);
        args.putString("ARGUMENTS_VIDEO_TITLE", video.getTitle());
        args.putBoolean("ARGUMENTS_IS_VIDEO_COMPLETED", isVideoCompleted);
        args.putParcelable("ARGUMENTSNEXT_VIDEO", video);

        NextEpisodeFragment fragment = new NextEpisodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface NextEpisodeListener {
        void onPlayNext(PushNext video, boolean isAutoPlay);
        void showBackgroundImage(String imageUrl);
        void onDismissed();
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        playButton = view.findViewById(R.id.next_video_play_button);
        closeButton = view.findViewById(R.id.next_video_close);

        // The flag defaults to false when absent.
        boolean isVideoCompleted = getArguments().getBoolean("ARGUMENTS_IS_VIDEO_COMPLETED", false);
        String backgroundImageUrl = getArguments().getString("ARGUMENTS_BACKGROUND_IMAGE_URL");
        PushNext nextVideo = getArguments().getParcelable("ARGUMENTSNEXT_VIDEO");

        // Gives the play button initial focus for key navigation.
        playButton.requestFocus();

        // nextVideo is dereferenced, so the arguments must contain it.
        String videoID = nextVideo.getId();

        playButton.setOnClickListener(v -> onPlayClicked(nextVideo, isVideoCompleted, videoID, v));
        closeButton.setOnClickListener(v -> onCloseClicked(videoID, v));

        // After a completed video with a background, close is hidden (INVISIBLE keeps its layout
        // space) and the listener shows the image. The next updateCountdown tick above one second
        // makes close visible again.
        if (isVideoCompleted && !TextUtils.isEmpty(backgroundImageUrl)) {
            closeButton.setVisibility(View.INVISIBLE);

            listener.showBackgroundImage(backgroundImageUrl);
        }

        gaTracker.trackVideoPlayerNotification(videoID, "video", "player autostart", "next episode");

        if(DeviceUtils.isTelevision(requireContext())) {
            // On TV, the close button's stroke width follows its focus state.
            closeButton.setOnFocusChangeListener((v, hasFocus) -> updateCloseButtonStroke(v, hasFocus));
        }
    }

    /**
     * A manual play passes isAutoPlay false; the analytics label depends on whether the current
     * video had completed.
     */
    private void onPlayClicked(PushNext video,
                               boolean isVideoCompleted,
                               String videoID,
                               View v) {
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        listener.onPlayNext(video, false);
        if (isVideoCompleted) {
            gaTracker.trackVideoClick(videoID, "video player", "nextEpisodeThumbnailAfterVideo");
        } else {
            gaTracker.trackVideoClick(videoID, "video player", "nextEpisodeThumbnail");
        }
    }

    /**
     * Cancels the timer first so that no later tick can autoplay after a dismissal.
     */
    private void onCloseClicked(String videoID, View v) {
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        listener.onDismissed();
        gaTracker.trackVideoClick(videoID, "video player", "closeNextEpisodeThumbnail");
    }

    private void updateCloseButtonStroke(View v, boolean hasFocus) {
        ((MaterialButton)closeButton).setStrokeWidthResource(hasFocus
                ? R.dimen.tv_video_player_push_next_stroke_focused
                : R.dimen.tv_video_player_push_next_stroke_unfocused);
    }

    /**
     * Rewrites the play label with the seconds left. At one second or less, with a listener set,
     * it starts the next video as autoplay, logs the trigger and returns without showing close. It
     * is skipped once the view is gone.
     */
    public void updateCountdown(int seconds, PushNext nextVideo) {
        if (getView() == null) {
            return;
        }

        String title = getString(R.string.tv_videoplayer_next_episode_title, String.valueOf(seconds));

        ((MaterialButton)playButton).setText(title);

        // Seconds are truncated, so 1999 ms left already gives 1 and starts playback before the
        // timer's own onFinish.
        if (seconds <= 1 && listener != null) {
            listener.onPlayNext(nextVideo, true);
            gaTracker.trackVideoInteraction(nextVideo.getId(), "autoplay");
            return;
        }
        closeButton.setVisibility(View.VISIBLE);
    }

    public void setListener(NextEpisodeListener listener) {
        this.listener = listener;
    }

    public void startCountdown(int countDownTimerSeconds, PushNext nextVideo) {
        // The total is seconds times 1000, computed as an int, with one tick per second.
        countdownTimer = new CountDownTimer(countDownTimerSeconds * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 8999 ms becomes 8.
                int countdownSeconds = (int) (millisUntilFinished / 1000L);
                updateCountdown(countdownSeconds, nextVideo);
            }

            @Override
            public void onFinish() {
                // the next episode is started from #updateCountdown
            }
        };
        countdownTimer.start();
    }

    public View getPlayButton() {
        return playButton;
    }

    public View getCloseButton() {
        return closeButton;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.videoplayer_next_episode;
    }
}
