/*
 * One block (row) of a content page ("_embedded.quaneroBlocks"). type decides how it is shown
 * (e.g. "feature-box", "continueWatching", "header", "groups"); blockType and contentType
 * classify it further ("category-header", "userContent"). Its items are in programWrapper
 * (programs, sport clips, nested blocks, channels or categories). A series page's "header" block
 * carries seriesHeader, a theme block its theme, a channel or category page's header block its
 * channel. links holds the personal row URLs (authenticated with {userId}, anonymous) and the
 * header's ad, season and next-page links; pageLinks the theme page and image links of a header.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class Block(
    @SerializedName("id") val id: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("blockTitle") val blockTitle: String? = null,
    @SerializedName("blockType") val blockType: String? = null,
    @SerializedName("contentType") val contentType: String? = null,
    @SerializedName("groupId") val groupId: String? = null,
    @SerializedName("gaTrackingName") val gaTrackingName: String = "",
    @SerializedName("seeAllLink") val seeAllLink: String? = null,
    @SerializedName("isHidden") val isHidden: Boolean = false,
    @SerializedName("isAutoUpdated") var isAutoUpdated: Boolean = false,
    @SerializedName("flag") val flag: Flag? = null,
    @SerializedName("userContent") var userContent: UserContent? = null,
    @SerializedName("programWrapper") var programWrapper: ProgramWrapper? = null,
    @SerializedName("theme") val theme: Theme? = null,
    @SerializedName("seriesHeader") val seriesHeader: SeriesHeader? = null,
    @SerializedName("categoryData") val categoryData: CategoryData? = null,
    @SerializedName("channel") val channel: CategoryChannel? = null,
    @SerializedName("secondaryChannel") val secondaryChannel: CategoryChannel? = null,
    @SerializedName("_links") val links: BlockLinks = BlockLinks(),
    @SerializedName("pageLinks") val pageLinks: PageLinks? = null,
    @SerializedName("isEpisodes") val isEpisodes: Boolean? = null
) {

    /**
     * Whether a block that can be switched off (e.g. "groups") is on.
     */
    data class Flag(@SerializedName("isEnabled") val isEnabled: Boolean = false)

    /**
     * The categories and channels an all-programs page can be filtered by.
     */
    data class CategoryData(
        @SerializedName("categories") val categories: List<CategoryChannel>? = null,
        @SerializedName("channels") val channels: List<CategoryChannel>? = null
    )

    data class BlockLinks(
        @SerializedName("authenticated") val authenticated: UrlLink = UrlLink(),
        @SerializedName("anonymous") val anonymous: UrlLink = UrlLink(),
        @SerializedName("freewheel") val freewheel: Link? = null,
        @SerializedName("seasonLink") val seasonLink: Link? = null,
        @SerializedName("nextLink") val nextLink: Link? = null
    )

    /**
     * A row URL; the authenticated one holds {userId}.
     */
    data class UrlLink(@SerializedName("url") val url: String = "")

    data class PageLinks(
        @SerializedName("themePage") val themePage: Link? = null,
        @SerializedName("link") val link: Link? = null
    )
}
