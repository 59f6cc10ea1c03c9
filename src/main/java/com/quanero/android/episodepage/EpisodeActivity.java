/*
 * Shows one episode page from a ProgramObject passed in the launch intent. onCreate places a
 * details fragment, an image fragment and either an extras list or a subformat link into fixed
 * containers. A scroll listener recolours the toolbar as the page scrolls over the 16:9 image
 * area. onAttachFragment captures fragments restored after recreation, so the null checks in
 * showEpisode and showImageFragment do not add them twice. An intent with no episode, or one
 * without episode data, is logged and the activity finishes.
 */
package com.quanero.android.episodepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.fragments.VideoDetailsFragment;
import com.quanero.android.common.fragments.VideoExtrasFragment;
import com.quanero.android.common.fragments.VideoImageFragment;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.ViewUtils;

import java.util.Date;

import se.quanero.android.R;

public class EpisodeActivity extends BaseActivity implements VideoExtrasFragment.Listener, VideoImageFragment.ImageFragmentHost {
  private static final String TAG = "EpisodeActivity";

  private VideoExtrasFragment extrasFragment;
  private VideoImageFragment imageFragment;
  private VideoDetailsFragment detailsFragment;
  private EpisodeSubformatFragment subformatFragment;

  private int videoHeight;
  private int screenWidth;

  private TextView toolbarTitle;

