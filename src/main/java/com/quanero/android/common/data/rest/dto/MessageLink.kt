/*
 * Holds a single href string, which stays empty when the JSON omits it.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class MessageLink(
    @SerializedName("href") val href: String = ""
)
