package com.quanero.android.start;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Up navigation as Android does it: navigating up to the parent finishes the activity, which brings back
 * the parent below it in the task. Robolectric hands Activity.navigateUpTo to a system service that does
 * nothing, so an up arrow that relies on the manifest's parent (through NavUtils) would leave nothing.
 */
@Implements(NavUtils.class)
public class UpNavigation {
    @Implementation
    protected static void navigateUpTo(Activity sourceActivity, Intent upIntent) {
        sourceActivity.finish();
    }
}
