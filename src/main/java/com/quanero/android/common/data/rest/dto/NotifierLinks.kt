/*
 * Wraps the "messageLink" object, which defaults to a MessageLink with an empty href.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class NotifierLinks(
    @SerializedName("messageLink") val messageLink: MessageLink = MessageLink()
)
