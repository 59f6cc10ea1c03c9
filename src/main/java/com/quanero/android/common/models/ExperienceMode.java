/*
 * The country edition the app runs as.
 */
package com.quanero.android.common.models;

public enum ExperienceMode {
    SE,
    DK,
    NO
}
