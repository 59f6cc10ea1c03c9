/*
 * Runs a 1200 ms animation that fades in an overlay, grows a play button from zero to a target
 * size, fades in extra views and fills a progress bar up to a given value. On each frame,
 * applyTransformation turns the interpolated fraction into elapsed milliseconds. For every
 * non-null view it then maps a fixed window of that time onto a 0 to 1 fraction through
 * calculateProgress. A view whose window has not begun is left untouched, so it keeps the state it
 * had before the animation.
 */
package com.quanero.android.common.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.quanero.android.common.ui.Logger;

import se.quanero.android.R;

/**
 * Animation handling the showing of the continue watching overlay
 */


public class ContinueWatchingAnimation extends Animation {

    private static final String TAG = ContinueWatchingAnimation.class.getSimpleName();
    private static final long DURATION = 1200;
    private final View overlayView;
    private final View playButton;
    private final ProgressBar videoProgressBar;
    private final View[] fadeViews;

    private final int maxProgress;
    private float buttonSize;
    private final ViewGroup.LayoutParams playButtonLayoutParams;


    //Animation is timed like following
    //All times are based on the total lenght of the animation.
    //--------------------------------------------------------------------------
    // 0 ms    -> Start
    // 0ms     -> 200ms : the overlay fades in
    // 150ms  -> 567 ms : The playbutton appears
    // 333ms   -> 467ms : the fade views fade in
    // 550ms  -> 933ms : The video progress bar animates
    // 1200ms : total time of the animation

    public ContinueWatchingAnimation(View overlayView, View playButton, ProgressBar videoProgressBar, View[] fadeViews, final int maxProgress) {
        this.overlayView = overlayView;
        this.playButton = playButton;
        this.videoProgressBar = videoProgressBar;
        this.fadeViews = fadeViews;
        this.maxProgress = maxProgress;
        // The button's existing params object is kept and resized in place on every frame, so
        // playButton must not be null here, even though applyTransformation checks it.
        this.playButtonLayoutParams = playButton.getLayoutParams();
        // The target size defaults to this dimension resource; setButtonSize can replace it, and
        // because the size is read on every frame, the change applies to the frames that follow
        // the call.
        this.buttonSize = playButton.getContext().getResources().getDimension(R.dimen.format_continue_watching_btn_size);
        // currentTime is computed from DURATION, not from the animation's actual duration, so a
        // later setDuration call stretches every phase proportionally instead of cutting any of
        // them off.
        this.setDuration(DURATION);
    }

    public void setButtonSize(float size) {
        this.buttonSize = size;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float currentTime = DURATION * interpolatedTime;
        //The time here controlls the order the different elements of the animation
        if (overlayView != null && currentTime >= 0) {
            float overLayProgress = calculateProgress(currentTime, 0, 200);
            //fade in the overlay
            Logger.debugFormat(TAG, "applyTransformation: overLayProgress = %s", overLayProgress);
            overlayView.setAlpha(overLayProgress);
            overlayView.requestLayout();
        }
        if (playButton != null && currentTime >= 150) {//grow the play button to its full size
            float playbuttonProgress = calculateProgress(currentTime, 150, 417);
            // Example: at currentTime 358.5 the progress is (358.5-150)/417 = 0.5, so a 100 px
            // target gives a 50 px square; the int cast truncates.
            int finalButtonSize = (int) (buttonSize * (playbuttonProgress));
            Logger.debugFormat(TAG, "applyTransformation: playbtn progress = %s, size is = %s", playbuttonProgress, finalButtonSize
            );
            playButtonLayoutParams.width = finalButtonSize;
            playButtonLayoutParams.height = finalButtonSize;
            playButton.requestLayout();
        }
        //Animate the fadeeffect for the other views just after the overlay
        if (fadeViews != null && currentTime >= 333) {
            float fadeProgress = calculateProgress(currentTime, 333, 134);
            Logger.debugFormat(TAG, "applyTransformation: fadeIn Progress = %s", fadeProgress);
            for (View currentView : fadeViews) {
                currentView.setAlpha(fadeProgress);
                currentView.requestLayout();
            }

        }
        //animates the progress bar up to the video position
        if (videoProgressBar != null && currentTime >= 550) {
            float progress = calculateProgress(currentTime, 550, 383);
            // Example: at currentTime 741.5 the progress is (741.5-550)/383 = 0.5, so with
            // maxProgress 1000 the bar is set to 500; from 933 ms on it stays at maxProgress.
            int videoProgress = (int) (maxProgress * progress);
            Logger.debugFormat(TAG, "applyTransformation: videoProgress = %s, progress", videoProgress, progress);
            videoProgressBar.setProgress(videoProgress);
            videoProgressBar.requestLayout();
        }

        Logger.debugFormat(TAG, "applyTransformation: interpolated time = %s, currentTime = %s", interpolatedTime, currentTime);
    }

    /**
     * Returns the elapsed fraction of the window from startFrom to startFrom+interval, capped at 1
     * (at 600 ms the overlay window 0 to 200 gives 3, capped to 1). There is no lower clamp, so
     * callers invoke it only once currentTime has reached startFrom, which keeps the result
     * non-negative.
     */
    private float calculateProgress(float currentTime, long startFrom, long interval) {
        float progress = (currentTime - startFrom) / interval;
        return progress > 1f ? 1f : progress;
    }


}
