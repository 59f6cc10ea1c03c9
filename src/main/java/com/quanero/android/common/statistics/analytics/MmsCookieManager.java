/*
 * The MMS cookie solution: ties the app's audience-measurement id (the MD5 of the advertising id,
 * from UniqueUserIds) to the web content the app shows, by storing it as the "mms_uid" cookie of
 * the app's content host in the shared web cookie store. checkMmsCookieSolution writes the cookie
 * once per id; unbindService lets go of the cookie store after flushing what was written.
 */
package com.quanero.android.common.statistics.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.quanero.android.common.ui.Logger;

import se.quanero.android.R;

public class MmsCookieManager {

    private static final String TAG = "MmsCookieManager";
    private static final String COOKIE_NAME = "mms_uid";

    private final Context context;
    private CookieManager cookieManager;

    public MmsCookieManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void checkMmsCookieSolution(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return;
        }
        String host = context.getString(R.string.backend_url);
        cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(host);
        String cookie = COOKIE_NAME + "=" + uniqueId;
        if (cookies != null && cookies.contains(cookie)) {
            return;
        }
        cookieManager.setCookie(host, cookie);
        Logger.debug(TAG, "MMS cookie set for " + host);
    }

    public void unbindService() {
        if (cookieManager != null) {
            cookieManager.flush();
            cookieManager = null;
        }
    }
}
