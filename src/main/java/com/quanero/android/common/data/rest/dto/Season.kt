/*
 * Season record: guid defaults to 0, and "tvSeasonNumber" is read into number, which is null if
 * missing.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class Season(
    @SerializedName("guid")
    val guid: Long = 0L,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("tvSeasonNumber")
    val number: Int? = null
)
