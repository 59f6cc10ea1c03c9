// Stand-in for the Cast framework's CastContext (play-services-cast-framework): the app's one entry to Cast. It
// reads the Cast options from the app's OptionsProvider (manifest meta-data
// com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME), puts the stand-in receiver device on the
// media router, starts and ends the session as its route is picked and left, tells the cast state listeners each
// change and knows whether the app is in the foreground. One per application; main thread only.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static final String CAST_CATEGORY_PREFIX = "com.google.android.gms.cast.CATEGORY_CAST/";

    private static CastContext instance;

    private final Context appContext;
    private final MediaRouter mediaRouter;
    private final MediaRouteSelector selector;
    private final ReceiverDeviceProvider receiverDevice;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private final MediaRouter.Callback routerCallback = new RouterCallback();
    private int castState = CastState.NO_DEVICES_AVAILABLE;
    private int startedActivities;

    private CastContext(Context appContext, CastOptions options) {
        this.appContext = appContext;
        String category = CAST_CATEGORY_PREFIX + options.getReceiverApplicationId();
        selector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        sessionManager = new SessionManager(this::updateCastState);
        mediaRouter = MediaRouter.getInstance(appContext);
        receiverDevice = new ReceiverDeviceProvider(appContext, category);
        mediaRouter.addProvider(receiverDevice);
        mediaRouter.addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new VisibilityTracker());
        }
        castState = computeCastState();
    }

    /**
     * The CastContext of this application. Throws IllegalStateException off the main thread, or when the manifest
     * names no OptionsProvider (or one that cannot be made).
     */
    public static CastContext getSharedInstance(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The library keeps the first instance for the life of the process; this stub releases it
        // and builds a new one when called with a different application context.
        if (instance == null || instance.appContext != appContext) {
            OptionsProvider provider = loadOptionsProvider(appContext);
            if (instance != null) {
                instance.release();
            }
            instance = new CastContext(appContext, provider.getCastOptions(appContext));
        }
        return instance;
    }

    private static OptionsProvider loadOptionsProvider(Context appContext) {
        String className = null;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                className = info.metaData.getString(OPTIONS_PROVIDER_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: reported below
        }
        if (className == null) {
            throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must "
                    + "be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_KEY + ".");
        }
        try {
            return (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener == null) {
            throw new NullPointerException("CastStateListener can't be null.");
        }
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    /** True while one of the app's activities is started (the app is in the foreground). */
    public boolean isAppVisible() {
        return startedActivities > 0;
    }

    /** The routes (devices) the Cast button offers: those that run the app's receiver application. */
    MediaRouteSelector getMergedSelector() {
        // getMergedSelector is public in the library; here it is package-private, so only this
        // package can read the selector.
        return selector;
    }

    private int computeCastState() {
        if (sessionManager.getCurrentCastSession() != null) {
            return CastState.CONNECTED;
        }
        if (sessionManager.isConnecting()) {
            return CastState.CONNECTING;
        }
        return mediaRouter.isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE)
                ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
    }

    private void updateCastState() {
        int newState = computeCastState();
        if (newState == castState) {
            return;
        }
        castState = newState;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(newState);
        }
    }

    private void release() {
        sessionManager.endSession();
        mediaRouter.removeCallback(routerCallback);
        mediaRouter.removeProvider(receiverDevice);
    }

    private final class RouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            updateCastState();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route.getId().equals(sessionManager.currentRouteId())) {
                sessionManager.endSession();
            }
            updateCastState();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            updateCastState();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route.matchesSelector(selector)) {
                sessionManager.startSession(route.getId());
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route.getId().equals(sessionManager.currentRouteId())) {
                sessionManager.endSession();
            }
        }
    }

    private final class VisibilityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
