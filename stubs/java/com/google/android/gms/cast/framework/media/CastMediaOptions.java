// Stand-in for the Cast framework's CastMediaOptions (play-services-cast-framework): the media notification, the
// image picker and the expanded controller activity used while casting media.
package com.google.android.gms.cast.framework.media;

/**
 * Keeps the Builder's notification options, image picker and controller class name but, unlike the
 * Cast framework's CastMediaOptions, has no getters to read them back.
 */
public class CastMediaOptions {
    private final NotificationOptions notificationOptions;
    private final ImagePicker imagePicker;
    private final String expandedControllerActivityClassName;

    private CastMediaOptions(Builder builder) {
        this.notificationOptions = builder.notificationOptions;
        this.imagePicker = builder.imagePicker;
        this.expandedControllerActivityClassName = builder.expandedControllerActivityClassName;
    }

    public static class Builder {
        private NotificationOptions notificationOptions;
        private ImagePicker imagePicker;
        private String expandedControllerActivityClassName;

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setImagePicker(ImagePicker imagePicker) {
            this.imagePicker = imagePicker;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            this.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
