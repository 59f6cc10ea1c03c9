/*
 * One entry of the content config: a key (see ApiUrlKey) and its URL template.
 */
package com.quanero.android.common.data.rest.dto;

import com.google.gson.annotations.SerializedName;

public class ConfigEntry {
    @SerializedName("key")
    private String key;

    @SerializedName("url")
    private String url;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
