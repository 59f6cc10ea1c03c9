/*
 * Shows program items as full-width feature tiles and reports taps as series clicks. The image
 * size is computed once from the screen width. The init block derives the image height and the
 * dark band height before any view holder exists. Both onBindViewHolder and the holder's click
 * handler reuse those sizes, so the loaded image and the forwarded image URL use the same
 * dimensions. Binding picks either a live state or a temporal-label state for each item.
 */
package com.quanero.android.contentpage.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.getTemporalContextLabel
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.common.ui.setTextOrHide
import com.quanero.android.contentpage.ContentAdapter
import se.quanero.android.R

/**
 * Adapter for the variant B feature box block.
 */
class FeatureBoxBlockVariantBAdapter(listener: ContentAdapter.ContentListener) : ContentPageAdapter<FeatureBoxBlockVariantBAdapter.FeatureBoxVariantBViewHoler, ProgramObject>(listener) {
  /**
   * Captured once in init from the application's display metrics; all three sizes stay fixed for
   * the adapter's lifetime.
   */
  private val screenWidth: Int
  private val imageHeight: Int
  private val blackViewHeight: Int

  init {
    val resources = BaseApplication.getInstance().resources
    this.screenWidth = resources.displayMetrics.widthPixels
    // For a 1080 px wide screen this gives 607 px (607.5 truncated by toInt), and the band height
    // becomes 242 px (242.8 truncated).
    this.imageHeight = (screenWidth * 0.5625f).toInt()
    this.blackViewHeight = (imageHeight * 0.4).toInt()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureBoxBlockVariantBAdapter.FeatureBoxVariantBViewHoler {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.featurebox_variant_b_item, parent, false)
    return FeatureBoxVariantBViewHoler(view)
  }

  override fun onBindViewHolder(viewHolder: FeatureBoxBlockVariantBAdapter.FeatureBoxVariantBViewHoler, position: Int) {
    // Assumes every entry in items is a ProgramObject; any other type throws ClassCastException.
    val item = items[position] as ProgramObject

    val seriesImageView = viewHolder.seriesImageView
    val imageUrl = item.images?.poster?.url
    seriesImageView.loadImageInto(imageUrl, screenWidth, imageHeight)

    val fbTitleView = viewHolder.featureBoxTitleTextView
    fbTitleView.setTextOrHide(item.title)

    val fbSubTitleView = viewHolder.featureBoxSubTitleTextView
    fbSubTitleView.setTextOrHide(item.series?.subtitle)

    // When the item reports live and its broadcast start is not in the future, the live view is
    // shown and the temporal label hidden. Otherwise the label is set through setTextOrHide. The
    // blob text is set in both branches.
    if (item.isLiveNow() && !DateFormatter.isInFuture(item.broadcast?.start)) {
      viewHolder.liveTextView.visibility = View.VISIBLE
      viewHolder.labelTextView.visibility = View.GONE
      val blobView = viewHolder.blobTextView
      blobView.setTextOrHide(item.series?.blob)
    } else {
      viewHolder.liveTextView.visibility = View.GONE
      val labelTextView = viewHolder.labelTextView
      val temporalContextLabel = item.getTemporalContextLabel()
      // A null label stays null and is passed as-is to setTextOrHide.
      val temporalLabelText = temporalContextLabel?.toUpperCase()
      labelTextView.setTextOrHide(temporalLabelText)
      val blobView = viewHolder.blobTextView
      blobView.setTextOrHide(item.series?.blob)
    }
  }

  /**
   * Binds its views, registers itself as the click handler and sizes the dark band once at
   * creation, because blackViewHeight never changes.
   */
  inner class FeatureBoxVariantBViewHoler(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    @BindView(R.id.feature_box_image)
    lateinit var seriesImageView: ImageView
    @BindView(R.id.feature_box_title)
    lateinit var featureBoxTitleTextView: TextView
    @BindView(R.id.feature_box_subtitle)
    lateinit var featureBoxSubTitleTextView: TextView
    @BindView(R.id.label_textView)
    lateinit var labelTextView: TextView
    @BindView(R.id.feature_box_live)
    lateinit var liveTextView: TextView
    @BindView(R.id.feature_box_blob)
    lateinit var blobTextView: TextView
    @BindView(R.id.black_view)
    lateinit var blackView: View

    init {
      ButterKnife.bind(this, itemView)
      itemView.setOnClickListener(this)
      // The existing layout params are changed in place and then reassigned, so the band takes the
      // precomputed height across the full width.
      val params = this.blackView.layoutParams
      params.height = blackViewHeight
      params.width = ViewGroup.LayoutParams.MATCH_PARENT
      this.blackView.layoutParams = params
    }

    override fun onClick(view: View?) {
      if (adapterPosition == RecyclerView.NO_POSITION) return
      val item = items[adapterPosition] as ProgramObject
      val imageUrl = item.images?.poster?.url
      // Resized with the same width and height used in onBindViewHolder, so the listener gets a
      // URL matching the size of the image that was shown.
      val resizedImageUrl = ImageLoader.resizeUrl(imageUrl, screenWidth, imageHeight)
      listener.onSeriesClicked(item, resizedImageUrl, gaTrackingName)
    }
  }
}
