/*
 * Gson holder for a JSON "programs" array; null when the key is absent.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class EmbeddedSeriesList(
    @SerializedName("programs")
    val programs: List<ProgramObject>? = null
)
