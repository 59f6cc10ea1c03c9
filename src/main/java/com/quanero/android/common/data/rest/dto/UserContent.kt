/*
 * Gson model holding only a nullable title, which is null when absent.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class UserContent(@SerializedName("title") var title: String? = null)
