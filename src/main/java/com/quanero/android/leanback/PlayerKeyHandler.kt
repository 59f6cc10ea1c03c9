/*
 * Routes a key event on the video player to the first matching screen state, checked in a fixed
 * order: related formats, next episode, TV layout, open subtitle dialog, ad playback, then normal
 * playback. Only the TV layout branch and non-down events in normal playback return the player
 * view's own result. Every other path returns false, including those that click a button. Because
 * only the first matching branch runs, an earlier condition hides all later ones, so reordering
 * the branches changes which overlay gets the key.
 */
package com.quanero.android.leanback

import android.view.KeyEvent
import android.view.View
import com.quanero.android.videoplayer.NextEpisodeFragment
import com.quanero.android.videoplayer.RelatedFormatsFragment
import com.quanero.android.videoplayer.ad.AdPlayerFragment
import com.quanero.android.videoplayer.ad.PauseAdFragment
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment

class PlayerKeyHandler {
    companion object {
        fun handleKeyEvent(
                event: KeyEvent,
                exoPlayerFragment: ExoPlayerFragment?,
                adPlayerFragment: AdPlayerFragment?,
                pauseAdFragment: PauseAdFragment?,
                nextEpisodeFragment: NextEpisodeFragment?,
                relatedFormatsFragment: RelatedFormatsFragment?,
                playingAd: Boolean,
                focusedView: View?,
                relatedFormatsActiveInCurrentVideoPlayer: Boolean): Boolean {
            when {
                // Focus is pulled into the list only when neither the list nor the currently
                // focused view holds it.
                relatedFormatsFragment?.isVisible == true && relatedFormatsActiveInCurrentVideoPlayer -> {
                    if (!relatedFormatsFragment.recyclerView.hasFocus()
                            && focusedView?.hasFocus() == false) {
                        relatedFormatsFragment.recyclerView.requestFocus()
                    }
                }

                // When the play button is visible, it gets focus unless it or the close button
                // already has it.
                nextEpisodeFragment?.isVisible == true && nextEpisodeFragment.playButton?.visibility == View.VISIBLE -> {
                    if (!nextEpisodeFragment.playButton.hasFocus() && !nextEpisodeFragment.closeButton.hasFocus()) {
                        nextEpisodeFragment.playButton.requestFocus()
                    }
                }

                exoPlayerFragment?.isVisible == true && exoPlayerFragment.isTvLayout && !playingAd -> {
                    // Every key goes to the player view here, so the later branches only see
                    // non-TV layouts.
                    return exoPlayerFragment.playerView.dispatchKeyEvent(event)
                }

                // Matching this branch does nothing, but it still keeps the key away from the ad
                // and normal playback branches.
                exoPlayerFragment?.isVisible == true && exoPlayerFragment.subtitleDialog?.second?.takeIf { it.isShown } != null && !playingAd -> {
                    // track selection view is shown: nothing to handle here
                }

                adPlayerFragment?.isVisible == true && playingAd -> {
                    // Only down events of the center and play/pause keys act. Other keys return
                    // false at once, and up events fall through to the final false.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (event.keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER,
                            KeyEvent.KEYCODE_MEDIA_PAUSE,
                            KeyEvent.KEYCODE_MEDIA_PLAY,
                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                            }

                            else -> return false
                        }

                        when {
                            // Pause is tried before play, so at most one of them is clicked.
                            adPlayerFragment.pauseButton?.visibility == View.VISIBLE -> adPlayerFragment.pauseButton?.performClick()
                            adPlayerFragment.playButton?.visibility == View.VISIBLE -> adPlayerFragment.playButton?.performClick()
                        }
                    }
                }

                exoPlayerFragment?.isVisible == true && !playingAd -> {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (event.keyCode) {
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                if (exoPlayerFragment.subtitlesButton?.visibility == View.VISIBLE) {
                                    exoPlayerFragment.subtitlesButton?.performClick()
                                }
                                // Returning false after the click leaves the key unconsumed.
                                return false
                            }

                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                if (!playingAd) {
                                    exoPlayerFragment.rewindButton?.performClick()
                                }
                                return false
                            }

                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                if (!playingAd) {
                                    exoPlayerFragment.fastForwardButton?.performClick()
                                }
                                return false
                            }

                            KeyEvent.KEYCODE_MEDIA_PAUSE,
                            KeyEvent.KEYCODE_DPAD_CENTER,
                            KeyEvent.KEYCODE_MEDIA_PLAY,
                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> when {
                                // A visible pause ad wins: its play button is clicked instead of
                                // the player's controls.
                                pauseAdFragment?.isVisible == true -> pauseAdFragment.playButton?.performClick()

                                exoPlayerFragment.playButton?.visibility == View.VISIBLE -> exoPlayerFragment.playButton?.performClick()

                                exoPlayerFragment.pauseButton?.visibility == View.VISIBLE -> exoPlayerFragment.pauseButton?.performClick()
                            }
                        }
                    } else {
                        // pass on the event
                        return exoPlayerFragment.playerView.dispatchMediaKeyEvent(event)
                    }
                }
            }

            // Reached by every branch that did not return earlier.
            return false
        }
    }
}
