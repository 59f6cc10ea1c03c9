// Stand-in for the Cast SDK's MediaMetadata (play-services-cast): the descriptive data of a media item, of which
// the app reads the images.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
    private final List<WebImage> images = new ArrayList<>();

    public List<WebImage> getImages() {
        return images;
    }
}
