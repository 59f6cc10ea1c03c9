/*
 * Wraps the "_embedded" object, whose "programs" list Gson parses into EmbeddedSeriesList.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class FavoriateMarksResponse(
    @SerializedName("_embedded") val embedded: EmbeddedSeriesList? = null
)
