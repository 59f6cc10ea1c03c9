/*
 * A channel or a category: its id (a channel's id is the channel code that programs name), name
 * and title, its images (logo, categoryImage) and the page it opens (primaryLink, else
 * fallbackLink).
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class CategoryChannel(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("images") val images: Images? = null,
    @SerializedName("_links") val links: CategoryLinks = CategoryLinks()
) {
    data class CategoryLinks(
        @SerializedName("primaryLink") val primaryLink: Link? = null,
        @SerializedName("fallbackLink") val fallbackLink: Link? = null
    )
}
