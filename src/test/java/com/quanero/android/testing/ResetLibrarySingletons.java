package com.quanero.android.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Robolectric runs every test in one process and resets Android's own statics between them, not the libraries'.
 * The singletons a device makes once per process (the support MediaRouter, the Cast context, the
 * LocalBroadcastManager, Firebase Messaging) would hold the previous test's application: they are dropped so each
 * test's application makes its own, as a new process would; so are the app's own static caches of its start.
 */
public class ResetLibrarySingletons implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        clear("android.support.v7.media.MediaRouter", "sGlobal");
        clear("android.support.v4.content.LocalBroadcastManager", "mInstance");
        clear("com.google.android.gms.cast.framework.CastContext", "instance");
        clear("com.google.firebase.messaging.FirebaseMessaging", "instance");
        // The view-model factory keeps the application it was first asked with; AndroidViewModels get it.
        clear("android.arch.lifecycle.ViewModelProvider$AndroidViewModelFactory", "sInstance");
        // The app keeps what its start loads (app config, content URLs, channels, static pages) in statics, beside
        // flags it writes to preferences (Chromecast): a new process starts without them, as the fresh preferences do.
        clear("com.quanero.android.BaseApplication", "contentConfig");
        clear("com.quanero.android.BaseApplication", "contentApiUrls");
        clear("com.quanero.android.BaseApplication", "channelMap");
        set("com.quanero.android.BaseApplication", "availableItems", Collections.emptyList());
        set("com.quanero.android.BaseApplication", "allItems", Collections.emptyList());
    }

    private static void clear(String className, String fieldName) {
        set(className, fieldName, null);
    }

    private static void set(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + fieldName, e);
        }
    }
}
