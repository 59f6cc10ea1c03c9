/*
 * Fetches data from the content API and turns each reply into the value that screens use: page
 * blocks, stream URLs, ad data, favourite state, watch progress, search results, technical
 * notices, deep-link targets and server time. Every public method builds a one-off
 * NetworkBoundResource. Its createCall picks a URL and sends it through ContentService; the URL
 * often comes from the application's contentApiUrls map, with placeholders such as {userId} filled
 * in. Its processResponse reduces the ApiResponse body to the result type, and callers observe the
 * asLiveData() stream. User-scoped calls take the user id and auth token from the LoginSession,
 * and page loads can write themes into ThemeManager as a side effect.
 */
package com.quanero.android.data.repository

import android.arch.lifecycle.LiveData
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.ApiUrlKey
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ContentAdInfo
import com.quanero.android.common.data.rest.dto.ContentStream
import com.quanero.android.common.data.rest.dto.FavoriateMarksResponse
import com.quanero.android.common.data.rest.dto.PageContentResponse
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.ProgramObjectListResponse
import com.quanero.android.common.data.rest.dto.ServerTime
import com.quanero.android.common.data.rest.dto.StreamProgress
import com.quanero.android.common.data.rest.dto.StreamProgressResponse
import com.quanero.android.common.data.rest.dto.TechNotification
import com.quanero.android.common.statistics.clientstream.ClientStreamPayload
import com.quanero.android.common.statistics.clientstream.ClientStreamSessionResponse
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.ui.Logger
import com.quanero.android.common.ui.ThemeManager
import com.quanero.android.common.ui.removeUnavailableItems
import com.quanero.android.data.resource.ApiResponse
import com.quanero.android.data.resource.AppExecutors
import com.quanero.android.data.resource.Resource
import com.quanero.android.services.ContentService
import com.quanero.android.deeplink.DeepLinkType
import com.quanero.android.videoplayer.ad.models.Freewheel
import java.util.Date

/**
 * Holds no mutable state of its own. appExecutors is handed to every resource it creates,
 * contentService makes the HTTP calls, and userService supplies the user id and token for
 * personalised requests.
 */
