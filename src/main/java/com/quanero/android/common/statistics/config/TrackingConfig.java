/*
 * Holds only a log tag and ConfigListener, an interface that declares no methods.
 */
package com.quanero.android.common.statistics.config;

public class TrackingConfig {
    final private static String tag = "a";

    public interface ConfigListener {
    }
}
