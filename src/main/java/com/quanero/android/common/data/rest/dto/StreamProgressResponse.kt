/*
 * Gson wrapper that maps the "_embedded" JSON object of a stream progress response.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class StreamProgressResponse(@SerializedName("_embedded") var embedded: EmbeddedStreamProgresses? = null)
