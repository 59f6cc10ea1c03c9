/*
 * Binds a list of CategoryChannel items into tiles for a category or channel block, and turns taps
 * into category-click callbacks on the shared listener. Each view holder reads the constructor's
 * blockType when it is created. So all holders of one adapter share the same type, section slug,
 * logo visibility and overlay tint. onBindViewHolder fills the title and images for a position.
 * The holder's click handler reads the item at its current adapterPosition from the same items
 * list.
 */
package com.quanero.android.contentpage.adapters

import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.quanero.android.common.data.rest.dto.CategoryChannel
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.common.ui.loadImageWithPlaceholder
import com.quanero.android.contentpage.ContentAdapter
import se.quanero.android.R

/**
 * Adapter for the different category/channel blocks.
 */
class CategoryBlockAdapter(val blockType: Int, listener: ContentAdapter.ContentListener) : ContentPageAdapter<CategoryBlockAdapter.CategoryViewHolder, CategoryChannel>(listener) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryBlockAdapter.CategoryViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.startpage_item_category, parent, false)
    return CategoryViewHolder(view)
  }

  override fun onBindViewHolder(viewHolder: CategoryBlockAdapter.CategoryViewHolder, position: Int) {
    // The cast assumes every entry in items is a CategoryChannel; any other type throws
    // ClassCastException here.
    val item = items[position] as CategoryChannel
    val categoryImageView = viewHolder.categoryImageView
    val categoryTextView = viewHolder.categoryTextView

    // Each space becomes a line break, so a title like "Drama Series" shows on two lines; a null
    // title leaves the text null.
    categoryTextView.text = item.title?.replace(" ", "\n")

    val categoryImageUrl = item.images?.categoryImage?.url
    viewHolder.hoverImageView.visibility = View.VISIBLE
    // The category image takes priority: the logo branch and the placeholder branch run only when
    // there is no category image URL.
    if (categoryImageUrl != null) {
      categoryImageView.loadImageWithPlaceholder(categoryImageUrl, categoryImageView.width, categoryImageView.height, null)
    } else if (item.images?.logo?.url != null) {
      categoryImageView.loadImageWithPlaceholder(item.images?.logo?.url, categoryImageView.width, categoryImageView.height, null)
    } else {
      // Neither image is available: hide the hover overlay and show the placeholder
      viewHolder.hoverImageView.visibility = View.GONE
      val context = viewHolder.itemView.context
      val placeholder = ContextCompat.getDrawable(context, R.drawable.category_placeholder)
      categoryImageView.loadImageWithPlaceholder(categoryImageUrl, categoryImageView.width, categoryImageView.height, placeholder)
    }

    val logoImageView = viewHolder.logoImageView
    // This runs for every item, including block type 23, where the holder has hidden this view; a
    // null logo URL is passed through unchanged.
    logoImageView.loadImageInto(item.images?.logo?.url, 0, logoImageView.height)
  }

  inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    @BindView(R.id.startpage_category_image)
    lateinit var categoryImageView: ImageView
    @BindView(R.id.startpage_category_logo)
    lateinit var logoImageView: ImageView
    @BindView(R.id.startpage_category_text)
    lateinit var categoryTextView: TextView
    @BindView(R.id.startpage_category_hover)
    lateinit var hoverImageView: ImageView

    /**
     * Set once in init from blockType and sent unchanged with every click.
     */
    private val type: String
    private val sectionSlug: String

    init {
      ButterKnife.bind(this, itemView)

      // Block type 23 shows categories; any other type shows channels
      if (blockType == 23) {
        type = "category"
        sectionSlug = "all-categories"
        logoImageView.visibility = View.GONE
        hoverImageView.setColorFilter(ContextCompat.getColor(itemView.context, R.color.stratos_alpha_0), PorterDuff.Mode.SRC_IN)
      } else {
        type = "channel"
        sectionSlug = "all-channels"
        hoverImageView.setColorFilter(ContextCompat.getColor(itemView.context, R.color.black_alpha_60), PorterDuff.Mode.SRC_IN)
      }

      itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
      // adapterPosition is read at click time, so the item comes from the list's current state
      // rather than from the position at bind time.
      if (adapterPosition == RecyclerView.NO_POSITION) return
      val item = items[adapterPosition] as CategoryChannel
      val title = item.title ?: ""
      // The primary link is preferred, then the fallback; if neither has an href, an empty string
      // is sent.
      val href: String = item.links.primaryLink?.href ?: item.links.fallbackLink?.href ?: ""
      listener.onCategoryClicked(title, href, sectionSlug, type)
    }
  }
}
