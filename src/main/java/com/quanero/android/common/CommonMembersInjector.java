/*
 * Fills six fields of a BaseFragment from six javax.a.a_2 objects given at construction:
 * a(BaseFragment) calls b() on each one and writes the result into the matching field.
 * AppComponentImpl builds one instance through create() and calls a() from its
 * inject(BaseFragment) override. The static inject* methods set a single field the same way from
 * an object passed in, without needing an instance. b() is called again on every injection, so
 * whether two fragments end up sharing objects depends only on what those b() calls return.
 */
package com.quanero.android.common;

import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DateFormatter;

public final class CommonMembersInjector implements b.a_2<BaseFragment> {
    private final javax.a.a_2<RestService> restServiceProvider;
    private final javax.a.a_2<AnalyticsTracker> gaTrackerProvider;
    private final javax.a.a_2<LoginSession> loginSessionProvider;
    private final javax.a.a_2<UserService> restApiProvider;
    private final javax.a.a_2<DateFormatter> dateFormatterProvider;
    private final javax.a.a_2<AbTestProvider> abTestProvider;

    public CommonMembersInjector(javax.a.a_2<RestService> restServiceProvider, javax.a.a_2<AnalyticsTracker> gaTrackerProvider, javax.a.a_2<LoginSession> loginSessionProvider, javax.a.a_2<UserService> userServiceProvider, javax.a.a_2<DateFormatter> dateFormatterProvider, javax.a.a_2<AbTestProvider> abTestProvider) {
        // These null checks run only when assertions are enabled; otherwise a null argument is
        // stored and shows up later as a NullPointerException inside a().
        assert restServiceProvider != null;
        this.restServiceProvider = restServiceProvider;
        assert gaTrackerProvider != null;
        this.gaTrackerProvider = gaTrackerProvider;
        assert loginSessionProvider != null;
        this.loginSessionProvider = loginSessionProvider;
        assert userServiceProvider != null;
        this.restApiProvider = userServiceProvider;
        assert dateFormatterProvider != null;
        this.dateFormatterProvider = dateFormatterProvider;
        assert abTestProvider != null;
        this.abTestProvider = abTestProvider;
    }

    public static b.a_2<BaseFragment> create(javax.a.a_2<RestService> restServiceProvider, javax.a.a_2<AnalyticsTracker> gaTrackerProvider, javax.a.a_2<LoginSession> loginSessionProvider, javax.a.a_2<UserService> userServiceProvider, javax.a.a_2<DateFormatter> dateFormatterProvider, javax.a.a_2<AbTestProvider> abTestProvider) {
        return new CommonMembersInjector(restServiceProvider, gaTrackerProvider, loginSessionProvider, userServiceProvider, dateFormatterProvider, abTestProvider);
    }

    @Override
    public void a(BaseFragment instance) {
        // A null fragment is rejected with a message before any b() call runs, so no provider is
        // touched for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Field names do not follow the source types: utils receives the LoginSession,
            // videoService the UserService, connectivityChecker the DateFormatter and preferences
            // the AbTestProvider.
            instance.apiService = this.restServiceProvider.b();
            instance.gaTracker = this.gaTrackerProvider.b();
            instance.utils = this.loginSessionProvider.b();
            instance.videoService = this.restApiProvider.b();
            instance.connectivityChecker = this.dateFormatterProvider.b();
            instance.preferences = this.abTestProvider.b();
        }
    }

    /**
     * Unlike a(), these helpers do not check instance, so a null fragment fails on the field
     * write; each uses the same field pairing as a().
     */
    public static void injectRestService(BaseFragment instance, javax.a.a_2<RestService> restServiceProvider) {
        instance.apiService = restServiceProvider.b();
    }

    public static void injectGaTracker(BaseFragment instance, javax.a.a_2<AnalyticsTracker> gaTrackerProvider) {
        instance.gaTracker = gaTrackerProvider.b();
    }

    public static void injectLoginSession(BaseFragment instance, javax.a.a_2<LoginSession> loginSessionProvider) {
        instance.utils = loginSessionProvider.b();
    }

    public static void injectRestApi(BaseFragment instance, javax.a.a_2<UserService> restApiProvider) {
        instance.videoService = restApiProvider.b();
    }

    public static void injectDateFormatter(BaseFragment instance, javax.a.a_2<DateFormatter> dateFormatterProvider) {
        instance.connectivityChecker = dateFormatterProvider.b();
    }

    public static void injectAbTestProvider(BaseFragment instance, javax.a.a_2<AbTestProvider> abTestProvider) {
        instance.preferences = abTestProvider.b();
    }
}
