/*
 * The video a client-stream session is opened for when no program tracking data is at hand: its
 * id.
 */
package com.quanero.android.videoplayer.video;

public class VideoInfo {

    private final String id;

    public VideoInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
