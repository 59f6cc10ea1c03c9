/*
 * What the targeting service is told about a video that starts: its titles, season, format, tags,
 * category and types, and the channel (which nothing sets yet). Built once through the Builder and read through the getters
 * of the same names; a value never set reads as null.
 */
package com.quanero.android.common.statistics.targeting;

/**
 * All fields are final and copied once from a Builder. Changing the builder afterwards does not
 * affect an instance already built. The getters carry the field names with no "get" prefix.
 */
public class VideoMetadata {

    private final String videoTitle;
    private final String episode;
    private final String season;
    private final String format;
    private final String videoTags;
    private final String category;
    private final String subcategory;
    private final String productionType;
    private final String videoType;
    private final String channel;

    /**
     * Copies nine values from the builder. The builder has no channel field, so channel is fixed
     * here instead of copied.
     */
    private VideoMetadata(Builder builder) {
        videoTitle = builder.videoTitle;
        episode = builder.episode;
        season = builder.season;
        format = builder.format;
        videoTags = builder.videoTags;
        category = builder.category;
        subcategory = builder.subcategory;
        productionType = builder.productionType;
        videoType = builder.videoType;
        channel = null;
    }

    public String videoTitle() {
        return videoTitle;
    }

    public String episode() {
        return episode;
    }

    public String season() {
        return season;
    }

    public String format() {
        return format;
    }

    public String videoTags() {
        return videoTags;
    }

    public String category() {
        return category;
    }

    public String subcategory() {
        return subcategory;
    }

    public String productionType() {
        return productionType;
    }

    public String videoType() {
        return videoType;
    }

    public String channel() {
        return channel;
    }

    /**
     * Every field starts out null, and each setter returns this so calls can be chained. Calling
     * the same setter twice keeps only the last value. For example, season("1").season("2") builds
     * with season() returning "2".
     */
    public static class Builder {
        private String videoTitle;
        private String episode;
        private String season;
        private String format;
        private String videoTags;
        private String category;
        private String subcategory;
        private String productionType;
        private String videoType;

        /**
         * Every setter accepts null, which clears a value set earlier. For example,
         * videoTitle("A").videoTitle(null) builds with videoTitle() returning null.
         */
        public Builder videoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }

        public Builder episode(String episode) {
            this.episode = episode;
            return this;
        }

        public Builder season(String season) {
            this.season = season;
            return this;
        }

        public Builder format(String format) {
            this.format = format;
            return this;
        }

        public Builder videoTags(String videoTags) {
            this.videoTags = videoTags;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder subcategory(String subcategory) {
            this.subcategory = subcategory;
            return this;
        }

        public Builder productionType(String productionType) {
            this.productionType = productionType;
            return this;
        }

        public Builder videoType(String videoType) {
            this.videoType = videoType;
            return this;
        }

        /**
         * Copies the builder's current values with no validation. An untouched builder gives
         * metadata whose getters all return null. Calling build twice gives two separate instances
         * with equal values.
         */
        public VideoMetadata build() {
            return new VideoMetadata(this);
        }
    }
}
