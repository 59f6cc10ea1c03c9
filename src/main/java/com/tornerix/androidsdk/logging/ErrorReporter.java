/*
 * Sends SDK error reports to a logging endpoint as a GET request, with device, locale and
 * publisher details packed into the query string. All state is static: setConfig supplies the
 * config, registerErrorUrls records that config's hosts, and setLogHost fixes the target URL.
 * These must run before reports are sent. onRequestError filters failures, so only requests aimed
 * at a registered URL produce a report.
 */
package com.tornerix.androidsdk.logging;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.androidsdk.aggregator.HttpSender;
import com.tornerix.androidsdk.config.KruxConfig;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Pattern;

public class ErrorReporter {

    private final static String logTag = "d";

    /**
     * Accepts 8 to 10 characters from the listed class; null or empty is rejected before matching.
     */
    private final static Pattern pubIdPattern = Pattern.compile("^[a-zA-Z0-9-_]{8,10}$");
    /**
     * Needs at least one label of 1 to 63 characters, not starting or ending with a hyphen, before
     * a final krxd.net, ignoring case. A bare krxd.net does not match.
     */
    private final static Pattern domainPattern =
            Pattern.compile("^((?!\\-)[a-zA-Z0-9\\-]{1,63}(?<!-)\\.)+(krxd\\.net)$", Pattern.CASE_INSENSITIVE);

    private static Set<String> errorUrls = new ConcurrentSkipListSet<>();
    /**
     * Only 204 and 202 count as success; a 200 reply is still logged as an incorrect status.
     */
    private static final Set<Integer> successCodes = new HashSet<>(
            Arrays.asList(HttpURLConnection.HTTP_NO_CONTENT, HttpURLConnection.HTTP_ACCEPTED));

    private static KruxConfig config = new KruxConfig();
    private static String logUrl;


    /**
     * Reads the config current at call time. A later setConfig does not remove hosts already
     * added.
     */
    public static void registerErrorUrls() {
        if (config != null) {
            errorUrls.add(config.errorHost);
            errorUrls.add(config.logHost);
            errorUrls.add(config.eventHost);
        }
    }

    public static void setConfig(KruxConfig config) {
        ErrorReporter.config = config;
    }

    public static void onRequestError(URL url, String message) {
        if (config != null && errorUrls.contains(String.format("https://%s%s", url.getHost(), url.getPath()))) {
            sendErrorLog(String.format("Error executing request %s : %s", url, message));
        }
    }

    public static boolean isValidPubId(String pubId) {
        return pubId != null && !pubId.isEmpty() && pubIdPattern.matcher(pubId).matches();
    }

    /**
     * Unlike isValidPubId, null is not checked and would throw on isEmpty.
     */
    public static boolean isValidDomain(String domain) {
        return !domain.isEmpty() && domainPattern.matcher(domain).matches();
    }

    /**
     * Dereferences config without a null check, and builds on logUrl, which is set only by
     * setLogHost.
     */
    public static void sendErrorLog(String message) {
        Bundle parameters = new Bundle();
        parameters.putString("pubid", config.pubId);
        parameters.putString("site_name", config.siteName);
        parameters.putString("errors", message);
        parameters.putString("browser_bucket", "android_app");
        parameters.putString("lang", Locale.getDefault().getLanguage());
        parameters.putString("android_device", Build.MODEL);
        parameters.putString("android_manufacturer", Build.MANUFACTURER);
        parameters.putString("android_os", "Android_" + Integer.toString(Build.VERSION.SDK_INT));
        parameters.putString("krux_sdk_version", "4.3.2");

        String url = UrlUtils.buildUrl(logUrl, parameters);
        try {
            // The response is returned directly from execute, so the status check below runs on
            // the calling thread.
            HttpResponse response = HttpSender.getInstance().execute(new URL(url));
            // The code is cast to String and parsed. A non-numeric value raises
            // NumberFormatException, which is caught below.
            if (!successCodes.contains(Integer.parseInt((String) response.code))) {
                Log.e(logTag, String.format("Status code returned from jslog.gif is incorrect: %s.", response.message));
            }

        } catch (MalformedURLException | NumberFormatException e) {
            Log.e(logTag, String.format("Unable to Log to Krux: %s", e.getMessage()));
        }
    }

    public static void setLogHost(final String logHost) {
        ErrorReporter.logUrl = String.format("https://%s/%s", logHost, "jslog.gif");
    }
}
