// Stand-in for the Krux SDK's KruxEventAggregator (com.tornerix.androidsdk, the renamed Krux DMP SDK). initialize
// sets up the config for the app's config id (as its publisher id, with the app's package as the site), points the
// SDK's ErrorReporter at it, and hands the segments callback the user's segments: those Krux last gave this install
// (kept in the app's preferences under "segments_<config id>"), "" when it has none. trackPageView sends a page
// view, with its page attributes (_kpa_) and user attributes (_kua_), to the config's event endpoint through
// HttpSender, off the main thread; a request Krux does not accept goes to ErrorReporter.
package com.tornerix.androidsdk.aggregator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tornerix.androidsdk.config.KruxConfig;
import com.tornerix.androidsdk.logging.ErrorReporter;
import com.tornerix.androidsdk.logging.HttpResponse;
import com.tornerix.androidsdk.logging.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KruxEventAggregator {
    private static final String TAG = "KruxEventAggregator";
    private static final String PREFERENCES = "krux_segments";
    private static final String SDK_VERSION = "4.3.2";

    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static volatile KruxConfig config;
    private static volatile boolean debug;

    public static void initialize(Context context, String configId, final KruxSegments segmentsCallback,
                                  boolean debugEnabled) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        debug = debugEnabled;

        KruxConfig newConfig = new KruxConfig();
        newConfig.pubId = configId;
        newConfig.siteName = appContext.getPackageName();
        ErrorReporter.setConfig(newConfig);
        ErrorReporter.setLogHost(hostOf(newConfig.logHost));
        ErrorReporter.registerErrorUrls();
        if (debug && !ErrorReporter.isValidPubId(configId)) {
            Log.w(TAG, "Config id is not a Krux publisher id: " + configId);
        }
        config = newConfig;

        SharedPreferences preferences = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        final String segments = preferences.getString("segments_" + configId, "");
        if (segmentsCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> segmentsCallback.getSegments(segments));
        }
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        final KruxConfig current = config;
        if (current == null) {
            Log.e(TAG, "trackPageView before initialize: " + pageName);
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("pubid", current.pubId);
        parameters.putString("site_name", current.siteName);
        parameters.putString("page", pageName);
        parameters.putString("krux_sdk_version", SDK_VERSION);
        putPrefixed(parameters, "_kpa_", pageAttributes);
        putPrefixed(parameters, "_kua_", userAttributes);
        final String url = UrlUtils.buildUrl(current.eventHost, parameters);
        sender.execute(() -> send(url));
    }

    private static void send(String url) {
        URL requestUrl;
        try {
            requestUrl = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Bad event URL: " + url);
            return;
        }
        HttpResponse response = HttpSender.getInstance().execute(requestUrl);
        if (debug) {
            Log.d(TAG, "Sent " + url + ": " + response.code + " " + response.message);
        }
        if (response.code == null || !response.code.startsWith("2")) {
            ErrorReporter.onRequestError(requestUrl, response.code + " " + response.message);
        }
    }

    private static void putPrefixed(Bundle parameters, String prefix, Bundle attributes) {
        if (attributes == null) {
            return;
        }
        for (String key : attributes.keySet()) {
            Object value = attributes.get(key);
            if (value != null) {
                parameters.putString(prefix + key, String.valueOf(value));
            }
        }
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
