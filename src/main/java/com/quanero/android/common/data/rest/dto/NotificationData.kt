/*
 * Flat notification fields read by Gson. The timestamp is parsed as an Int, and absent fields fall
 * back to an empty string or zero.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class NotificationData(
    @SerializedName("id") val id: String = "",
    @SerializedName("timestamp") val timestamp: Int = 0,
    @SerializedName("messageType") val messageType: String = "",
    @SerializedName("text") val text: String = ""
)
