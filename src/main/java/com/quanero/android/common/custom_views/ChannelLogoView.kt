/*
 * Image view that shows a channel logo only for channel ids listed in a comma-separated remote
 * config value. That value is read once, when the view is created.
 */
package com.quanero.android.common.custom_views

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quanero.android.common.ui.ImageLoader

class ChannelLogoView: AppCompatImageView {

    private val channelIds: List<String>

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        val channelList = FirebaseRemoteConfig.getInstance().getString("android_channel_logos_to_show")
        // Entries are kept exactly as split, with no trimming, so an id matches only when its
        // decimal text equals an entry exactly.
        channelIds = channelList.split(",")
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)  {
        val channelList = FirebaseRemoteConfig.getInstance().getString("android_channel_logos_to_show")
        channelIds = channelList.split(",")
    }

    fun setChannelId(channelId: Int) {
        if (channelIds != null && channelIds.contains(channelId.toString())) {
            this.setVisibility(View.VISIBLE)
            ImageLoader.loadWithPlaceholder(ImageLoader.channelLogoUrl(channelId), this)
        } else {
            // GONE rather than INVISIBLE, so an unlisted channel takes no layout space.
            this.setVisibility(View.GONE)
        }
    }

    fun loadLogo(channelId: Int?){
        // Loads the logo for any non-null id, without checking the config list or changing
        // visibility.
        channelId?.let { ImageLoader.loadWithPlaceholder(ImageLoader.channelLogoUrl(channelId),this) }
    }
}
