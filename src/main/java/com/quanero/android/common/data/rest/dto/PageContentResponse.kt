/*
 * Top-level page response: an optional type string, blocks under "_embedded" and links under
 * "_links", all nullable.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class PageContentResponse(
    @SerializedName("type") val type: String? = null,
    @SerializedName("_embedded") val embedded: EmbeddedQuaneroBlocks? = null,
    @SerializedName("_links") val links: Links? = null
)
