/*
 * Turns related series suggestions into cards, each with an image resized to the card dimensions,
 * a title, an optional subtitle and a channel logo. On TV, each card also gets focus styling. The
 * adapter keeps its own list, which setItems replaces, and forwards card clicks to
 * OnFormatClickListener.
 */
package com.quanero.android.videoplayer;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanero.android.common.custom_views.ChannelLogoView;
import com.quanero.android.common.data.rest.dto.SeriesSuggestions;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.leanback.TvCardFocusListener;

import java.util.ArrayList;
import java.util.List;

import se.quanero.android.R;

public class RelatedFormatsAdapter extends RecyclerView.Adapter<RelatedFormatsAdapter.FormatViewHolder> {

    /**
     * Caches the card's child lookups once per inflated view. The subtitle can be absent from the
     * layout, so binding checks it.
     */
    protected static class FormatViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        View titleWrapper;
        ChannelLogoView channelLogo;

        public FormatViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.formatpage_related_formats_image);
            this.title = itemView.findViewById(R.id.formatpage_related_formats_title);
            this.subtitle = itemView.findViewById(R.id.formatpage_related_format_subtitle);
            this.titleWrapper = itemView.findViewById(R.id.format_page_related_formats_title_wrapper);
            this.channelLogo = itemView.findViewById(R.id.channel_logo);
        }
    }

    private final OnFormatClickListener listener;
    /**
     * Card size in pixels, read once from resources and used to request resized images.
     */
    private final int itemWidth, itemHeight;

    private final LayoutInflater inflater;

    private List<SeriesSuggestions> items = new ArrayList<>();

    public interface OnFormatClickListener {
        void onFormatClicked(SeriesSuggestions suggestion);
    }

    RelatedFormatsAdapter(Context context, OnFormatClickListener listener) {
        this.listener = listener;
        // Inflates with the application context.
        this.inflater = LayoutInflater.from(context.getApplicationContext());

        Resources resources = context.getResources();

        itemWidth = (int) resources.getDimension(R.dimen.default_item_format_width);
        itemHeight = (int) resources.getDimension(R.dimen.default_item_format_height);
    }

    @Override
    public FormatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = inflater.inflate(R.layout.videoplayer_related_formats_item, parent, false);
        return new FormatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FormatViewHolder holder, int position) {
        final SeriesSuggestions item = items.get(position);

        // The 16:9 placeholder shows until the resized image loads.
        ImageLoader.loadWithResId(
                ImageLoader.resizeUrl(
                        item.getImageUrl(),
                        itemWidth, itemHeight),
                holder.image, R.drawable.placeholder_16_9);

        holder.title.setText(item.getTitle());

        // The subtitle is set only when the layout provides that view.
        if (holder.subtitle != null) {
            holder.subtitle.setText(item.getSubtitle());
        }

        holder.itemView.setOnClickListener((v) -> onFormatClicked(item, v));

        // The logo is set only for suggestions that have a channel.
        if (item.hasChannel()) {
            holder.channelLogo.setChannelId(item.getChannelId());
        } else {
            holder.channelLogo.setVisibility(View.GONE);
        }

        // On TV, focusing a card hides the dimming overlay, switches the title colour, selected
        // state and background highlight, and shows the subtitle; losing focus reverses all of
        // these.
        if(DeviceUtils.isTelevision(holder.itemView.getContext())) {
            holder.itemView.setOnFocusChangeListener(new TvCardFocusListener(holder.itemView.getContext(), holder.itemView, holder.title) {
                @Override
                public void onFocusStateChanged(final View v, final boolean hasFocus) {
                    v.findViewById(R.id.non_focus_overlay).setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
                    holder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), hasFocus ? R.color.tv_focused_text_color : R.color.tv_unfocused_text_color));
                    holder.title.setSelected(hasFocus);
                    if (holder.subtitle != null) {
                        holder.subtitle.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                    }

                    holder.titleWrapper.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), hasFocus ? R.color.tv_selected : R.color.transparent));
                }
            });
        }
    }

    private void onFormatClicked(SeriesSuggestions item, View v) {
        listener.onFormatClicked(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not affect it. A null argument clears the stored items.
     */
    public void setItems(List<SeriesSuggestions> items) {
        this.items.clear();

        if (items == null) return;

        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
