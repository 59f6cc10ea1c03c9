/*
 * Retrofit endpoints that star or unstar one media item for a user. Each returns a LiveData that
 * emits the wrapped response, and the caller supplies the user id, media GUID and Authorization
 * header.
 */
package com.quanero.android.services

import android.arch.lifecycle.LiveData
import com.quanero.android.data.resource.ApiResponse
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface StarredMarksService {

    /**
     * The timestamp is sent as the last path segment, while the DELETE takes none.
     */
    @PUT("/user-program-marks/quanero/starred/users/{userId}/mediaGuids/{mediaGuid}/{timestamp}")
    fun setStarred(@Path("userId") userId: String,
                   @Path("mediaGuid") mediaGuid: String,
                   @Path("timestamp") timestamp: Long,
                   @Header("Authorization") auth: String): LiveData<ApiResponse<Void?>>

    @DELETE("/user-program-marks/quanero/starred/users/{userId}/mediaGuids/{mediaGuid}")
    fun removeStarred(@Path("userId") userId: String,
                      @Path("mediaGuid") mediaGuid: String,
                      @Header("Authorization") auth: String): LiveData<ApiResponse<Void?>>
}
