/*
 * Draws the controls shown over a playing ad: a countdown of remaining ad time, an optional
 * click-through link, play and pause buttons, program titles and debug text. onFinishInflate looks
 * up the child views and must run before any other method touches them. Taps and countdown data go
 * through an AdPlayerListener, which must be set before the user taps or the countdown starts.
 * After showClickLink starts it, a CountdownHandler bound to this view calls updateCountdown every
 * second until stopCountdown detaches it. While the ad plays, controls revealed by a tap hide
 * themselves again after three seconds.
 */
package com.quanero.android.videoplayer.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanero.android.BaseApplication;
import com.quanero.android.BaseApplication.BuildType;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.ViewUtils;
import com.quanero.android.videoplayer.ad.AdRolls.RollType;
import com.quanero.android.videoplayer.ad.models.Freewheel;

import java.util.Locale;

import se.quanero.android.R;

public class AdPlayerView extends RelativeLayout {

  private TextView countText;
  private TextView linkText;
  private ImageView playButton;
  private ImageView pauseButton;
  private TextView debugText;
  private ViewGroup playPauseContainer;
  private Handler handler;
  private AdPlayerListener listener;
  /**
   * Created with the view, so it uses the looper of the thread that constructs the view.
   */
  private CountdownHandler countdownHandler = new CountdownHandler();
  private Runnable hideRunnable;
  private boolean overlayMode;
  private ViewGroup videoInfoLayout;
  private LinearLayout controllerContainer;
  private ViewGroup.LayoutParams controllerLayoutParams;
  private TextView videoTitleText;
  private TextView seasonEpisodeText;

  public AdPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Sport clips show the program title with an empty second line. Other programs show the episode
   * title and the display title.
   */
  public void setProgramInfo(ProgramObject program) {
    ViewUtils.setTextOrHide(videoTitleText,
        program.isSportClip() ? program.getTitle() : program.getEpisodeTitle());
    ViewUtils.setTextOrHide(seasonEpisodeText,
        program.isSportClip() ? "" : program.getDisplayTitle());
  }

  public void stopCountdown() {
    countdownHandler.detach();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    countText = findViewById(R.id.ad_count_text);
    // The countdown stays hidden until updateCountdown sees a positive remaining time.
    countText.setVisibility(INVISIBLE);
    linkText = findViewById(R.id.ad_link_text);
    playButton = findViewById(R.id.videocontroller_play);
    pauseButton = findViewById(R.id.videocontroller_pause);
    debugText = findViewById(R.id.ad_debug_text);
    playPauseContainer = findViewById(R.id.videocontroller_playpause_container);
    videoInfoLayout = findViewById(R.id.video_info_layout);
    controllerContainer = findViewById(R.id.controller_container);
    videoTitleText = findViewById(R.id.video_title);
    seasonEpisodeText = findViewById(R.id.season_episode);
    // Kept so that toggleControls and hideControls can change the height on the same params object
    // and reapply it.
    controllerLayoutParams = controllerContainer.getLayoutParams();
    final View debugOverlay = findViewById(R.id.debug_overlay);
    // The debug overlay is visible in every build so it can catch taps. The long-press debug
    // action is wired only for DEBUG and PREVIEW builds.
    debugOverlay.setVisibility(VISIBLE);
    if (BaseApplication.getBuildType() == BuildType.DEBUG
        || BaseApplication.getBuildType() == BuildType.PREVIEW) {
      debugOverlay.setOnLongClickListener(this::onDebugLongClick);
    }
    debugOverlay.setOnClickListener(this::toggleControls);
    // Attaching here gives start() an owner to update. After stopCountdown the handler has no
    // owner and start() does nothing.
    countdownHandler.attach(this);
    playButton.setOnClickListener(this::onPlayClicked);
    pauseButton.setOnClickListener(this::onPauseClicked);
    linkText.setCompoundDrawablesWithIntrinsicBounds(
        AppCompatResources.getDrawable(getContext(), R.drawable.ic_pause_ad_link), null, null,
        null);
  }

  /**
   * Returning false reports the long press as not consumed.
   */
  private boolean onDebugLongClick(View view) {
    listener.onDebugRequested();
    hideAdInfo();
    return false;
  }

  private void toggleControls(View view) {
    // Visible controls become GONE and the container wraps its content. Hidden controls become
    // VISIBLE and the container fills its parent. The info layout always follows the play/pause
    // visibility.
    boolean hide = playPauseContainer.getVisibility() == VISIBLE;
    playPauseContainer.setVisibility(hide ? GONE : VISIBLE);
    controllerLayoutParams.height =
        hide ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
    controllerContainer.setLayoutParams(controllerLayoutParams);
    videoInfoLayout.setVisibility(playPauseContainer.getVisibility());
    // Auto-hide is armed only when controls were just shown and the pause button is visible, which
    // is the playing state set by setPlaying.
    if (!hide && pauseButton.getVisibility() == VISIBLE) {
      scheduleHide();
    }
  }

  private void onPlayClicked(View v) {
    listener.onPlayRequested();
  }

  private void onPauseClicked(View v) {
    listener.onPauseRequested();
  }

