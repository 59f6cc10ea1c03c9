/*
 * ImageView whose bitmap and drawable setters do nothing, so any image passed through them is
 * dropped and the view gets no content from them.
 */
package com.quanero.android.common.custom_views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Image that doesn't do anything on set
 */
class NoImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs) {
    override fun setImageBitmap(bm: Bitmap?) {
        // Don't set anything
    }

    override fun setImageDrawable(d: Drawable?) {
        // Don't set any image
    }
}
