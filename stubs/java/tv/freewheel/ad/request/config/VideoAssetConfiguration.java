/*
 * Stand-in for the FreeWheel ad SDK's VideoAssetConfiguration: the video the ads go with, and its
 * duration in seconds (where the post-roll plays).
 */
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class VideoAssetConfiguration {

    private final String id;
    private final double duration;

    public VideoAssetConfiguration(String id, IConstants.IdType idType, double duration,
                                   IConstants.VideoAssetDurationType durationType,
                                   IConstants.VideoAssetAutoPlayType autoPlayType) {
        this.id = id;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public double getDuration() {
        return duration;
    }
}
