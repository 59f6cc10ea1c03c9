/*
 * Builds an upsell screen for one theme from two fragment arguments: a parcelable theme under
 * "EXTRA_THEME" and a list of series suggestions under "EXTRA_RELATED_FORMATS". setupView shows
 * the theme's promo image, or its name when there is no image. It then inflates one tappable item
 * per suggestion into a container. Tapping the image, the name or the see-all button opens the
 * theme page, and tapping an item opens that series. Both paths then finish the host activity. The
 * views and the click handler are bound through the ButterKnife annotations declared here.
 */
package com.quanero.android.formatpage;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.custom_views.ChannelLogoView;
import com.quanero.android.common.data.rest.dto.SeriesSuggestions;
import com.quanero.android.common.data.rest.dto.Theme;
import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.common.ui.ThemeManager;
import com.quanero.android.contentpage.ThemePageActivity;
import com.quanero.android.seriespage.SeriesActivity;

import java.util.ArrayList;

import se.quanero.android.R;

/**
 * Showing list of suggested series for {@link com.quanero.android.common.data.rest.dto.Theme}.
 */

public class ThemeUpsellFragment extends BaseFragment {

    public static final String TAG = ThemeUpsellFragment.class.getSimpleName();

    @BindView(R.id.theme_upsell_image)
    protected ImageView mPromoImage;

    @BindView(R.id.theme_upsell_related_container)
    protected LinearLayout mRelatedFormatsContainer;

    @BindView(R.id.theme_upsell_category_name)
    protected TextView mCategoryName;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_theme_player_upsell;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // Both arguments are read on every setup. The related list must be present, since
        // bindRelatedFormats calls size on it directly.
        bindTheme(getArguments().getParcelable("EXTRA_THEME"));
        bindRelatedFormats(getArguments().getParcelableArrayList("EXTRA_RELATED_FORMATS"));
    }

    @OnClick({R.id.theme_upsell_see_all_btn, R.id.theme_upsell_category_name, R.id.theme_upsell_image})
    protected void onGotoThemepageClick() {
        Theme theme = getArguments().getParcelable("EXTRA_THEME");
        if (null != theme) {
            launchThemePage(theme);
        }
        // The activity is finished even when there is no theme argument, so a tap always closes
        // the upsell.
        getActivity().finish();
    }

    private void bindRelatedFormats(ArrayList<SeriesSuggestions> relatedSeries) {
        final int formatsCount = relatedSeries.size();
        for (int i = 0; i < formatsCount; i++) {
            // A spacer goes before every item except the first. Three suggestions yield item,
            // spacer, item, spacer, item: two spacers, each default_spacing_large wide and one
            // pixel high.
            if (i > 0) {
                float height = getResources().getDimension(R.dimen.default_spacing_large);
                View spaceView = new View(getActivity());
                mRelatedFormatsContainer.addView(spaceView, (int) height, 1);
            }
            mRelatedFormatsContainer.addView(createRelatedFormatView(relatedSeries.get(i)));
        }
    }

    private void bindTheme(Theme theme) {
        if (null != theme) {
            // The promo image is requested at the window's width as read from the decor view right
            // now. Before the first layout pass this reads zero.
            int decorViewWidth = getActivity().getWindow().getDecorView().getWidth();
            String promoUrl = theme.getPromoImageUrl();
            if (!TextUtils.isEmpty(promoUrl)) {
                String splashUrlScaled = ImageLoader.resizeUrl(promoUrl, decorViewWidth, 0);
                ImageLoader.loadWithPlaceholder(splashUrlScaled, mPromoImage);
            } else {
                mPromoImage.setVisibility(View.GONE);
                mCategoryName.setVisibility(View.VISIBLE);
                mCategoryName.setText(theme.getName());
            }
        }
    }

    private View createRelatedFormatView(final SeriesSuggestions relatedFormat) {
        // Inflated with attachToRoot false so the container's layout params apply, while
        // bindRelatedFormats decides where the view is added.
        final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.theme_promotion_format_item_play_upsell, mRelatedFormatsContainer, false);

        final ChannelLogoView nationIconView = (ChannelLogoView) itemView.findViewById(R.id.channel_logo);
        final TextView formatTitleView = (TextView) itemView.findViewById(R.id.format_title);

        formatTitleView.setText(relatedFormat.getTitle());

        final Resources resources = getContext().getResources();
        final int width = (int) resources.getDimension(R.dimen.default_item_format_width);
        final int height = (int) resources.getDimension(R.dimen.default_item_format_height);
        // The same resized URL is passed on when the item is tapped, so the series page receives
        // the image already sized to the item dimensions.
        final String url = ImageLoader.resizeUrl(relatedFormat.getImageUrl(), width, height);
        final ImageView formatImageView = (ImageView) itemView.findViewById(R.id.format_image);
        ImageLoader.loadWithResId(url, formatImageView, R.drawable.placeholder_16_9);
        itemView.setOnClickListener(view -> openRelatedFormat(relatedFormat, url, view));

        nationIconView.setChannelId(relatedFormat.getChannelId());
        return itemView;
    }

    private void openRelatedFormat(SeriesSuggestions relatedFormat, String formatImageUrl, View itemView) {
        SeriesActivity.Companion.launch(getActivity(), relatedFormat.getSeriesId(), formatImageUrl);
        getActivity().finish();
    }

    private void launchThemePage(Theme theme) {
        String url = ThemeManager.Companion.buildThemeUrl(theme.getId(),
                SessionInfo.getSessionId());
        ThemePageActivity.Companion.launch(getActivity(), url, theme.getName());
    }

}
