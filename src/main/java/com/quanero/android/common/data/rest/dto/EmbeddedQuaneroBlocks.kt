/*
 * Reads the JSON "quaneroBlocks" array into the property blocks, which is null when missing.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class EmbeddedQuaneroBlocks(
    @SerializedName("quaneroBlocks")
    val blocks: List<Block>? = null
)
