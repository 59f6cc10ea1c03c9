/*
 * Holds a recommendation subscription's display fields; timestamp is declared in the body, so
 * equals, hashCode and toString ignore it.
 */
package com.quanero.android.leanback.recommendation.model

data class Subscription(
        val name: String? = null,
        val description: String? = null,
        val appLinkIntentUri: String? = null,
        val channelLogo: Int = 0
) {
    var timestamp: Long = 0
}
