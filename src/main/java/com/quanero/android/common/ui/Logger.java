/*
 * Static logging front end that routes messages to Android Log and to Crashlytics under two
 * switches. All Log output depends on debugEnabled, and Crashlytics reporting depends on
 * crashlyticsEnabled. The formatted variants go through a private format helper that never throws.
 */
package com.quanero.android.common.ui;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Logger {
    /**
     * Defaults to false. While false, every Log call here, warnings and errors included, is
     * suppressed.
     */
    private static boolean debugEnabled;
    private static boolean crashlyticsEnabled = true;

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void debugFormat(String tag, String format, Object... params) {
        if (debugEnabled) {
            Log.d(tag, format(format, params));
        }
    }

    /**
     * Uses the runtime class's simple name as the tag, so obj must be non-null.
     */
    public static void debugForObject(Object obj, String format, Object... params) {
        debugFormat(obj.getClass().getSimpleName(), format, params);
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    public static void infoFormat(String tag, String format, Object... params) {
        if (debugEnabled) {
            Log.i(tag, format(format, params));
        }
    }

    public static void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
        }
    }

    public static void errorFormat(String tag, String format, Object... params) {
        if (debugEnabled) {
            Log.e(tag, format(format, params));
        }
    }

    public static void error(String tag, String message, Throwable th) {
        if (debugEnabled) {
            Log.e(tag, message, th);
        }
    }

    public static void logCrashlytics(String format, Object... params) {
        if (crashlyticsEnabled) {
            final String logMsg = format(format, params);
            Crashlytics.log(logMsg);
        }
    }

    /**
     * Crashlytics reporting and local logging are independent: an exception can be reported while
     * nothing reaches Logcat, or the other way round.
     */
    public static void logException(String tag, Throwable th) {
        if (crashlyticsEnabled) {
            Crashlytics.logException(th);
        }
        if (debugEnabled) {
            Log.e(tag, "Error", th);
        }
    }

    /**
     * Like logException(tag, th), with a message that goes to the crash log first.
     */
    public static void logException(String tag, String message, Throwable th) {
        if (crashlyticsEnabled) {
            Crashlytics.log(message);
            Crashlytics.logException(th);
        }
        if (debugEnabled) {
            Log.e(tag, message, th);
        }
    }

    /**
     * Drops the exception entirely when offline, so network failures caused by lost connectivity
     * are not reported.
     */
    public static void logExceptionIfConnected(String tag, Throwable th, Context context) {
        if (ConnectivityUtils.isConnected(context)) {
            logException(tag, th);
        }
    }

    /**
     * Any formatting error, such as a specifier with no matching argument, makes the raw template
     * the message instead of an exception.
     */
    private static String format(String template, Object... params) {
        try {
            return String.format(template, params);
        } catch (Exception e) {
            return template;
        }
    }
}
