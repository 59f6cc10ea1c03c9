/*
 * Maps a content-stream JSON response with Gson into two branches: a list of prioritized streams,
 * each reaching its href through nested links and stream objects, and a streams object holding an
 * optional HLS string. Every parameter has a default, so fields the JSON omits keep those
 * defaults.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class ContentStream(
    @SerializedName("embedded") val embedded: Embedded? = null,
    @SerializedName("streams") val streams: Streams? = null
) {
    data class Embedded(
        @SerializedName("prioritizedStreams") val prioritizedStreams: List<PrioritizedStream> = emptyList()
    ) {
        data class PrioritizedStream(
            @SerializedName("links") val links: Links = Links()
        ) {
            data class Links(
                @SerializedName("stream") val stream: Stream = Stream()
            ) {
                data class Stream(
                    @SerializedName("href") val href: String = ""
                )
            }
        }
    }
    data class Streams(
        @SerializedName("hls") val hls: String? = null
    )
}
