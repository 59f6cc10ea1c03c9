/*
 * Fills six fields of a BaseFragment from six Providers given at construction:
 * injectMembers(BaseFragment) calls get() on each one and writes the result into the matching
 * field. AppComponentImpl builds one instance through create() and calls injectMembers() from its
 * inject(BaseFragment) override. The static inject* methods set a single field the same way from
 * an object passed in, without needing an instance. get() is called again on every injection, so
 * whether two fragments end up sharing objects depends only on what those get() calls return.
 */
package com.quanero.android.common;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DateFormatter;

public final class CommonMembersInjector implements MembersInjector<BaseFragment> {
    private final Provider<RestService> restServiceProvider;
    private final Provider<AnalyticsTracker> gaTrackerProvider;
    private final Provider<LoginSession> loginSessionProvider;
    private final Provider<UserService> restApiProvider;
    private final Provider<DateFormatter> dateFormatterProvider;
    private final Provider<AbTestProvider> abTestProvider;

    public CommonMembersInjector(Provider<RestService> restServiceProvider, Provider<AnalyticsTracker> gaTrackerProvider, Provider<LoginSession> loginSessionProvider, Provider<UserService> userServiceProvider, Provider<DateFormatter> dateFormatterProvider, Provider<AbTestProvider> abTestProvider) {
        // These null checks run only when assertions are enabled; otherwise a null argument is
        // stored and shows up later as a NullPointerException inside injectMembers().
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

    public static MembersInjector<BaseFragment> create(Provider<RestService> restServiceProvider, Provider<AnalyticsTracker> gaTrackerProvider, Provider<LoginSession> loginSessionProvider, Provider<UserService> userServiceProvider, Provider<DateFormatter> dateFormatterProvider, Provider<AbTestProvider> abTestProvider) {
        return new CommonMembersInjector(restServiceProvider, gaTrackerProvider, loginSessionProvider, userServiceProvider, dateFormatterProvider, abTestProvider);
    }

    @Override
    public void injectMembers(BaseFragment instance) {
        // A null fragment is rejected with a message before any get() call runs, so no provider is
        // touched for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // utils receives the LoginSession, userService the UserService, dateFormatter the
            // DateFormatter and abTestProvider the AbTestProvider.
            instance.apiService = this.restServiceProvider.get();
            instance.gaTracker = this.gaTrackerProvider.get();
            instance.utils = this.loginSessionProvider.get();
            instance.userService = this.restApiProvider.get();
            instance.dateFormatter = this.dateFormatterProvider.get();
            instance.abTestProvider = this.abTestProvider.get();
        }
    }

    /**
     * Unlike injectMembers(), these helpers do not check instance, so a null fragment fails on the field
     * write; each uses the same field pairing as injectMembers().
     */
    public static void injectRestService(BaseFragment instance, Provider<RestService> restServiceProvider) {
        instance.apiService = restServiceProvider.get();
    }

    public static void injectGaTracker(BaseFragment instance, Provider<AnalyticsTracker> gaTrackerProvider) {
        instance.gaTracker = gaTrackerProvider.get();
    }

    public static void injectLoginSession(BaseFragment instance, Provider<LoginSession> loginSessionProvider) {
        instance.utils = loginSessionProvider.get();
    }

    public static void injectRestApi(BaseFragment instance, Provider<UserService> restApiProvider) {
        instance.userService = restApiProvider.get();
    }

    public static void injectDateFormatter(BaseFragment instance, Provider<DateFormatter> dateFormatterProvider) {
        instance.dateFormatter = dateFormatterProvider.get();
    }

    public static void injectAbTestProvider(BaseFragment instance, Provider<AbTestProvider> abTestProvider) {
        instance.abTestProvider = abTestProvider.get();
    }
}
