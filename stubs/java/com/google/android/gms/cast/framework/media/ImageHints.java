// Stand-in for the Cast framework's ImageHints (play-services-cast-framework): what an image is picked for,
// handed to the ImagePicker. The stand-in framework shows no images, so it makes none.
package com.google.android.gms.cast.framework.media;

public class ImageHints {
}
