/*
 * Gson holder for a "streamsProgress" array, left null when the response omits it.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class EmbeddedStreamProgresses(
    @SerializedName("streamsProgress")
    val streamsProgress: List<StreamProgress>? = null
)
