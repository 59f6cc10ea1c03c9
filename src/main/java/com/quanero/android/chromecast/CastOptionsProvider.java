/*
 * Supplies the Cast framework settings. The receiver app id comes from the application object,
 * both the notification and the expanded controller open ExpandedControlsActivity, and
 * reconnection and session resumption are turned on. A custom image picker takes the first
 * metadata image with no known size and asks for a copy resized to fit the device screen. In every
 * other case it falls back to the default picker.
 */
package com.quanero.android.chromecast;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.WindowManager;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.common.ui.Logger;

import java.util.List;

/**
 * Provides the customization options for the Cast Framework.
 */
public class CastOptionsProvider implements OptionsProvider {
    private static final String TAG = CastOptionsProvider.class.getSimpleName();

    @Override
    public CastOptions getCastOptions(Context context) {
        // The context passed in is cast straight to BaseApplication, so a context of any other
        // type fails here with ClassCastException.
        String receiverId = ((BaseApplication) context).getCastReceiverId();

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName()).build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setImagePicker(new ImagePicker() {
                    @Override
                    public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints type) {
                        if (mediaMetadata != null) {
                            List<WebImage> images = mediaMetadata.getImages();
                            // Only the first image whose width and height are both zero is used;
                            // images that already carry dimensions are skipped and left to the
                            // default picker.
                            for (WebImage image : images) {
                                if (image.getWidth() == 0 && image.getHeight() == 0) {
                                    Point screenSize = new Point();
                                    WindowManager service = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                                    service.getDefaultDisplay().getSize(screenSize);

                                    // Only the height is capped, and the screen's aspect ratio is
                                    // kept. For a 1440x2560 screen the ratio is about 1.78, so
                                    // height becomes 2000 and width about 1125 after truncation to
                                    // int. Width is never capped on its own.
                                    float maxSize = 2000f;
                                    int width = screenSize.x;
                                    int height = screenSize.y;

                                    if (height > maxSize) {
                                        float ratio = ((float) height) / width;
                                        height = (int) maxSize;
                                        width = (int) (height / ratio);
                                    }

                                    Logger.debugFormat(TAG, "onPickImage: width %s height %s", width, height);

                                    // The URL is rewritten to ask for the computed size, and the
                                    // returned WebImage reports that same width and height.
                                    Uri uri = Uri.parse(ImageLoader.resizeUrl(image.getUrl().toString(), width, height));
                                    return new WebImage(uri, width, height);
                                }
                            }
                        }
                        // Reached when the metadata is null or no image lacks dimensions; the
                        // fallback may be null, which the log line checks for.
                        WebImage image = super.onPickImage(mediaMetadata, type);
                        Logger.debugFormat(TAG, "onPickImage failed, falling back to: %s",
                                image != null ? image.getUrl() : "N/A");
                        return image;
                    }
                })
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(receiverId)
                .setEnableReconnectionService(true)
                .setResumeSavedSession(true)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null: no session providers are added beyond the default one.
        return null;
    }
}
