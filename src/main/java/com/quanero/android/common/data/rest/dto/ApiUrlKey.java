/*
 * Keys of the content URL map (the app's content config): each names the URL template of one
 * page or service.
 */
package com.quanero.android.common.data.rest.dto;

public enum ApiUrlKey {
    START_PAGE("startPage"),
    SPORT_PAGE("sportPage"),
    PLAYAPI_AD_INFO("playapiAdInfo"),
    PLAYER_PAGE("playerPage"),
    PATH_RESOLVER("pathResolver"),
    SEARCH_PAGE("searchPage"),
    CHANNELS("channels"),
    ALL_PROGRAMS_PAGE("allProgramsPage"),
    TIME("time");

    private final String value;

    ApiUrlKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
