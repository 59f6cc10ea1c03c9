// Stand-in for Crashlytics' CrashlyticsListener (com.crashlytics.sdk.android:crashlytics-core): told at start when
// the previous run of the app ended in a crash.
package com.crashlytics.android.core;

public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
