/*
 * Dagger members injector that fills the protected service fields of BaseActivity from one
 * provider each. create only forwards to the constructor. injectMembers must be given a non-null
 * instance and asks every provider for a value, in field order, on each call. Field names and
 * types are paired exactly as BaseActivity declares them, so a renamed or retyped field there must
 * change here as well.
 */
package com.quanero.android.common;

import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.data.repository.ContentRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<RestService> apiServiceProvider;

  private final Provider<ContentRepository> repositoryProvider;

  private final Provider<UserService> videoServiceProvider;

  private final Provider<LoginSession> helperProvider;

  private final Provider<AnalyticsTracker> gaTrackerProvider;

  private final Provider<DateFormatter> connectivityCheckerProvider;

  private final Provider<AbTestProvider> preferencesProvider;

  /**
   * Each provider is asserted non-null, but those checks run only when Java assertions are
   * enabled.
   */
  public BaseActivity_MembersInjector(
      Provider<RestService> apiServiceProvider,
      Provider<ContentRepository> repositoryProvider,
      Provider<UserService> videoServiceProvider,
      Provider<LoginSession> helperProvider,
      Provider<AnalyticsTracker> gaTrackerProvider,
      Provider<DateFormatter> connectivityCheckerProvider,
      Provider<AbTestProvider> preferencesProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert videoServiceProvider != null;
    this.videoServiceProvider = videoServiceProvider;
    assert helperProvider != null;
    this.helperProvider = helperProvider;
    assert gaTrackerProvider != null;
    this.gaTrackerProvider = gaTrackerProvider;
    assert connectivityCheckerProvider != null;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<RestService> apiServiceProvider,
      Provider<ContentRepository> repositoryProvider,
      Provider<UserService> videoServiceProvider,
      Provider<LoginSession> helperProvider,
      Provider<AnalyticsTracker> gaTrackerProvider,
      Provider<DateFormatter> connectivityCheckerProvider,
      Provider<AbTestProvider> preferencesProvider) {
    return new BaseActivity_MembersInjector(
        apiServiceProvider,
        repositoryProvider,
        videoServiceProvider,
        helperProvider,
        gaTrackerProvider,
        connectivityCheckerProvider,
        preferencesProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null instance fails at once with NullPointerException, before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field gets a fresh get() per call, so whether two activities share an object depends on
    // how each provider is scoped.
    instance.apiService = apiServiceProvider.get();
    instance.repository = repositoryProvider.get();
    instance.userService = videoServiceProvider.get();
    instance.helper = helperProvider.get();
    instance.gaTracker = gaTrackerProvider.get();
    instance.dateFormatter = connectivityCheckerProvider.get();
    instance.abTestProvider = preferencesProvider.get();
  }
}