  /**
   * Builds the launch intent; these extra keys must match the ones onCreate reads back.
   * isSubformat decides whether the page shows the extras list or the subformat link.
   */
  public static Intent createIntent(Context context, ProgramObject episode, String lowResImage, boolean isSubformat) {
    Intent intent = new Intent(context, EpisodeActivity.class);
    intent.putExtra("EPISODE", episode);
    intent.putExtra("LOWRES_IMAGE", lowResImage);
    intent.putExtra("IS_SUBFORMAT", isSubformat);
    return intent;
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    android.support.v4.app.ActivityCompat.postponeEnterTransition(this);

    ProgramObject episode = getIntent().getParcelableExtra("EPISODE");
    String lowResImage = getIntent().getStringExtra("LOWRES_IMAGE");
    // Episode data is required because later steps read its format name and id. Without it the
    // activity logs and finishes, and the return skips the remaining setup.
    if (episode == null || episode.getEpisode() == null) {
      Logger.logException(TAG, new Exception("EpisodeActivity started with invalid episode or episode id: " + (episode != null ? episode.getGuid() : null)));
      finish();
      return;
    }

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    final ScrollView scrollView = (ScrollView) findViewById(R.id.episode_scrollview);
    toolbarTitle = (TextView) findViewById(R.id.episode_toolbar_title);

    View leftPageSpacingView = findViewById(R.id.episode_left_shadow);
    View rightPageSpacingView = findViewById(R.id.episode_right_shadow);

    View subformatContainer = findViewById(R.id.episode_subformat_container);

    ViewUtils.applySpacing(getApplicationContext(), scrollView, leftPageSpacingView, rightPageSpacingView);

    // Setup toolbar stuff.
    setSupportActionBar(toolbar);
    // Must follow setSupportActionBar, which gives getSupportActionBar a bar to return. The
    // built-in title is hidden because showEpisode writes the title into toolbarTitle instead.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    showEpisode(episode);
    showImageFragment(episode, lowResImage);

    // Calculate the height of the video so we can apply colors when scrolling...
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    // Height of a 16:9 frame at full screen width. For example, 1080 px wide gives 1080*9/16 =
    // 607.5, truncated to 607. It is passed to applyScrollTint together with the current scrollY.
    videoHeight = (int) ((screenWidth * 9.0f) / 16.0f);

    final int abbeyColor = ContextCompat.getColor(getApplicationContext(), R.color.abbey);

    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        ViewUtils.applyScrollTint(toolbar, toolbarTitle, imageFragment.getHighresImageView(), abbeyColor, getResources().getColor(R.color.white), videoHeight, scrollView.getScrollY());
      }
    });

    // Non-subformat episodes get the extras list. Subformat episodes instead get a link to the
    // parent format, built from the episode's format id and name, and the subformat container is
    // made visible.
    if(!getIntent().getBooleanExtra("IS_SUBFORMAT", false)) {
      extrasFragment = VideoExtrasFragment.Companion.newInstance(episode);
      FragmentTransaction t = getSupportFragmentManager().beginTransaction();
      t.replace(R.id.episode_extras_container, extrasFragment, extrasFragment.getFragmentName()).commit();
    } else {
      subformatFragment = EpisodeSubformatFragment.newInstance(Long.valueOf(episode.getEpisode().getFormatId()), episode.getEpisode().getFormatName());
      subformatContainer.setVisibility(View.VISIBLE);
      getSupportFragmentManager().beginTransaction().replace(R.id.episode_subformat_container, subformatFragment, EpisodeSubformatFragment.FRAGMENT_TAG).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_episode, menu);

    // The cast button is set up only when isCastEnabled is true. It stays hidden unless the
    // application also reports casting as enabled.
    if (isCastEnabled()) {
      MenuItem mediaRoute = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
      mediaRoute.setVisible(((BaseApplication)getApplicationContext()).isChromecastEnabled());
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow acts like the back key, so the series page it came from stays as it was.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void showEpisode(ProgramObject episode) {
    if(episode == null) {
      return;
    }

    // When there is no title but season data exists, a long title is built from season and episode
    // number. For example, season 2 and episode 5 fill the two placeholders of episode_title_long.
    // Otherwise the given title is used, even if it is empty.
    String title = TextUtils.isEmpty(episode.getTitle())
        && episode.getEpisode() != null
        && episode.getEpisode().getSeason() != null ?
        // No speficic episode title from backend
        getString(
            R.string.episode_title_long,
            episode.getEpisode().getSeason().toString(),
            String.valueOf(episode.getEpisode().getEpisodeNumber())) : episode.getTitle();

    String formatName = episode.getEpisode().getFormatName();

    // A missing synopsis, availability or video info falls back to an empty string or a null date
    // rather than failing.
    String description = episode.getSynopsis() != null ? episode.getSynopsis().getText() : "";

    Date publishedDate = (episode.getAvailability() != null) ? episode.getAvailability().getStart() : null;

    // Determine if this is a live event
    boolean isLiveEvent = episode.getFlags() != null && episode.getFlags().contains("is_live");
    // Determer if this is a ongoing evenet
    boolean isOngoingLiveNow = isLiveEvent && !DateFormatter.isInFuture(publishedDate);

    String publishedDateString = formatPublishedText(publishedDate, isLiveEvent);

    toolbarTitle.setText(title);
    // The details fragment is created only once. After recreation, the instance captured through
    // onAttachFragment is kept as it is and the newly computed text is not applied to it.
    if(detailsFragment == null) {
      detailsFragment = VideoDetailsFragment.newInstance(title, formatName, description, episode.getVideo() != null && episode.getVideo().getInfo() != null ? episode.getVideo().getInfo().getText() : "", publishedDateString, isLiveEvent, isOngoingLiveNow);
      getSupportFragmentManager().beginTransaction().replace(R.id.episode_details_container, detailsFragment, VideoDetailsFragment.TAG).commit();
    }
  }

  /**
   * Returns an empty string for a null date. Otherwise the formatted date fills the live-date
   * string or the published string, chosen by isLiveEvent.
   */
  private String formatPublishedText(Date date, boolean isLiveEvent) {
    if(date == null) {
      return "";
    }

    String dateString = DateFormatter.formatDateWithCase(getApplicationContext(), date, false);

    return getString(isLiveEvent ? R.string.videoplayer_live_date : R.string.episode_published_text, dateString);
  }

  private void showImageFragment(ProgramObject episode, String imageUrl) {
    // Skipped when a restored image fragment was already captured, or when the activity is
    // finishing, so no transaction is queued for a closing page.
    if(imageFragment == null && !isFinishing()) {
      imageFragment = VideoImageFragment.newInstance(episode, imageUrl);
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.episode_image_container, imageFragment, VideoImageFragment.TAG)
          .commit();
    }
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    if(fragment instanceof VideoImageFragment) {
      imageFragment = (VideoImageFragment)fragment;
    }
    if(fragment instanceof VideoDetailsFragment) {
      detailsFragment = (VideoDetailsFragment)fragment;
    }
    if(fragment instanceof VideoExtrasFragment) {
      extrasFragment = (VideoExtrasFragment)fragment;
    }
    if(fragment instanceof EpisodeSubformatFragment) {
      subformatFragment = (EpisodeSubformatFragment)fragment;
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_episode;
  }

  @Override
  protected String getTrackingName() {
    return "episode page";
  }

  @Override
  protected int getStatusBarColor() {
    return R.color.abbey_dark_tone;
  }

  @Override
  protected boolean useImmersiveStatus() {
    return false;
  }
}
