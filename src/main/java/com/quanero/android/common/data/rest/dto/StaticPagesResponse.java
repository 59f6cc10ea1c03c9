/*
 * Gson model for the static pages response, where the page list sits under _embedded.static_pages.
 * getStaticPages unwraps it and returns null when _embedded is missing. Each StaticPage exposes
 * its fields and turns the integer flags into booleans.
 */
package com.quanero.android.common.data.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StaticPagesResponse implements Serializable {

    public static class StaticPage implements Serializable {

        @SerializedName("id")
        long pageId;

        @SerializedName("title")
        String title;

        @SerializedName("body")
        String body;

        @SerializedName("is_external")
        int external;

        @SerializedName("is_hidden")
        int hidden;

        @SerializedName("static_page_category_id")
        int categoryId;


        public long getPageId() {
            return pageId;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        /**
         * Only the value 1 counts as true, so 0, an absent field (default 0) or any other number
         * gives false. isHidden follows the same rule.
         */
        public boolean isExternal() {
            return external == 1;
        }

        public boolean isHidden() {
            return hidden == 1;
        }

        public int getCategoryId() {
            return categoryId;
        }
    }

    private class Embedded implements Serializable {
        @SerializedName("static_pages")
        private List<StaticPage> staticPages;
    }

    @SerializedName("_embedded")
    private Embedded embedded;

    public List<StaticPage> getStaticPages() {
        return embedded != null ? embedded.staticPages : null;
    }
}
