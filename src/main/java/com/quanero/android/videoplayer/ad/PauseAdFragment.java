/*
 * Shows a pause ad made of an image, an optional link, a close button, a play/pause button and the
 * video's titles, all read from fragment arguments in setupView. onClick routes taps to a
 * PauseAdListener, or sends the link to an ACTION_VIEW intent. The listener must be set before the
 * user taps close or play. The paused flag drops taps between onPause and onResume.
 */
package com.quanero.android.videoplayer.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.common.ui.ViewUtils;

import se.quanero.android.R;

public class PauseAdFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PauseAdFragment";
    private PauseAdListener listener;
    /**
     * PauseAdFragment_ViewBinding fills the annotated fields, and its unbind sets them back to
     * null.
     */
    @BindView(R.id.pause_ad_button_play_pause)
    protected View mPauseAdPlayButton;
    @BindView(R.id.controller_container)
    protected View mControllerContainerLayout;
    private boolean paused;
    @BindView(R.id.season_episode)
    protected TextView mSeasonEpisodeTextView;
    @BindView(R.id.video_title)
    protected TextView mVideoTitleTextView;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void setupView(final View view, Bundle savedInstanceState) {
        ImageView imageView = view.findViewById(R.id.pause_ad_image);
        TextView linkText = view.findViewById(R.id.pause_ad_link_text);
        View closeButton = view.findViewById(R.id.pause_ad_close);

        // A missing string argument comes back null, which the TextUtils.isEmpty checks treat as
        // empty.
        String adImageUrl = getArguments().getString("ARGUMENTS_AD_IMAGE_URL");
        String adClickUrl = getArguments().getString("ARGUMENTS_AD_CLICK_URL");

        String videoTitle = getArguments().getString("ARGUMENTS_VIDEO_TITLE");
        String videoPlayerTitle = getArguments().getString("ARGUMENTS_VIDEO_PLAYER_TITLE");
        String videoFormatTitle = getArguments().getString("ARGUMENTS_VIDEO_FORMAT_TITLE");
        // getBoolean yields false when the key is missing, so the video is then treated as a
        // non-sport clip.
        Boolean isSportClip = getArguments().getBoolean("ARGUMENTS_VIDEO_IS_SPORT_CLIP");

        if (!TextUtils.isEmpty(adImageUrl)) {
            ImageLoader.load(Uri.parse(adImageUrl), imageView);
        }

        // The link is hidden on televisions and when there is no click URL.
        linkText.setVisibility(DeviceUtils.isTelevision(view.getContext()) ||
                TextUtils.isEmpty(adClickUrl) ? View.GONE : View.VISIBLE);

        closeButton.setVisibility(DeviceUtils.isTelevision(view.getContext())
                ? View.GONE :
                View.VISIBLE);

        linkText.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_pause_ad_link),
                null, null, null);

        linkText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        mPauseAdPlayButton.setOnClickListener(this);

        // Sport clips show the video title with an empty season line. Other videos show the format
        // title and the player title.
        ViewUtils.setTextOrHide(mVideoTitleTextView, !isSportClip ? videoFormatTitle : videoTitle);
        ViewUtils.setTextOrHide(mSeasonEpisodeTextView, isSportClip ? "" : videoPlayerTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        // Set to true so that onClick drops taps until onResume clears the flag.
        paused = true;
        super.onPause();
    }

    public void setListener(PauseAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (paused) {
            return;
        }

        switch (v.getId()) {
            case R.id.pause_ad_close:
                listener.onCloseRequested();
                break;
            case R.id.pause_ad_image:
                // Tapping the image toggles the controller between INVISIBLE and VISIBLE. Any
                // other state, such as GONE, becomes INVISIBLE.
                mControllerContainerLayout.setVisibility(mControllerContainerLayout.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.pause_ad_button_play_pause:
                listener.onPlayPauseRequested();
                break;
            case R.id.pause_ad_link_text:
                // Reads the URL again from the arguments on each tap.
                String adClickUrl = getArguments().getString("ARGUMENTS_AD_CLICK_URL");
                if (!TextUtils.isEmpty(adClickUrl)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adClickUrl)));
                }
                break;
        }
    }

    public View getPlayButton() {
        return mPauseAdPlayButton;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_pause_ad;
    }

    public interface PauseAdListener {

        void onCloseRequested();

        void onPlayPauseRequested();
    }

}
