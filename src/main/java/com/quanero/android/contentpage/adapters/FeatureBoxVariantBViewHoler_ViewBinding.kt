/*
 * Binds a FeatureBoxVariantBViewHoler's image, texts and dark band from its item view, and clears
 * them on unbind. Every lookup is required.
 */
package com.quanero.android.contentpage.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import se.quanero.android.R

/**
 * Named like the other bindings, as the nested holder's binary name plus _ViewBinding, so Butter
 * Knife can find it by name.
 */
class `FeatureBoxBlockVariantBAdapter$FeatureBoxVariantBViewHoler_ViewBinding`(
    target: FeatureBoxBlockVariantBAdapter.FeatureBoxVariantBViewHoler,
    source: View
) : Unbinder {
    private var target: FeatureBoxBlockVariantBAdapter.FeatureBoxVariantBViewHoler? = target

    /**
     * Seven required lookups assign the holder's fields during construction. If any id is missing
     * from the item layout, construction fails with a message naming that field.
     */
    init {
        target.seriesImageView = Utils.findRequiredViewAsType(source, R.id.feature_box_image, "field 'seriesImageView'", ImageView::class.java)
        target.featureBoxTitleTextView = Utils.findRequiredViewAsType(source, R.id.feature_box_title, "field 'featureBoxTitleTextView'", TextView::class.java)
        target.featureBoxSubTitleTextView = Utils.findRequiredViewAsType(source, R.id.feature_box_subtitle, "field 'featureBoxSubTitleTextView'", TextView::class.java)
        target.labelTextView = Utils.findRequiredViewAsType(source, R.id.label_textView, "field 'labelTextView'", TextView::class.java)
        target.liveTextView = Utils.findRequiredViewAsType(source, R.id.feature_box_live, "field 'liveTextView'", TextView::class.java)
        target.blobTextView = Utils.findRequiredViewAsType(source, R.id.feature_box_blob, "field 'blobTextView'", TextView::class.java)
        // findRequiredView does no type check, so black_view can be any kind of View. Each of the
        // six lookups above must find an ImageView or a TextView.
        target.blackView = Utils.findRequiredView(source, R.id.black_view, "field 'blackView'")
    }

    override fun unbind() {
        // Sets only this binding's own reference to null. The holder's fields assigned in init are
        // left as they are, and a second call throws.
        this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
    }
}
