/*
 * Dagger members injector for SplashActivity. It holds five providers, and on injectMembers it
 * copies one value from each into the activity's fields. create is the static factory for
 * obtaining it, and the order of its parameters fixes which provider feeds which field.
 */
package com.quanero.android;

import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.RemoteConfigLoader;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SplashActivityMembersInjector implements MembersInjector<SplashActivity> {
    private final Provider<UserService> apiProvider;
    private final Provider<LoginSession> utilProvider;
    private final Provider<RemoteConfigLoader> eventHandlerProvider;
    private final Provider<RestService> restApiProvider;
    private final Provider<AnalyticsTracker> analyticsProvider;

    public SplashActivityMembersInjector(Provider<UserService> apiProvider,
                                         Provider<LoginSession> utilProvider,
                                         Provider<RemoteConfigLoader> eventHandlerProvider,
                                         Provider<RestService> restApiProvider,
                                         Provider<AnalyticsTracker> analyticsProvider) {
        // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
        // accepted here and fails later, when injectMembers calls get on it.
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert utilProvider != null;
        this.utilProvider = utilProvider;
        assert eventHandlerProvider != null;
        this.eventHandlerProvider = eventHandlerProvider;
        assert restApiProvider != null;
        this.restApiProvider = restApiProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<SplashActivity> create(Provider<UserService> apiProvider,
                                                         Provider<LoginSession> utilProvider,
                                                         Provider<RemoteConfigLoader> eventHandlerProvider,
                                                         Provider<RestService> restApiProvider,
                                                         Provider<AnalyticsTracker> analyticsProvider) {
        return new SplashActivityMembersInjector(
                apiProvider, utilProvider, eventHandlerProvider, restApiProvider, analyticsProvider);
    }

    @Override
    public void injectMembers(SplashActivity instance) {
        // A null activity is rejected with an explicit NullPointerException before any provider is
        // asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Field names do not match provider names: apiProvider fills authService, utilProvider
        // userSession, eventHandlerProvider remoteConfigLoader, restApiProvider apiClient, and
        // analyticsProvider analytics. Each call asks every provider again, so whether instances
        // are shared depends on each provider's scope.
        instance.authService = apiProvider.get();
        instance.userSession = utilProvider.get();
        instance.remoteConfigLoader = eventHandlerProvider.get();
        instance.apiClient = restApiProvider.get();
        instance.analytics = analyticsProvider.get();
    }
}
