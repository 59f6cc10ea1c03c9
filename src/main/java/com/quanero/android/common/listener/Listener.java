/*
 * Parameterless callback: implementers react in onEvent, which receives no event data.
 */
package com.quanero.android.common.listener;

public interface Listener {
    void onEvent();
}
