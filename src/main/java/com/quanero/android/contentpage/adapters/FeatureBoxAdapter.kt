/*
 * Binds `ProgramObject` items into full-width feature boxes whose image height is set for 16:9
 * from the screen width. Both sizes are computed once, when the adapter is created. The view type
 * is the layout resource id itself, so onCreateViewHolder can inflate it directly.
 * onBindViewHolder fills text, badges, the live label and the channel logo, then sets a fresh
 * click listener that hands the program and the resized image URL to onSeriesClicked.
 */
package com.quanero.android.contentpage.adapters

import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.BaseApplication
import com.quanero.android.common.custom_views.ChannelLogoView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.getTemporalContextLabel
import com.quanero.android.common.ui.isQuaneroExclusive
import com.quanero.android.common.ui.isShowChannelBug
import com.quanero.android.common.ui.setStartPageTextOrHide
import com.quanero.android.common.ui.setTextOrHide
import com.quanero.android.contentpage.ContentAdapter.ContentListener
import com.quanero.android.startpage.StartPageBlob
import se.quanero.android.R

class FeatureBoxAdapter(private val leadingHeader: Boolean, listener: ContentListener) : ContentPageAdapter<FeatureBoxAdapter.FeatureBoxViewHolder, ProgramObject>(listener) {

    private val screenWidth: Int
    private val imageHeight: Int

    init {
        val resources: Resources = BaseApplication.getInstance().resources
        screenWidth = resources.displayMetrics.widthPixels
        // 16:9 image
        imageHeight = (screenWidth * (9f / 16f)).toInt()
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can get the top layout, and only when leadingHeader is false;
        // every other position uses the regular feature box layout.
        return if (position == 0 && !leadingHeader) R.layout.startpage_item_top_feature_box else R.layout.startpage_item_feature_box
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureBoxViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return FeatureBoxViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeatureBoxViewHolder, position: Int) {
        // Every item is assumed to be a `ProgramObject`; any other type throws ClassCastException.
        val program: ProgramObject = items[position] as ProgramObject
        holder.title.text = program.title
        // The label appears when the program is flagged live and its broadcast start is not in the
        // future.
        holder.liveLabel.visibility = if (program.isLiveNow() && !DateFormatter.isInFuture(program.broadcast?.start)) View.VISIBLE else View.GONE

        holder.subtitle.setTextOrHide(program.series?.label)
        holder.blobLabel.setTextOrHide(program.series?.blob)
        if (holder.formatBlob != null) {
            holder.formatBlob.setStartPageTextOrHide(program.getTemporalContextLabel())
        }
        val imageUrl: String? = program.images?.secondary?.url
        // The URL returned here is kept so the click listener can pass the same resized image on.
        val resizedUrl = ImageLoader.loadResized(imageUrl, screenWidth, imageHeight, holder.image, R.drawable.placeholder_16_9)
        holder.exclusiveBadge.visibility = if (program.isQuaneroExclusive()) View.VISIBLE else View.GONE

        holder.channelLogo.setChannelId(if (program.isShowChannelBug()) {
            program.channels?.firstOrNull()?.id?.let { Integer.parseInt(it) } ?: -1
        } else {
            -1
        })

        // The listener is set on every bind so it captures this position's program directly
        // instead of looking it up at tap time.
        holder.itemView.setOnClickListener {
            listener.onSeriesClicked(program, resizedUrl, gaTrackingName)
        }

    }


    class FeatureBoxViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val image: ImageView = rootView.findViewById(R.id.feature_box_image)
        val exclusiveBadge: ImageView = rootView.findViewById(R.id.feature_box_quanero_exclusive)
        val channelLogo: ChannelLogoView = rootView.findViewById(R.id.channel_logo)
        val title: TextView = rootView.findViewById(R.id.feature_box_title)
        val subtitle: TextView = rootView.findViewById(R.id.feature_box_subtitle)
        val liveLabel: TextView = rootView.findViewById(R.id.feature_box_live)
        val blobLabel: TextView = rootView.findViewById(R.id.feature_box_blob)
        /**
         * findViewById returns null when the inflated layout lacks this view, so onBindViewHolder
         * checks formatBlob before using it.
         */
        val formatBlob: StartPageBlob? = rootView.findViewById(R.id.featurebox_format_blob)

        init {
            // The label starts hidden, and onBindViewHolder shows it for live programs.
            liveLabel.visibility = View.GONE
        }
    }

}
