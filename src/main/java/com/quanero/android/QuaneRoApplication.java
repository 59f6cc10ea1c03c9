/*
 * Runs a one-time MMS cookie check, but only when the device is online and two flags allow it. The
 * enabled and done flags are kept in default shared preferences, so they survive restarts. Once
 * UniqueUserIds supplies an id, startStatistics creates the MmsCookieManager. stopStatistics later
 * unbinds that manager, and calling it before any start does nothing.
 */
package com.quanero.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.common.statistics.UniqueUserIds;
import com.quanero.android.common.statistics.analytics.ComscoreTracker;
import com.quanero.android.common.statistics.analytics.MmsCookieManager;
import com.quanero.android.common.ui.ConnectivityUtils;

public class QuaneRoApplication extends BaseApplication {
    private static final String MMS_COOKIE_SOLUTION_DONE = "MMSCookieSolutionDone";
    private static final String MMS_COOKIE_SOLUTION_ENABLED = "MMSCookieSolutionEnabled";

    /**
     * Null until the unique-id callback in startStatistics runs, which is why stopStatistics
     * checks it before unbinding.
     */
    private MmsCookieManager statisticsTracker;

    @Override
    protected void initAnalytics() {
        ComscoreTracker.startAnalytics(this);
    }

    @Override
    public void setAppConfig(AppConfig config) {
        super.setAppConfig(config);
    }

    /**
     * Reads false when the flag has never been written, so the check counts as not yet done on a
     * fresh install.
     */
    public boolean isMmsCookieSolutionDone() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean(MMS_COOKIE_SOLUTION_DONE, false);
    }

    public void setMmsCookieSolutionDone(boolean done) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean(MMS_COOKIE_SOLUTION_DONE, done).apply();
    }


    @Override
    public boolean isMmsCookieSolutionEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean(MMS_COOKIE_SOLUTION_ENABLED, false);
    }

    @Override
    public void setMmsCookieSolutionEnabled(boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean(MMS_COOKIE_SOLUTION_ENABLED, enabled).apply();
    }

    @Override
    public void startStatistics() {
        // Returning here changes no flag, so the check can still run on a later call once the
        // device is connected.
        if (!ConnectivityUtils.isConnected(getApplicationContext())) {
            return;
        }

        // Only run when the MMS cookie solution is enabled
        if (!isMmsCookieSolutionEnabled()) {
            return;
        }

        // Make sure we only check for the solution once
        if(isMmsCookieSolutionDone()) {
            return;
        }
        // Not done - do solution - and ensure it is only done once
        setMmsCookieSolutionDone(true);

        // The done flag was already set before this asynchronous id lookup. A lookup that never
        // calls back, or a check that fails, is therefore not retried on later calls.
        UniqueUserIds.attachUniqueUserId(this, new UniqueUserIds.UniqueUserIdListener() {
            @Override
            public void uniqueUserId(final String uniqueId) {
                statisticsTracker = new MmsCookieManager(getApplicationContext());
                statisticsTracker.checkMmsCookieSolution(uniqueId);
            }
        });
    }

    @Override
    public void stopStatistics() {
        if(statisticsTracker != null) {
            statisticsTracker.unbindService();
        }
    }
}
