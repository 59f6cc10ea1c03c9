// Stand-in for Crashlytics' core kit (com.crashlytics.sdk.android:crashlytics-core): keeps the custom keys, log
// lines and logged (non-fatal) exceptions of this run. When started it leaves a mark of an uncaught exception in
// the app's files, and at the next start it tells its listener that the previous run crashed. A disabled core
// keeps and marks nothing.
package com.crashlytics.android.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    private static final String CRASH_MARKER = "crashlytics_crash_marker";
    private static volatile CrashlyticsCore running;
    private static boolean handlerInstalled;

    private final CrashlyticsListener listener;
    private final boolean disabled;
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final List<Throwable> loggedExceptions = new ArrayList<>();
    private File crashMarker;

    private CrashlyticsCore(Builder builder) {
        this.listener = builder.listener;
        this.disabled = builder.disabled;
    }

    @Override
    protected void onInitialize(Context context) {
        if (disabled) {
            return;
        }
        crashMarker = new File(context.getFilesDir(), CRASH_MARKER);
        boolean crashedBefore = crashMarker.exists();
        if (crashedBefore) {
            crashMarker.delete();
        }
        running = this;
        installHandler();
        if (crashedBefore && listener != null) {
            listener.crashlyticsDidDetectCrashDuringPreviousExecution();
        }
    }

    /** One handler for the process: it marks the crash for the running core, then lets the crash go on. */
    private static synchronized void installHandler() {
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashlyticsCore core = running;
            if (core != null && core.crashMarker != null) {
                try {
                    core.crashMarker.createNewFile();
                } catch (IOException ignored) {
                    // the crash goes on unmarked
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public void setBool(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public void setString(String key, String value) {
        if (disabled || key == null) {
            return;
        }
        synchronized (this) {
            keys.put(key.trim(), value == null ? "" : value.trim());
        }
    }

    public void log(String message) {
        if (disabled) {
            return;
        }
        synchronized (this) {
            log.add(message);
        }
    }

    public void logException(Throwable throwable) {
        if (disabled || throwable == null) {
            return;
        }
        synchronized (this) {
            loggedExceptions.add(throwable);
        }
    }

    /** The custom keys as now set (what the stand-in keeps for a report). */
    public synchronized Map<String, String> getKeys() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(keys));
    }

    /** The log lines so far, oldest first. */
    public synchronized List<String> getLog() {
        return Collections.unmodifiableList(new ArrayList<>(log));
    }

    /** The exceptions logged so far, oldest first. */
    public synchronized List<Throwable> getLoggedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(loggedExceptions));
    }

    public static class Builder {
        private CrashlyticsListener listener;
        private boolean disabled;

        public Builder listener(CrashlyticsListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(this);
        }
    }
}
