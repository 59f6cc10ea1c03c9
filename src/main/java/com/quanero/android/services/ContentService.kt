/*
 * Retrofit endpoints whose whole target comes from the caller through @Url, so no path is fixed
 * here. Each method returns a LiveData that emits one ApiResponse around the parsed body, which is
 * nullable in every call except fetchStreamProgress. Only the account, subscription and profile
 * calls send an Authorization header, and the caller builds its full value.
 */
package com.quanero.android.services

import android.arch.lifecycle.LiveData
import com.google.gson.JsonObject
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ContentAdInfo
import com.quanero.android.common.data.rest.dto.FavoriateMarksResponse
import com.quanero.android.common.data.rest.dto.PageContentResponse
import com.quanero.android.common.data.rest.dto.ProgramObjectListResponse
import com.quanero.android.common.data.rest.dto.ServerTime
import com.quanero.android.common.data.rest.dto.StreamProgressResponse
import com.quanero.android.common.statistics.clientstream.ClientStreamPayload
import com.quanero.android.common.statistics.clientstream.ClientStreamSessionResponse
import com.quanero.android.data.resource.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface ContentService {

    @GET
    fun fetchPage(@Url url: String): LiveData<ApiResponse<PageContentResponse>>

    @GET
    fun fetchServerTime(@Url url: String): LiveData<ApiResponse<ServerTime>>

    /**
     * Returns the body as an untyped Gson JsonObject, for callers that read its fields themselves.
     */
    @GET
    fun fetchJson(@Url url: String): LiveData<ApiResponse<JsonObject>>

    @GET
    fun fetchAuthenticatedBlock(@Url url: String, @Header("Authorization") auth: String): LiveData<ApiResponse<Block>>

    @GET
    fun fetchStreamProgress(@Url url: String, @Header("Authorization") auth: String): LiveData<ApiResponse<StreamProgressResponse>>

    @GET
    fun fetchBlock(@Url url: String): LiveData<ApiResponse<Block>>

    @GET
    fun fetchFavoriteMarks(@Url profileUrl: String, @Header("Authorization") auth: String): LiveData<ApiResponse<FavoriateMarksResponse>>

    @GET
    fun fetchSearchResults(@Url url: String): LiveData<ApiResponse<ProgramObjectListResponse>>

    @GET
    fun fetchContentAdInfo(@Url url: String): LiveData<ApiResponse<ContentAdInfo>>

    /**
     * Posts the payload as the request body, serialized by the configured converter, and returns
     * the session response the server sends back.
     */
    @POST
    fun postClientStream(@Url url: String, @Body payload: ClientStreamPayload):
            LiveData<ApiResponse<ClientStreamSessionResponse>>
}
