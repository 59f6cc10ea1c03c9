/*
 * Stand-in for the FreeWheel ad SDK's Logger: how much the ad service writes to the log (tag "FreeWheel").
 * Level 0 writes nothing, 1 and up errors, 3 and up what the service does, 5 and up details.
 */
package tv.freewheel.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "FreeWheel";

    private static volatile int logLevel = 1;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void e(String message) {
        if (logLevel >= 1) {
            Log.e(TAG, message);
        }
    }

    public static void i(String message) {
        if (logLevel >= 3) {
            Log.i(TAG, message);
        }
    }

    public static void d(String message) {
        if (logLevel >= 5) {
            Log.d(TAG, message);
        }
    }
}
