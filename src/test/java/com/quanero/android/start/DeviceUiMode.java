package com.quanero.android.start;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUIModeManager;

/**
 * A device's UiModeManager reports the mode type of the device's configuration: a television says
 * UI_MODE_TYPE_TELEVISION from the first moment, before the application is created. Robolectric's own
 * shadow reports a value that only a test can set, after the application already started as a phone;
 * with this shadow the "television" qualifier makes the device a TV, as the app's start expects.
 */
@Implements(UiModeManager.class)
public class DeviceUiMode extends ShadowUIModeManager {
    @Implementation
    @Override
    protected int getCurrentModeType() {
        return Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
    }
}
