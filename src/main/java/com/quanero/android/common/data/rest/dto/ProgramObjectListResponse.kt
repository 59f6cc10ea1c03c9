/*
 * Top-level response whose "_embedded" object Gson parses into ProgramWrapper; it is null if
 * absent.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class ProgramObjectListResponse(
    @SerializedName("_embedded")
    val embedded: ProgramWrapper? = null
)
