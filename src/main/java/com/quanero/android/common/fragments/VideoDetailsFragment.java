/*
 * Shows a video's title, subtitle, description, duration and playable date, plus a live badge,
 * from values given at creation. newInstance stores them in the arguments bundle under fixed keys
 * and setupView reads the same keys back, so the two methods must keep those keys in step. Each
 * text row is hidden when its text is null or empty.
 */
package com.quanero.android.common.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanero.android.common.BaseFragment;

import se.quanero.android.R;

public class VideoDetailsFragment extends BaseFragment {
    public static final String TAG = "a";

    /**
     * Any of the strings may be null; setupView hides the matching row for null or empty text.
     */
    public static VideoDetailsFragment newInstance(String title, String subtitle, String description,
                                                   String duration, String playableDate, boolean liveContent, boolean liveNow) {
        Bundle arguments = new Bundle();
        arguments.putString("ARGUMENTS_TITLE", title);
        arguments.putString("ARGUMENTS_SUBTITLE", subtitle);
        arguments.putString("ARGUMENTS_DESCRIPTION", description);
        arguments.putString("ARGUMENTS_DURATION", duration);
        arguments.putString("ARGUMENTS_PLAYABLE_DATE", playableDate);
        // liveContent and liveNow are separate flags: the first only colors the playable date, the
        // second only shows the live badge.
        arguments.putBoolean("ARGUMENTS_LIVE_CONTENT", liveContent);
        arguments.putBoolean("ARGUMENTS_LIVE_NOW", liveNow);

        VideoDetailsFragment videoDetailsFragment = new VideoDetailsFragment();
        videoDetailsFragment.setArguments(arguments);

        return videoDetailsFragment;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String title = arguments.getString("ARGUMENTS_TITLE");
        String subtitle = arguments.getString("ARGUMENTS_SUBTITLE");
        String description = arguments.getString("ARGUMENTS_DESCRIPTION");
        String duration = arguments.getString("ARGUMENTS_DURATION");
        String playableDate = arguments.getString("ARGUMENTS_PLAYABLE_DATE");
        // Bundle.getBoolean reads a missing key as false, so both live flags default to off.
        boolean liveContent = arguments.getBoolean("ARGUMENTS_LIVE_CONTENT");
        boolean liveNow = arguments.getBoolean("ARGUMENTS_LIVE_NOW");

        TextView videoDetailsTitleTextView = view.findViewById(R.id.video_details_title);
        TextView videoDetailsSubtitleTextView = view.findViewById(R.id.video_details_subtitle);
        TextView videoDetailsDescriptionTextView = view.findViewById(R.id.video_details_description);
        TextView videoDetailsDurationTextView = view.findViewById(R.id.video_details_duration);
        TextView videoDetailsPlayableDateTextView = view.findViewById(R.id.video_details_playable_date);
        View videoDetailsLiveView = view.findViewById(R.id.video_details_live);

        videoDetailsTitleTextView.setText(title);
        videoDetailsSubtitleTextView.setText(subtitle);
        videoDetailsDescriptionTextView.setText(description);
        videoDetailsDurationTextView.setText(duration);
        videoDetailsPlayableDateTextView.setText(playableDate);

        // Live content gets the live_now_red color for its playable date; everything else uses
        // quanero_text_light.
        videoDetailsPlayableDateTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),
                liveContent ? R.color.live_now_red : R.color.quanero_text_light ));

        // Rows are hidden with GONE, so they take no layout space; a null subtitle, for example,
        // removes that row entirely.
        videoDetailsTitleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        videoDetailsSubtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        videoDetailsDescriptionTextView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        videoDetailsDurationTextView.setVisibility(TextUtils.isEmpty(duration) ? View.GONE : View.VISIBLE);
        videoDetailsPlayableDateTextView.setVisibility(TextUtils.isEmpty(playableDate) ? View.GONE : View.VISIBLE);

        // The live badge follows liveNow alone, whatever text is shown.
        videoDetailsLiveView.setVisibility(liveNow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_video_details;
    }

}
