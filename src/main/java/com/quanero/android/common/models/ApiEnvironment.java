/*
 * The backend the app talks to. Every base URL comes from the backend_url setting (string
 * resource), so each environment reaches the server that setting names; the environments differ in
 * their Facebook and Cast ids. Service paths are absolute, so the base URL's own path is not used.
 */
package com.quanero.android.common.models;

import android.net.Uri;

import com.quanero.android.BaseApplication;

import se.quanero.android.R;

public enum ApiEnvironment {
    PRODUCTION("QUANERO_FACEBOOK_APP_ID", "QUANERO_FACEBOOK_CLIENT_TOKEN", CastEnvironment.PRODUCTION.getToken()),
    STAGING("QUANERO_FACEBOOK_APP_ID_STAGING", "QUANERO_FACEBOOK_CLIENT_TOKEN_STAGING", "QUANERO_RECEIVER_STAGING");

    private final String facebookAppId;
    private final String facebookClientToken;
    private final String chromecastToken;

    ApiEnvironment(String facebookAppId, String facebookClientToken, String chromecastToken) {
        this.facebookAppId = facebookAppId;
        this.facebookClientToken = facebookClientToken;
        this.chromecastToken = chromecastToken;
    }

    /**
     * The server named by the backend_url setting, without a trailing slash.
     */
    private static String backendUrl() {
        String url = BaseApplication.getInstance().getString(R.string.backend_url);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFacebookClientToken() {
        return facebookClientToken;
    }

    public String getChromecastToken() {
        return chromecastToken;
    }

    /**
     * Base of the content API (config, static pages, custom dimensions).
     */
    public String getBaseUrl() {
        return backendUrl() + "/";
    }

    /**
     * Base of the identity API (/identity/quanero/..., /user-program-marks/...).
     */
    public String getIdentityBaseUrl() {
        return backendUrl() + "/";
    }

    /**
     * Base of the page API (/quanero-content/v1/se/...); callers append paths to it.
     */
    public String getQuaneroContentBaseUrl() {
        return backendUrl();
    }

    /**
     * Tech notices for a page section or for one program: /tech-notifier/v1/se/notifications with
     * the section and/or guid as query parameters, each only when given.
     */
    public String getTechNotifierUrl(String section, String guid) {
        Uri.Builder builder = Uri.parse(backendUrl() + "/tech-notifier/v1/se/notifications").buildUpon();
        if (section != null) {
            builder.appendQueryParameter("section", section);
        }
        if (guid != null) {
            builder.appendQueryParameter("guid", guid);
        }
        return builder.build().toString();
    }

    /**
     * Where client-stream playback reports are posted.
     */
    public String getClientStreamUrl() {
        return backendUrl() + "/client-stream/v1/se/sessions";
    }
}
