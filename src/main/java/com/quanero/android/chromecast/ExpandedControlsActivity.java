/*
 * The app's expanded Cast controller, which the Cast notification and ChromeCastActivity open once
 * the receiver plays: the framework's full-screen controller for the current session's media.
 */
package com.quanero.android.chromecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