class ContentRepository constructor(private val appExecutors: AppExecutors,
                                    private val contentService: ContentService,
                                    private val userService: LoginSession) {

    /**
     * Loads a page's block list from url. When withThemes is true, it also stores the theme of
     * every theme block in ThemeManager while processing the reply.
     */
    fun loadContentList(url: String, withThemes: Boolean = false): LiveData<Resource<List<Block>>> {

        return object : NetworkBoundResource<List<Block>, PageContentResponse>(appExecutors) {

            override fun processResponse(response: ApiResponse<PageContentResponse>): List<Block> {

                // Filter unavailable items
                response.body?.embedded?.blocks?.let {
                    // The result of removeUnavailableItems is not used, so its effect has to come
                    // through the list passed in.
                    it.removeUnavailableItems()
                }

                // Only the first enabled "groups" block is searched, and only after the top-level
                // filtering. Its nested program blocks get the same filtering, while any later
                // groups blocks keep their nested blocks as received.
                response.body?.embedded?.blocks
                        ?.firstOrNull {
                            it.type == "groups" && it.flag?.isEnabled == true
                        }
                        ?.programWrapper?.blocks?.let {
                            it.removeUnavailableItems()
                        }

                // Theme blocks whose theme is null are skipped, so the !! below cannot fail.
                // Themes are saved before processResponse returns the list.
                if (withThemes) {
                    response.body?.embedded?.blocks?.forEach { block ->
                        if (block.type == "theme" && block.theme != null) {
                            ThemeManager.saveTheme(block.theme!!)
                        }
                    }
                }
                // A missing body or embedded section yields an empty list rather than an error
                // value.
                return response.body?.embedded?.blocks ?: emptyList()
            }

            override fun createCall(): LiveData<ApiResponse<PageContentResponse>> {
                return contentService.fetchPage(url)
            }
        }.asLiveData()
    }

    /**
     * Fetches the player page as raw JSON and maps it onto PageContentResponse with Gson.
     */
    fun loadPlayerItems(playerUrl: String): LiveData<Resource<List<Block>>> {
        return object : NetworkBoundResource<List<Block>, JsonObject>(appExecutors) {

            override fun processResponse(response: ApiResponse<JsonObject>): List<Block> {
                // Gson returns null for a null JsonElement, so an empty body falls through to the
                // empty list on the next line.
                val layoutData = Gson().fromJson(response.body, PageContentResponse::class.java)
                return layoutData?.embedded?.blocks ?: emptyList()
            }

            override fun createCall(): LiveData<ApiResponse<JsonObject>> {
                return contentService.fetchJson(playerUrl)
            }

        }.asLiveData()
    }

    /**
     * Resolves a stream descriptor URL to the playable URL string.
     */
    fun loadStreamUrl(streamUrl: String): LiveData<Resource<String>> {
        return object : NetworkBoundResource<String, JsonObject>(appExecutors) {

            override fun processResponse(response: ApiResponse<JsonObject>): String {

                val contentStream = Gson().fromJson(response.body, ContentStream::class.java)
                // The HLS URL wins when present. Otherwise the source link of the first entry in
                // embedded.prioritizedStreams is used, so the order of that list decides which
                // stream plays.
                return if(contentStream.streams?.hls != null){
                    contentStream.streams!!.hls!!
                }else {
                    contentStream.embedded!!.prioritizedStreams[0].links.stream.href
                }
            }

            override fun createCall(): LiveData<ApiResponse<JsonObject>> {
                return contentService.fetchJson(streamUrl)
            }

        }.asLiveData()
    }

    /**
     * Wraps the freewheel section of the content ad info in a Freewheel model.
     */
    fun loadFreewheelAd(url: String): LiveData<Resource<Freewheel>> {
        return object : NetworkBoundResource<Freewheel, ContentAdInfo>(appExecutors) {

            override fun processResponse(response: ApiResponse<ContentAdInfo>): Freewheel {
                return Freewheel(response.body!!.embedded.freewheel)
            }

            override fun createCall(): LiveData<ApiResponse<ContentAdInfo>> {
                return contentService.fetchContentAdInfo(url)
            }

        }.asLiveData()
    }

    /**
     * Posts the client stream payload to streamUrl and hands back the session response body
     * unchanged.
     */
    fun reportStreamStatistics(streamUrl : String, payload : ClientStreamPayload): LiveData<Resource<ClientStreamSessionResponse>> {
        return object : NetworkBoundResource<ClientStreamSessionResponse, ClientStreamSessionResponse>(appExecutors) {

            override fun processResponse(response: ApiResponse<ClientStreamSessionResponse>): ClientStreamSessionResponse {
                return response.body!!
            }

            override fun createCall(): LiveData<ApiResponse<ClientStreamSessionResponse>> {
                return contentService.postClientStream(streamUrl, payload)
            }

        }.asLiveData()
    }

    /**
     * Resolves to true when the user's favourites list contains a program whose guid equals
     * seriesId.
     */
    fun checkFavourite(seriesId: String): LiveData<Resource<Boolean>>{
        return object : NetworkBoundResource<Boolean, FavoriateMarksResponse>(appExecutors) {

            override fun processResponse(response: ApiResponse<FavoriateMarksResponse>): Boolean {

                // A null body, a missing embedded section or an empty program list all give false,
                // the same result as a series that is not marked.
                val go = response.body?.embedded?.programs?.firstOrNull { it.guid == seriesId }

                return go != null
            }

            override fun createCall(): LiveData<ApiResponse<FavoriateMarksResponse>> {
                val application = BaseApplication.getInstance()
                // With no logged-in user, {userId} becomes an empty string. A missing "favourites"
                // key leads to an empty URL on the next line rather than an exception here.
                val favouriteUrl = application.contentApiUrls.get("favourites")?.replace("{userId}", userService.user?.userId ?: "")
                // The auth token is sent with a fixed prefix in the header argument, in the same
                // form used by the other user-scoped calls in this class.
                return contentService.fetchFavoriteMarks(favouriteUrl ?: "", "MTG-AT ${userService.authToken}")
            }

        }.asLiveData()
    }

    /**
     * Returns the watch progress of the given videos, keyed by guid.
     */
    fun loadStreamProgress(videoIds: List<String>): LiveData<Resource<Map<String, StreamProgress>>> {
        return object : NetworkBoundResource<Map<String, StreamProgress>, StreamProgressResponse>(appExecutors) {

            override fun processResponse(response: ApiResponse<StreamProgressResponse>): Map<String, StreamProgress> {
                val map = HashMap<String, StreamProgress>()
                // Entries with a null guid are stored under the empty key. When two entries share
                // a guid, the later one overwrites the earlier.
                response.body?.embedded?.streamsProgress?.forEach { streamProgress ->
                    map[streamProgress.guid ?: ""] = streamProgress
                }
                return map
            }

            override fun createCall(): LiveData<ApiResponse<StreamProgressResponse>> {
                val application = BaseApplication.getInstance()
                // Example: with userId "u1" and videoIds ["a", "b"], a template containing
                // {userId} and {guids} gets "u1" and "a,b". An empty videoIds list leaves {guids}
                // empty.
                val streamProgressUrl = application.contentApiUrls["streamProgress"]?.let {
                    it.replace("{userId}", userService.user?.userId ?: "")
                            .replace("{guids}", videoIds.joinToString(separator = ","))
                }
                return contentService.fetchStreamProgress(streamProgressUrl ?: "", "MTG-AT ${userService.authToken}")
            }

        }.asLiveData()
    }

    /**
     * Loads a single block from contentUrl after putting the current user's id in place of
     * {userId}, and sends the auth token like the other user calls.
     */
    fun loadContent(contentUrl: String): LiveData<Resource<Block>> {
        return object : NetworkBoundResource<Block, Block>(appExecutors) {

            override fun processResponse(response: ApiResponse<Block>): Block {
                // The body is returned as is, so callers receive the Block exactly as
                // deserialized.
                return response.body!!
            }

            override fun createCall(): LiveData<ApiResponse<Block>> {
                return contentService.fetchAuthenticatedBlock(contentUrl.replace("{userId}", userService.user.userId), "MTG-AT ${userService.authToken}")
            }

        }.asLiveData()
    }

    /**
     * Loads a single block from blockUrl, without user id substitution or an auth token.
     */
    fun loadBlock(blockUrl: String): LiveData<Resource<Block>> {
        return object : NetworkBoundResource<Block, Block>(appExecutors) {

            override fun processResponse(response: ApiResponse<Block>): Block {
                return response.body!!
            }

            override fun createCall(): LiveData<ApiResponse<Block>> {
                return contentService.fetchBlock(blockUrl)
            }

        }.asLiveData()
    }

    /**
     * Example: query "news" turns a template ending "?term={term}" into one ending "?term=news";
     * the query is inserted exactly as given.
     */
    fun searchPrograms(query: String): LiveData<Resource<List<ProgramObject>>> {
        val application = BaseApplication.getInstance()
        val searchUrl = application.contentApiUrls.get(ApiUrlKey.SEARCH_PAGE.value)?.replace("{term}", query)

        // Requires the SEARCH_PAGE key to be present in contentApiUrls; without it, !! throws
        // before any request starts.
        return loadSearchResults(searchUrl!!)
    }

    /**
     * Runs the search request against a URL that searchPrograms has already filled in.
     */
    private fun loadSearchResults(searchUrl :String): LiveData<Resource<List<ProgramObject>>> {
        return object : NetworkBoundResource<List<ProgramObject>, ProgramObjectListResponse>(appExecutors) {

            override fun processResponse(response: ApiResponse<ProgramObjectListResponse>): List<ProgramObject> {
                // The embedded programs become the result, and the result is empty when the body
                // or section is missing.
                return response.body?.embedded?.programList ?: emptyList()
            }

            override fun createCall(): LiveData<ApiResponse<ProgramObjectListResponse>> {
                return contentService.fetchSearchResults(searchUrl)
            }

        }.asLiveData()
    }

    /**
     * Either argument may be null. Both go to apiEnvironment.getTechNotifierUrl, which chooses the
     * URL, and the JSON reply is parsed with Gson into a TechNotification.
     */
    fun loadTechNotification(sectionName: String?, programGuid: String?): LiveData<Resource<TechNotification>>{
        return object : NetworkBoundResource<TechNotification, JsonObject>(appExecutors) {
            override fun processResponse(response: ApiResponse<JsonObject>): TechNotification {
                val technicalNotification = Gson().fromJson(response.body, TechNotification::class.java)
                return technicalNotification
            }

            override fun createCall(): LiveData<ApiResponse<JsonObject>> {
                val application = BaseApplication.getInstance()
                val techNotifierUrl = application.apiEnvironment.getTechNotifierUrl(sectionName, programGuid)

                return contentService.fetchJson(techNotifierUrl)
            }

        }.asLiveData()
    }

    /**
     * Loads the all-programs page. Unlike loadContentList, it returns the blocks without filtering
     * or theme saving.
     */
    fun loadAllPrograms(): LiveData<Resource<List<Block>>> {

        return object : NetworkBoundResource<List<Block>, PageContentResponse>(appExecutors) {

            override fun processResponse(response: ApiResponse<PageContentResponse>): List<Block> {
                return response.body?.embedded?.blocks ?: emptyList()
            }

            override fun createCall(): LiveData<ApiResponse<PageContentResponse>> {
                val application = BaseApplication.getInstance()
                val allProgramsUrl = application.contentApiUrls[ApiUrlKey.ALL_PROGRAMS_PAGE.value]
                // The ALL_PROGRAMS_PAGE key must be present in contentApiUrls, otherwise !! throws
                // when the call is created.
                return contentService.fetchPage(allProgramsUrl!!)
            }
        }.asLiveData()
    }

    /**
     * Asks the path resolver what the deep link path points to and maps the page type to a
     * DeepLinkType. For most types it also stores the resolved href on that type's value.
     */
    fun resolveDeepLink(pathUri: Uri): LiveData<Resource<DeepLinkType>> {
        return object : NetworkBoundResource<DeepLinkType, PageContentResponse>(appExecutors) {

            override fun processResponse(response: ApiResponse<PageContentResponse>): DeepLinkType {
                // Each type check below also requires a non-empty resolved href. A known type
                // without one falls through to UNRESOLVED, and so does any unknown type.
                val resolvedLink = response.body?.links?.programLink?.href
                if(response.body?.type == "series" && !resolvedLink.isNullOrEmpty()) {
                    DeepLinkType.SERIES.value.putString("bundle_link_key",resolvedLink)
                    return DeepLinkType.SERIES
                }

                if(response.body?.type == "theme" && !resolvedLink.isNullOrEmpty()) {
                    DeepLinkType.THEME.value.putString("bundle_link_key",resolvedLink)
                    return DeepLinkType.THEME
                }

                if(response.body?.type == "player" && !resolvedLink.isNullOrEmpty()) {

                    DeepLinkType.PLAYER.value.putString("bundle_link_key", resolvedLink)

                    // Only the first embedded block is examined for the program to play.
                    val programObject = response.body!!.embedded?.blocks?.firstOrNull()?.programWrapper?.program

                    // A missing program is logged but does not stop the PLAYER result. The null is
                    // still put under bundle_program_key, so whatever reads that key must cope
                    // with it.
                    if (programObject == null){
                        Logger.logException("DeepLink Error", Exception("Unable to extract the programObject for deepLink: $pathUri, from the resolved url: $resolvedLink"))
                    }

                    DeepLinkType.PLAYER.value.putParcelable("bundle_program_key", programObject )
                    return DeepLinkType.PLAYER
                }

                // Unlike the other types, SPORT stores nothing on its value; the href is only
                // checked for presence.
                if(response.body?.type == "sport" && !resolvedLink.isNullOrEmpty()) {
                    return DeepLinkType.SPORT
                }

                return DeepLinkType.UNRESOLVED
            }

            override fun createCall(): LiveData<ApiResponse<PageContentResponse>> {
                val application = BaseApplication.getInstance()
                val pathResolverUrl = application.contentApiUrls[ApiUrlKey.PATH_RESOLVER.value]
                // Example: a template ending "/{pathToResolve}" with a Uri path "/series/abc" ends
                // in "/series/abc" instead. The slash before the placeholder is replaced because
                // the Uri path brings its own, and a Uri with no path simply drops that segment.
                return contentService.fetchPage(pathResolverUrl!!.replace("/{pathToResolve}", pathUri.path.orEmpty()))
            }
        }.asLiveData()
    }

    /**
     * Fetches the server's current time and returns the time field of the response body.
     */
    fun loadServerTime(): LiveData<Resource<Date>> {
        return object : NetworkBoundResource<Date, ServerTime>(appExecutors) {

            override fun processResponse(response: ApiResponse<ServerTime>): Date {
                return response.body!!.time
            }

            override fun createCall(): LiveData<ApiResponse<ServerTime>> {
                val application = BaseApplication.getInstance()
                val serverTimeUrl = application.contentApiUrls[ApiUrlKey.TIME.value]
                // Needs the TIME key in contentApiUrls, and the request goes through
                // contentService.fetchServerTime.
                return contentService.fetchServerTime(serverTimeUrl!!)
            }
        }.asLiveData()
    }
}
