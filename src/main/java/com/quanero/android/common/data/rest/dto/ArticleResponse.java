/*
 * The content config response: the list of URL templates the app loads its pages from. A
 * missing list reads as empty.
 */
package com.quanero.android.common.data.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class ArticleResponse {
    @SerializedName("entries")
    private List<ConfigEntry> entries;

    public List<ConfigEntry> getEntries() {
        return entries != null ? entries : Collections.<ConfigEntry>emptyList();
    }
}
