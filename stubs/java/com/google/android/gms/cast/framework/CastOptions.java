// Stand-in for the Cast framework's CastOptions (play-services-cast-framework): the receiver application to cast
// to, and how sessions and media are handled. The stand-in receiver uses the application id; it keeps the other
// options as given but has no reconnection service, saved sessions or media notification to apply them to.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private final String receiverApplicationId;
    private final boolean enableReconnectionService;
    private final boolean resumeSavedSession;
    private final CastMediaOptions castMediaOptions;

    private CastOptions(Builder builder) {
        this.receiverApplicationId = builder.receiverApplicationId;
        this.enableReconnectionService = builder.enableReconnectionService;
        this.resumeSavedSession = builder.resumeSavedSession;
        this.castMediaOptions = builder.castMediaOptions;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static class Builder {
        private String receiverApplicationId = "";
        private boolean enableReconnectionService;
        private boolean resumeSavedSession = true;
        private CastMediaOptions castMediaOptions;

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setEnableReconnectionService(boolean enabled) {
            this.enableReconnectionService = enabled;
            return this;
        }

        public Builder setResumeSavedSession(boolean resumeSavedSession) {
            this.resumeSavedSession = resumeSavedSession;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            this.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(this);
        }
    }
}
