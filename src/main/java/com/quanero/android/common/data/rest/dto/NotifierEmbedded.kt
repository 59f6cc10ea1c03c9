/*
 * Holds the "notifications" array; an absent key gives an empty list, not null.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class NotifierEmbedded(
    @SerializedName("notifications")
    val notifications: List<Notification> = emptyList()
)
