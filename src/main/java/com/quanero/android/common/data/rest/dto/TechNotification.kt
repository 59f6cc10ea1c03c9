/*
 * Reads a notifier payload using only its first notification: whether its type is "techError", its
 * text, and its message link, with empty strings when absent.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class TechNotification(
    @SerializedName("embedded") val embedded: NotifierEmbedded = NotifierEmbedded()
) {

    fun isTechError() =
        embedded.notifications?.firstOrNull()?.data?.messageType == "techError"
    fun getMessage() = embedded.notifications?.firstOrNull()?.data?.text ?: ""
    fun getLink() = embedded.notifications?.firstOrNull()?.links?.messageLink?.href ?: ""
}
