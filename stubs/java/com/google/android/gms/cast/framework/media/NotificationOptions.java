// Stand-in for the Cast framework's NotificationOptions (play-services-cast-framework): the media notification
// shown while casting, of which the app sets the activity its tap opens.
package com.google.android.gms.cast.framework.media;

public class NotificationOptions {
    private final String targetActivityClassName;

    private NotificationOptions(Builder builder) {
        this.targetActivityClassName = builder.targetActivityClassName;
    }

    public static class Builder {
        private String targetActivityClassName;

        public Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
