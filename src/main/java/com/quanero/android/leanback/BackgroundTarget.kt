/*
 * A Glide target that loads a page image, resized to the screen width, into a leanback
 * BackgroundManager, and clears the background when a page has no image.
 */
package com.quanero.android.leanback

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v17.leanback.app.BackgroundManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quanero.android.common.ui.ImageLoader
import se.quanero.android.R

class BackgroundTarget(private val app : Application, private val backgroundManager : BackgroundManager?)
    : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // A bitmap that arrives with no manager, or after the manager is detached, is dropped.
        if (backgroundManager?.isAttached != true) return
        backgroundManager.setBitmap(resource)
    }

    /**
     * This is left empty, so a cleared load keeps the current background.
     */
    override fun onLoadCleared(placeholder: Drawable?) { }

    fun loadBackground(pageImageUrl: String?){
        if (pageImageUrl?.isNotEmpty() == true){
            val resizedUrl : String = ImageLoader.resizeToScreenWidth(pageImageUrl, app.resources)
            Glide.with(app.applicationContext).asBitmap().load(resizedUrl)
                .apply(RequestOptions.placeholderOf(R.color.white_grey)).into(this)
        } else if (backgroundManager?.isAttached == true && backgroundManager.drawable != null) {
            backgroundManager.setBitmap(null)
        }
    }
}
