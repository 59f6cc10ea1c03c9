/*
 * How a playback was started: by the user (DEFAULT), by autoplay of the next episode
 * (AUTOSTART) or from a deep link (DEEPLINK). Its ordinal travels in the player's intent.
 */
package com.quanero.android.common.models;

import java.io.Serializable;

public enum PlaybackType implements Serializable {
    DEFAULT,
    AUTOSTART,
    DEEPLINK
}
