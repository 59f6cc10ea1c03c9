/*
 * An empty top-level class containing an empty non-static inner class.
 */
package com.quanero.android.videoplayer.ad.models;

public class AdInfoResponse {

    class EmbeddedFreewheel {
    }
}
