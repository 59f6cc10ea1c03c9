/*
 * Renders one featured program from a content block as a full-width card. The first program in the
 * block supplies the image, title, subtitle and competition label. The image is loaded at screen
 * width, with a height taken from the layout's dimension ratio. The link the loader returns is
 * passed to the content listener when the card is tapped. Live programs show the latest video's
 * title and a formatted start date in place of the program title and series title.
 */
package com.quanero.android.contentpage.blocks

import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.setTextOrHide
import com.quanero.android.contentpage.BlockViewHolder
import com.quanero.android.contentpage.ContentAdapter
import se.quanero.android.R

class FeatureItemViewHolder(rootView: View, contentListener: ContentAdapter.ContentListener) : BlockViewHolder(rootView, contentListener) {

    private val imageView: ImageView = rootView.findViewById(R.id.feature_item_image)
    private val titleView: TextView = rootView.findViewById(R.id.feature_item_title)
    private val subtitleView: TextView = rootView.findViewById(R.id.feature_item_subtitle)
    private val competitionView: TextView = rootView.findViewById(R.id.feature_item_competition)

    override fun bind(block: Block, blockIndex: Int) {
        // Only the first program is used. A missing wrapper or an empty list leaves program null,
        // and then every text below becomes null.
        val program = block.programWrapper?.programList?.firstOrNull()
        val imageWidth = imageView.context.resources.displayMetrics.widthPixels
        // Height follows the image's "width:height" dimension ratio at full screen width
        val imageHeight = (imageView.layoutParams as ConstraintLayout.LayoutParams)
                .let {
                    val splitRatio = it.dimensionRatio.split(":")
                    when (splitRatio.size) {
                        // Example: a ratio of "16:9" on a 1080-pixel-wide screen gives 9 * 1080 /
                        // 16 = 607, using integer division. A ratio that does not split into
                        // exactly two parts gives height 0.
                        2 -> splitRatio[1].toInt() * imageWidth / splitRatio[0].toInt()
                        else -> 0
                    }
                }
        val imageUrl: String? = program?.images?.imageUrl?.url
        val imageLink = ImageLoader.loadResizedDefault(imageUrl, imageWidth, imageHeight, imageView)
        // A null program counts as not live.
        val isLive: Boolean = program?.isLiveNow() ?: false
        titleView.text = when (isLive) {
            true -> program?.series?.latestVideo?.title
            false -> program?.title
        }
        subtitleView.text = program?.series?.title
        // A start date is kept only for live programs, so non-live or dateless items fall back to
        // the series title below.
        val liveDate = when (isLive) {
            true -> program?.broadcast?.start
            false -> null
        }
        subtitleView.text = when (liveDate) {
            null -> program?.series?.title
            else -> itemView.context.getString(R.string.videoplayer_live_date, DateFormatter.formatDateWithCase(itemView.context, liveDate, false))
        }
        val competition = program?.subcategories?.firstOrNull()?.name
        // On tablets the competition text is always assigned, even when it is null. On phones it
        // goes through setTextOrHide instead.
        when (DeviceUtils.isTablet(itemView.context)) {
            true -> competitionView.text = competition
            false -> competitionView.setTextOrHide(competition)
        }

        // The click hands over the image link from the loader together with the block's tracking
        // name.
        itemView.setOnClickListener { program?.let { listener?.onSeriesClicked(it, imageLink, block.gaTrackingName) } }
    }

    override fun getScrollPosition(): Int = 0

    companion object {
        fun create(parent: ViewGroup?, contentListener: ContentAdapter.ContentListener): FeatureItemViewHolder {
            return FeatureItemViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.content_feature_item, parent, false), contentListener)
        }
    }
}
