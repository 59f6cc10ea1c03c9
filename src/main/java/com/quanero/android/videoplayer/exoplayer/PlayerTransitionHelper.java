/*
 * Moves the player between a full-size layout and a minimized layout. It does this with
 * ResizeAnimation plus property animations on the player container's alpha. restorePlayerLayout
 * turns off the ad overlay and the clickable overlay, then grows a view to resizeView's size and
 * fades the container to 0. minimizePlayer enables those overlays only before an ad starts, hides
 * the controller, and shrinks a view to dimension-resource sizes. When that resize ends, it fades
 * the container back to 1.
 */
package com.quanero.android.videoplayer.exoplayer;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.quanero.android.BaseApplication;
import com.quanero.android.videoplayer.ad.AdPlayerFragment;
import com.quanero.android.videoplayer.resize.ResizeAnimation;

import se.quanero.android.R;

/**
 * Helper for player layout animations
 */

class PlayerTransitionHelper {

    /**
     * Overlays are switched off before the animation starts, so the full-size player is not
     * covered while it grows.
     */
    void restorePlayerLayout(ExoPlayerFragment playerFragment, AdPlayerFragment adplayerFragment, View relatedShowsBackground, FrameLayout playerWrapper, FrameLayout playerContainer, View resizeView, boolean startState) {
        // Without ads there is no ad player to take out of overlay mode.
        if (adplayerFragment != null) {
            adplayerFragment.setOverlayMode(false);
        }
        playerFragment.enableClickableOverlay(false);
        animateToFullSize(resizeView, relatedShowsBackground, playerWrapper, playerContainer, startState);
    }

    /**
     * If resizeView is null, nothing is resized and only the container fade runs. startState true
     * animates playerWrapper. startState false animates relatedShowsBackground and sets
     * playerWrapper's size directly, with zero margins, to match resizeView.
     */
    private void animateToFullSize(View resizeView, View relatedShowsBackground, FrameLayout playerWrapper, FrameLayout playerContainer, boolean startState) {
        if (null != resizeView) {
            boolean shouldAnimate = startState;

            View viewToAnimate = shouldAnimate ? playerWrapper : relatedShowsBackground;

            viewToAnimate.startAnimation(new ResizeAnimation(
                    (View) viewToAnimate.getParent(),
                    viewToAnimate,
                    resizeView.getWidth(), resizeView.getHeight()));
            // Both calls go to the same view's property animator, so the x and y moves to 0 run
            // together alongside the resize.
            viewToAnimate.animate().x(0f);
            viewToAnimate.animate().y(0f);
            if (!shouldAnimate) {
                playerWrapper.getLayoutParams().width = resizeView.getWidth();
                playerWrapper.getLayoutParams().height = resizeView.getHeight();
                if (playerWrapper.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams)playerWrapper.getLayoutParams()).setMargins(0, 0, 0, 0);
                }
            }
        }
        // Runs on every path. animateToMinimized restores alpha to 1 when its resize ends.
        playerContainer.animate().alpha(0f);
    }

    void minimizePlayer(ExoPlayerFragment playerFragment, AdPlayerFragment adplayerFragment,
                               View resizeView, FrameLayout playerWrapper, FrameLayout playerContainer, boolean hasAdStarted, boolean isMinimized, boolean useWrapper) {
        // Overlays are shown only while hasAdStarted is false. Once an ad has started they are
        // turned off.
        if (adplayerFragment != null) {
            adplayerFragment.setOverlayMode(!hasAdStarted);
        }
        playerFragment.enableClickableOverlay(!hasAdStarted);
        playerFragment.getPlayerView().hideController();
        animateToMinimized(resizeView, playerWrapper, playerContainer, isMinimized, useWrapper);
    }

    private void animateToMinimized(View resizeView, FrameLayout playerWrapper,
                                           FrameLayout playerContainer, final boolean isMinimized, final boolean useWrapper) {
        // getDimension returns pixels as a float and the int cast truncates, so 213.75 becomes
        // 213.
        final Resources resources = BaseApplication.getInstance().getResources();
        final int minimizedPlayerWidth = (int) resources.getDimension(R.dimen.minimized_player_width);
        final int minimizedPlayerHeight = (int) resources.getDimension(R.dimen.minimized_player_height);
        final int marginVertical = (int) resources.getDimension(R.dimen.videoplayer_minimized_player_margin_vertical);
        final int marginSide = (int) resources.getDimension(R.dimen.videoplayer_minimized_player_margin_side);

        // isMinimized true animates playerWrapper itself. Otherwise resizeView is animated, and
        // playerWrapper's layout params are set once the animation ends.
        final View viewToAnimate = isMinimized ? playerWrapper : resizeView;
        final ResizeAnimation animation = new ResizeAnimation(
                (View) viewToAnimate.getParent(),
                viewToAnimate,
                minimizedPlayerWidth, minimizedPlayerHeight,
                marginSide, marginVertical);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container fades in only after the resize has finished.
                playerContainer.animate().alpha(1f);
                if (!isMinimized) {
                    // Snaps the wrapper to the minimized size with the side and vertical margins,
                    // matching the size the animation used.
                    playerWrapper.getLayoutParams().width = minimizedPlayerWidth;
                    playerWrapper.getLayoutParams().height = minimizedPlayerHeight;
                    if (playerWrapper.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams)playerWrapper.getLayoutParams()).setMargins(
                                marginSide, marginVertical, marginSide, marginVertical);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewToAnimate.startAnimation(animation);
    }
}
