/*
 * How far the user has watched one episode (guid): position and duration in milliseconds,
 * progress as a fraction of 1, and when it was last watched (epoch milliseconds).
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class StreamProgress(
    @SerializedName("guid") val guid: String? = null,
    @SerializedName("position") val position: Long? = null,
    @SerializedName("progress") val progress: Double? = null,
    @SerializedName("duration") val duration: Long? = null,
    @SerializedName("dateWatchedMillis") val dateWatchedMillis: Long? = null
)
