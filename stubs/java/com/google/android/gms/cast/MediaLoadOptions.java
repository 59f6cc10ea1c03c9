// Stand-in for the Cast SDK's MediaLoadOptions (play-services-cast): how a receiver should load a media item:
// whether it starts playing at once, from which position (ms), and the app's custom data for the receiver.
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaLoadOptions {
    private final boolean autoplay;
    private final long playPosition;
    private final JSONObject customData;

    private MediaLoadOptions(Builder builder) {
        this.autoplay = builder.autoplay;
        this.playPosition = builder.playPosition;
        this.customData = builder.customData;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static class Builder {
        private boolean autoplay = true;
        private long playPosition;
        private JSONObject customData;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            this.playPosition = playPosition;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(this);
        }
    }
}
