package com.quanero.android.start;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Up navigation as Android does it: navigateUpTo(parent) finishes the activity, which brings back the
 * parent below it in the task. Robolectric hands the call to a system service that does nothing, so an
 * activity whose up arrow relies on its manifest parent would stay in front.
 */
@Implements(Activity.class)
public class UpNavigation extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        activity.finish();
        return true;
    }
}
