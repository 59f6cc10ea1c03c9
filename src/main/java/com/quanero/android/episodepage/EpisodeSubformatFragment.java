/*
 * Shows a show-all button for a subformat. newInstance stores the subformat id and title as
 * arguments. setupView reads them back to set the button text and, on click, opens SeriesActivity
 * for that id.
 */
package com.quanero.android.episodepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanero.android.common.BaseFragment;
import com.quanero.android.seriespage.SeriesActivity;

import se.quanero.android.R;

public class EpisodeSubformatFragment extends BaseFragment {
  /**
   * getFragmentName also returns this value, and EpisodeActivity uses it as the transaction tag
   * for this fragment.
   */
  public static final String FRAGMENT_TAG = "b";

  public static EpisodeSubformatFragment newInstance(long subformatId, String title) {
    Bundle bundle = new Bundle();
    bundle.putLong("ARGUMENTS_SUBFORMAT_ID", subformatId);
    bundle.putString("ARGUMENTS_SUBFORMAT_TITLE", title);

    EpisodeSubformatFragment fragment = new EpisodeSubformatFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected int getContentViewId() {
    return R.layout.fragment_episode_subformat;
  }

  @Override
  public String getFragmentName() {
    return FRAGMENT_TAG;
  }

  @Override
  protected void setupView(View containerView, Bundle savedInstanceState) {
    Bundle arguments = getArguments();

    // The arguments must come from newInstance; without them getArguments is null and this line
    // fails. A missing id key reads as 0.
    final long subformatId = arguments.getLong("ARGUMENTS_SUBFORMAT_ID");
    String title = arguments.getString("ARGUMENTS_SUBFORMAT_TITLE");

    TextView buttonText = (TextView) containerView.findViewById(R.id.episode_subformat_show_all_text);
    buttonText.setText(getString(R.string.format_subformat_show_all, title));

    containerView.findViewById(R.id.episode_subformat_show_all).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View viewS) {
        SeriesActivity.Companion.launchBySlug(getActivity(), subformatId, null);
      }
    });
  }
}
