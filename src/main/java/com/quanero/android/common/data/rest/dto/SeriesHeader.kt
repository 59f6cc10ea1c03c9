/*
 * Gson model of a series header; every field is nullable and defaults to null, so JSON keys that
 * are missing leave their fields null, and seasons stays a mutable list.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class SeriesHeader(
    @SerializedName("guid") var guid: String? = null,
    @SerializedName("channelId") var channelId: String? = null,
    @SerializedName("seasonId") var seasonId: Long? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("slug") var slug: String? = null,
    @SerializedName("summary") var summary: String? = null,
    @SerializedName("contextualLabel") var contextualLabel: String? = null,
    @SerializedName("seasons") var seasons: MutableList<Season>? = null,
    @SerializedName("theme") var theme: Theme? = null
)
