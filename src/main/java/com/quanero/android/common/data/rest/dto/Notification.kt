/*
 * Pairs notification data with its links; each falls back to an empty default object when its key
 * is absent.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class Notification(
    @SerializedName("data") val data: NotificationData = NotificationData(),
    @SerializedName("links") val links: NotifierLinks = NotifierLinks()
)