  /**
   * Cancels any pending hide first, so repeated calls leave at most one hide pending. Each call
   * posts to a fresh Handler, which cancelHide then targets.
   */
  private void scheduleHide() {
    cancelHide();
    handler = new Handler();
    hideRunnable = this::hideControls;
    handler.postDelayed(hideRunnable, 3000);
  }

  private void hideControls() {
    playPauseContainer.setVisibility(GONE);
    videoInfoLayout.setVisibility(GONE);
    controllerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    controllerContainer.setLayoutParams(controllerLayoutParams);
  }

  private void cancelHide() {
    if (handler != null) {
      handler.removeCallbacks(hideRunnable);
    }
  }

  /**
   * Playing shows pause, hides play and arms the three-second hide. Pausing cancels the hide so
   * the controls stay on screen.
   */
  public void setPlaying(boolean playing) {
    playButton.setVisibility(playing ? GONE : VISIBLE);
    pauseButton.setVisibility(playing ? VISIBLE : GONE);
    if (playing) {
      scheduleHide();
    } else {
      cancelHide();
    }
  }

  public void showClickLink(String clickUrl) {
    // In overlay mode the link is left as it was and gets no click listener, but the countdown
    // still starts. Otherwise the link is hidden on televisions or when the URL is empty.
    if (!overlayMode) {
      linkText.setVisibility(
          DeviceUtils.isTelevision(linkText.getContext()) || TextUtils.isEmpty(clickUrl)
              ? INVISIBLE
              : VISIBLE);
      linkText.setOnClickListener(view -> openLink(clickUrl, view));
    }
    countdownHandler.start();
  }

  private void openLink(String clickUrl, View view) {
    listener.openClickUrl(clickUrl);
  }

  public void hideLinkAndDebug() {
    linkText.setVisibility(INVISIBLE);
    debugText.setVisibility(INVISIBLE);
  }

  public void hideAdInfo() {
    linkText.setVisibility(INVISIBLE);
    countText.setVisibility(INVISIBLE);
    debugText.setVisibility(INVISIBLE);
  }

  /**
   * Pulls the remaining time and roll type from the listener on each tick. For example, time 12
   * with MIDROLL formats the midroll string with "12". A null roll type or PREROLL keeps the
   * preroll string.
   */
  private void updateCountdown() {
    long time = listener.getRemainingTime();
    RollType rollType = listener.getRollType();
    if (time > 0) {
      countText.setVisibility(VISIBLE);
      int resourceId = R.string.adplayer_counting_preroll;
      if (rollType != null) {
        switch (rollType) {
          case MIDROLL:
            resourceId = R.string.adplayer_counting_midroll;
            break;
          case POSTROLL:
            resourceId = R.string.adplayer_counting_postroll;
            break;
        }
      }
      String text = String.format(getContext().getString(resourceId), String.valueOf(time));
      countText.setText(text);
    } else {
      countText.setVisibility(INVISIBLE);
    }
  }

  public void setListener(AdPlayerListener listener) {
    this.listener = listener;
  }

  public AdPlayerListener getListener() {
    return listener;
  }

  public void setInOverlayMode(boolean flag) {
    overlayMode = flag;
  }

  public void showDebugInfo(String testVariant, Freewheel freewheel, String fw4AId, String assetId,
      String adId, String analyticsRollType, int adDuration) {
    debugText.setVisibility(VISIBLE);
    // The Freewheel object appears through its own toString, followed by one field per line.
    debugText.setText(String.format(Locale.getDefault(),
        "%s,\ntestVariant=%s,\nfw4AId=%s,\nassetId=%s,\nadId=%s,\nanalyticsRollType=%s,\nadDuration=%s",
        freewheel, testVariant, fw4AId, assetId, adId, analyticsRollType, adDuration));
  }

  public View getDebugOverlay() {
    return findViewById(R.id.debug_overlay);
  }

  public View getPlayButton() {
    return playButton;
  }

  public View getPauseButton() {
    return pauseButton;
  }

  public interface AdPlayerListener {

    void onDebugRequested();

    long getRemainingTime();

    RollType getRollType();

    void openClickUrl(String clickUrl);

    void onPlayRequested();

    void onPauseRequested();
  }

  /**
   * Refreshes the countdown text once per second while attached to a view.
   */
  private static class CountdownHandler extends Handler {

    /**
     * The class is static with a settable owner, so queued ticks hold no implicit reference to the
     * view once it is detached.
     */
    private AdPlayerView owner;

    private void attach(AdPlayerView view) {
      owner = view;
    }

    /**
     * Pending ticks are removed before the owner is dropped, so no further update runs.
     */
    private void detach() {
      removeMessages(1);
      owner = null;
    }

    private void start() {
      tick();
    }

    /**
     * Removes any queued tick first, so calling start again does not double the rate. It then
     * updates and queues the next tick one second later.
     */
    private void tick() {
      removeMessages(1);
      if (owner == null) {
        return;
      }
      owner.updateCountdown();
      sendMessageDelayed(obtainMessage(1), 1000);
    }

    @Override
    public void handleMessage(Message msg) {
      // Message code 1 is the only code used for ticks.
      if (msg.what == 1) {
        tick();
      }
    }
  }
}
