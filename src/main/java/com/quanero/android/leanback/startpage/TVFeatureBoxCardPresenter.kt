/*
 * Draws a feature-box program as a large hero card: its image at card size, its title and its
 * series title, with the TV card focus styling.
 */
package com.quanero.android.leanback.startpage

import android.content.Context
import android.support.v17.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.leanback.TvCardFocusListener
import se.quanero.android.R

class TVFeatureBoxCardPresenter(context: Context) : Presenter() {

    /**
     * The card size is read once per presenter in pixels and is passed with every image URL to
     * loadImageInto.
     */
    private val cardWidth = context.resources.getDimensionPixelSize(R.dimen.tv_feature_box_width)
    private val cardHeight = context.resources.getDimensionPixelSize(R.dimen.tv_feature_box_height)

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.tv_feature_box_item, parent, false)
        // The card has to take focus itself, in touch mode too, so the focus listener set below
        // fires on it.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        val holder = FeatureBoxViewHolder(view)
        // The listener is set once per holder, not on each bind. TVFeatureBoxRowPresenter later
        // reaches it through onFocusChangeListener when the row's selection changes.
        view.onFocusChangeListener = TvCardFocusListener(view.context, view, holder.titleView)
        return holder
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // The casts assume the holder was made by onCreateViewHolder and the item is a
        // ProgramObject, as ProgramBlockRow supplies. Any other item type throws
        // ClassCastException.
        val holder = viewHolder as FeatureBoxViewHolder
        val program = item as ProgramObject
        // The image URL falls back to the banner. For example, when images or its imageUrl is
        // null, getBannerUrl() is loaded instead.
        holder.imageView.loadImageInto(program.images?.imageUrl?.url ?: program.getBannerUrl(), cardWidth, cardHeight)
        holder.titleView.text = program.title
        // A program without a series sets a null text, which clears the subtitle a recycled holder
        // showed before.
        holder.subtitleView.text = program.series?.title
    }

    /**
     * Nothing is reset on unbind, because the next bind overwrites the image and both texts.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {}

    /**
     * The three child views are looked up once per holder, so binds never search the view tree. A
     * missing id fails when the holder is built.
     */
    class FeatureBoxViewHolder(view: View) : Presenter.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.tv_feature_box_image)
        val titleView: TextView = view.findViewById(R.id.tv_feature_box_title)
        val subtitleView: TextView = view.findViewById(R.id.tv_feature_box_subtitle)
    }
}
