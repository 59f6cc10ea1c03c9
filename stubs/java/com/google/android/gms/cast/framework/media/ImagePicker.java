// Stand-in for the Cast framework's ImagePicker (play-services-cast-framework): picks the image of a media item to
// show for the given hints. By default the first image, or null when there is none.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

public class ImagePicker {

    public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints hints) {
        if (mediaMetadata == null) {
            return null;
        }
        List<WebImage> images = mediaMetadata.getImages();
        return images == null || images.isEmpty() ? null : images.get(0);
    }
}
