/*
 * Builds and binds Leanback start-page cards for category channels, each showing a title, a
 * category image and a logo. onCreateViewHolder inflates the card and sets its non-focus overlay
 * from the presenter-wide overlayHidden flag. onBindViewHolder fills the views and attaches one
 * FocusOverlayListener per view. On focus changes that listener toggles the selection marker and
 * the title's selected state. Its setNonFocusOverlayHidden override writes back into
 * overlayHidden, so cards created later start in the last reported overlay state.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.Presenter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.CategoryChannel
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.common.ui.loadImageWithPlaceholder
import com.quanero.android.leanback.OnRowSelectedListener
import se.quanero.android.R

class CategoryCardPresenter(private val componentName: String) : Presenter() {

    /**
     * Becomes true after setNonFocusOverlayHidden(true), which hides the overlay. Only
     * onCreateViewHolder reads it, so cards that already exist are changed only through their own
     * listener.
     */
    private var overlayHidden: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.tv_startpage_item_category, parent, false)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.isSelected = false

        // Overlay follows the last state reported through setNonFocusOverlayHidden
        view.findViewById<View>(R.id.non_focus_overlay)?.visibility = if (overlayHidden) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        return CategoryViewHolder(view, componentName)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // Both casts throw ClassCastException if the adapter hands over another item or holder
        // type.
        val category = item as CategoryChannel
        val holder = viewHolder as CategoryViewHolder

        with (holder) {
            titleView.text = category.title
            hoverImage.visibility = View.VISIBLE
            if (category.images?.categoryImage?.url != null) {
                categoryImage.loadImageWithPlaceholder(category.images.categoryImage?.url, categoryImage.width, categoryImage.height,
                        null)
            } else if (category.images?.logo?.url != null) {
                // Only a logo: the category image is loaded without placeholder
                categoryImage.loadImageWithPlaceholder(category.images.categoryImage?.url, categoryImage.width, categoryImage.height,
                        null)
            } else {
                // Neither an image URL nor a logo URL is present, so the hover image is removed
                // from layout and the category placeholder drawable is shown instead.
                hoverImage.visibility = View.GONE
                categoryImage.loadImageWithPlaceholder(category.images?.categoryImage?.url, categoryImage.width, categoryImage.height,
                        ContextCompat.getDrawable(viewHolder.view.context, R.drawable.category_placeholder))
            }
            // The logo is loaded in every branch, with a null URL when the category has no logo.
            val imageUrl = category.images?.logo?.url
            logoImage.loadImageInto(imageUrl, 0, logoImage.height)
        }

        // The check stops a reused view from getting a second listener. The listener keeps the
        // holder captured at its first bind.
        if (viewHolder.view.onFocusChangeListener !is FocusOverlayListener) {
            viewHolder.view.onFocusChangeListener = object : FocusOverlayListener(viewHolder.view) {
                override fun onFocusChanged(view: FocusOverlayListener, hasFocus: Boolean) {
                    holder.selectedImage.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                    holder.titleView.isSelected = hasFocus
                }

                override fun setNonFocusOverlayHidden(hidden: Boolean) {
                    super.setNonFocusOverlayHidden(hidden)
                    this@CategoryCardPresenter.overlayHidden = hidden
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {

    }

    class CategoryViewHolder(view: View, componentName: String) : Presenter.ViewHolder(view) {
        val categoryImage: ImageView = view.findViewById(R.id.startpage_category_image)
        val logoImage: ImageView = view.findViewById(R.id.startpage_category_logo)
        val titleView: TextView = view.findViewById(R.id.startpage_category_text)
        val selectedImage: ImageView = view.findViewById(R.id.startpage_category_selected)
        val hoverImage: ImageView = view.findViewById(R.id.startpage_category_hover)

        init {
            // Every card built by a presenter for the "all-categories" component hides its logo,
            // whatever the bound item holds.
            if (componentName == "all-categories") {
                logoImage.visibility = View.GONE
            }
        }
    }

    open class FocusOverlayListener(private val root: View) : View.OnFocusChangeListener, OnRowSelectedListener {
        private var lastFocus: Boolean? = null

        /**
         * onFocusChanged runs on every focus event, even when v is null.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            v?.run {
                if (hasFocus != lastFocus) {
                    setBackgroundColor(0x00000000)
                }
            }
            onFocusChanged(this, hasFocus)
        }

        /**
         * True hides the overlay (INVISIBLE) and false shows it. Nothing happens if the root has
         * no overlay view.
         */
        override fun setNonFocusOverlayHidden(hidden: Boolean) {
            root.findViewById<View?>(R.id.non_focus_overlay)?.visibility = if (hidden) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }

        /**
         * No-op hook that subclasses override to react to focus, as the bound card listener does.
         */
        open fun onFocusChanged(view: FocusOverlayListener, hasFocus: Boolean) {

        }
    }
}
