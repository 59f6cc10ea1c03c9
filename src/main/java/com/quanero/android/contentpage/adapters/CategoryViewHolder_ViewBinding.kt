/*
 * Binds a CategoryViewHolder's image, logo, name and hover views from its item view. Every lookup
 * is required.
 */
package com.quanero.android.contentpage.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import se.quanero.android.R

/**
 * The backticked name is the holder's binary class name plus _ViewBinding. That is the name
 * ButterKnife.bind looks for.
 */
class `CategoryBlockAdapter$CategoryViewHolder_ViewBinding`(
    target: CategoryBlockAdapter.CategoryViewHolder,
    source: View
) : Unbinder {
    /**
     * Nullable so that unbind can mark this binding as cleared. It is the only state the binding
     * keeps.
     */
    private var target: CategoryBlockAdapter.CategoryViewHolder? = target

    init {
        // Binding happens entirely during construction. A missing id or a view of another type
        // fails with a message naming the field.
        target.categoryImageView = Utils.findRequiredViewAsType(source, R.id.startpage_category_image, "field 'categoryImageView'", ImageView::class.java)
        target.logoImageView = Utils.findRequiredViewAsType(source, R.id.startpage_category_logo, "field 'logoImageView'", ImageView::class.java)
        target.categoryTextView = Utils.findRequiredViewAsType(source, R.id.startpage_category_text, "field 'categoryTextView'", TextView::class.java)
        target.hoverImageView = Utils.findRequiredViewAsType(source, R.id.startpage_category_hover, "field 'hoverImageView'", ImageView::class.java)
    }

    override fun unbind() {
        // A second unbind throws. Only this reference is dropped, and the holder's four view
        // fields keep their views.
        this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
    }
}
