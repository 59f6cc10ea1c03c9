// Stand-in for the Cast SDK's MediaInfo (play-services-cast): the media item a receiver loads, named by its
// content id. Its duration is unknown (-1) and it has no custom data unless they are set on it (the receiver sets
// them on the media it reports).
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaInfo {
    public static final long UNKNOWN_DURATION = -1L;

    private final String contentId;
    private long streamDuration = UNKNOWN_DURATION;
    private JSONObject customData;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public static class Builder {
        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            if (contentId == null || contentId.trim().isEmpty()) {
                throw new IllegalArgumentException("content ID cannot be empty");
            }
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setStreamDuration(long duration) {
            if (duration < 0 && duration != UNKNOWN_DURATION) {
                throw new IllegalArgumentException("Invalid stream duration");
            }
            mediaInfo.streamDuration = duration;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mediaInfo.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
