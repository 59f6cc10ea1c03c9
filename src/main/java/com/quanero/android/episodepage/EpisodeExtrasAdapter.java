/*
 * RecyclerView adapter that shows ProgramObject extras as rows with an image, title, relative date
 * and duration. setItems replaces the whole list and redraws it. Each bound row passes clicks,
 * with its item, to the optional OnExtraClickListener. Poster URLs are resized to the default list
 * image dimensions, which the constructor reads once.
 */
package com.quanero.android.episodepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.quanero.android.R;

public class EpisodeExtrasAdapter extends RecyclerView.Adapter<EpisodeExtrasAdapter.ExtraViewHolder> {
  private final List<ProgramObject> items = new ArrayList<>();
  private final int imageWidth;
  private final int imageHeight;
  private final Context context;
  private final OnExtraClickListener listener;

  public EpisodeExtrasAdapter(Context context, OnExtraClickListener listener) {
    // Keeps the application context rather than the caller's, so the adapter holds no reference to
    // an activity.
    this.context = context.getApplicationContext();
    this.listener = listener;

    // getDimension returns float pixels; the int cast drops any fraction.
    imageWidth = (int)this.context.getResources().getDimension(R.dimen.default_list_image_width);
    imageHeight = (int)this.context.getResources().getDimension(R.dimen.default_list_image_height);

    setHasStableIds(false);
  }

  /**
   * Copies the items into the adapter's own list, and a null argument just empties it.
   * notifyDataSetChanged redraws every row because no per-item diff is made.
   */
  public void setItems(List<ProgramObject> newItems) {
    items.clear();
    if(newItems != null) {
      items.addAll(newItems);
    }
    notifyDataSetChanged();
  }

  @Override
  public ExtraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episodepage_extra_item, parent, false);

    return new ExtraViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ExtraViewHolder holder, int position) {
    ProgramObject item = items.get(position);
    String imageUrl = ImageLoader.resizeUrl(item.getPosterUrl(), imageWidth, imageHeight);
    ImageLoader.loadWithPlaceholder(imageUrl, holder.imageView);

    holder.titleView.setText(item.getTitle());
    holder.subtitleView.setText(formatDate(item.getAvailabilityStart()));
    // Seconds are converted to milliseconds for formatDuration, so 90 s becomes 90000. A zero
    // duration hides the view instead of showing it.
    String timeString = DateFormatter.formatDuration(item.getDurationSeconds() * 1000);
    holder.durationView.setText(timeString);
    holder.durationView.setVisibility(item.getDurationSeconds() > 0 ? View.VISIBLE : View.GONE);


    // The lambda captures this position's item, so a recycled holder gets a new listener on each
    // bind that points at its current item.
    holder.itemView.setOnClickListener(v -> onItemClicked(item, v));
  }

  private void onItemClicked(ProgramObject item, View v) {
    // The listener may be null; clicks then do nothing.
    if(listener != null) {
      listener.onItemClick(item);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  private String formatDate(Date date) {
    return DateFormatter.formatTimeAgoWithCase(context.getApplicationContext(), date, true);
  }

  public interface OnExtraClickListener {
    void onItemClick(ProgramObject item);
  }

  public class ExtraViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView durationView;

    public ExtraViewHolder(View itemView) {
      super(itemView);

      imageView = (ImageView) itemView.findViewById(R.id.episode_extra_item_image);
      titleView = (TextView) itemView.findViewById(R.id.episode_extra_title);
      subtitleView = (TextView) itemView.findViewById(R.id.episode_extra_subtitle);
      durationView = (TextView) itemView.findViewById(R.id.episode_extra_duration);
    }
  }
}
