/*
 * Shows a short row of related series suggestions over a screen-sized background image.
 * newInstance stores the suggestion block and the background URL. setupView reads them, adds
 * spacing between cards, gives the trimmed list to RelatedFormatsAdapter, logs an analytics event
 * and loads the background. A card click goes from the adapter through onSuggestionClicked, which
 * logs a click event and forwards the suggestion to OnFormatSelectedListener.
 */
package com.quanero.android.videoplayer;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.data.rest.dto.SeriesSuggestions;
import com.quanero.android.common.data.rest.dto.SuggestionsBlock;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.ImageLoader;

import java.util.List;

import se.quanero.android.R;

public class RelatedFormatsFragment extends BaseFragment {

    private static final String TAG = RelatedFormatsFragment.class.getSimpleName();

    private View rootView;
    private OnFormatSelectedListener listener;

    @BindView(R.id.related_show_background_image) protected ImageView mBackgroundImage;
    @BindView(R.id.related_container) protected View mContainer;
    @BindView(R.id.videoplayer_related_formats_list) protected RecyclerView mRecyclerView;

    public interface OnFormatSelectedListener {
        void onFormatSelected(SeriesSuggestions format);
    }

    public static RelatedFormatsFragment newInstance(
            SuggestionsBlock suggestions,
            String backgroundImageUrl) {
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_SUGGESTION_BLOCK", suggestions);
        args.putString("BUNDLE_BACKGROUND_IMAGE_URL", backgroundImageUrl);
        RelatedFormatsFragment fragment = new RelatedFormatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.videoplayer_related_formats;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        // Adds a left gap before every card except the first, so spacing appears only between
        // cards.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);

                if (position != 0) {
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.default_spacing_large);
                }
            }
        });

        Bundle arguments = getArguments();
        SuggestionsBlock suggestions = arguments.getParcelable("BUNDLE_SUGGESTION_BLOCK");
        RelatedFormatsAdapter adapter = new RelatedFormatsAdapter(
                requireContext(),
                this::onSuggestionClicked);

        // Without a block or a suggestion list, no adapter is attached and the list stays empty.
        List<SeriesSuggestions> items = suggestions != null ? suggestions.getSuggestions() : null;
        if (items != null) {
            mRecyclerView.setAdapter(adapter);

            // Shows at most four cards on TV and three elsewhere; for example, six suggestions on
            // a phone show the first three. The adapter copies the sublist into its own list.
            int numItems = DeviceUtils.isTelevision(getContext().getApplicationContext())
                    ? 4
                    : 3;

            adapter.setItems(items.size() > numItems
                    ? items.subList(0, numItems)
                    : items);
        }

        // This event is logged on every setupView, whether or not any suggestions are shown.
        gaTracker.trackVideoNotificationWithCategory("video", "player autostart", "related format");

        String backgroundImageUrl = getArguments().getString("BUNDLE_BACKGROUND_IMAGE_URL");
        // The background loads only for a non-empty URL and is sized to the full screen.
        if (!TextUtils.isEmpty(backgroundImageUrl)) {
            ImageLoader.loadResizedDefault(
                    backgroundImageUrl,
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels,
                    mBackgroundImage);
        }
    }

    /**
     * The listener has no null check here, so it must be set before any card can be clicked.
     */
    private void onSuggestionClicked(SeriesSuggestions seriesSuggestions) {
        gaTracker.trackVideoNotificationWithCategory("video", "player autostart", "related format click");
        listener.onFormatSelected(seriesSuggestions);
    }

    public void setOnFormatSelectedListener(OnFormatSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the bound list, which is null before the views are bound and after unbind.
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
