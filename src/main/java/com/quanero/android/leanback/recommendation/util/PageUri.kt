/*
 * Packs a page URL and a page name into a custom-scheme URI as its first two path segments, and
 * reads them back by position.
 */
package com.quanero.android.leanback.recommendation.util

import android.net.Uri

object PageUri {
    /**
     * Returns null when the URI has no segment at the index, so short URIs yield null instead of
     * throwing.
     */
    private fun getPathSegment(uri: Uri, index: Int): String? {
        val pathSegments = uri.pathSegments
        return if (pathSegments.isNotEmpty() && pathSegments.size > index) {
            pathSegments[index]
        } else null
    }

    fun getPage(uri: Uri): String? = getPathSegment(uri, 1)

    fun getPageUrl(uri: Uri): String? = getPathSegment(uri, 0)

    /**
     * Each value is appended as its own path segment, so getPageUrl and getPage read them back
     * from positions 0 and 1.
     */
    fun buildUri(pageUrl: String, page: String): Uri =
            Uri.parse("tvrecommendation://com.quanero.android")
                    .buildUpon()
                    .appendPath(pageUrl)
                    .appendPath(page)
                    .build()
}
