package com.quanero.android.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric runs every test in one process and resets Android's own statics between them, not the libraries'.
 * The singletons a device makes once per process (the support MediaRouter, the Cast context, the
 * LocalBroadcastManager) would hold the previous test's application: they are dropped so each test's
 * application makes its own, as a new process would.
 */
public class ResetLibrarySingletons implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        clear("android.support.v7.media.MediaRouter", "sGlobal");
        clear("android.support.v4.content.LocalBroadcastManager", "mInstance");
        clear("com.google.android.gms.cast.framework.CastContext", "instance");
    }

    private static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + fieldName, e);
        }
    }
}
