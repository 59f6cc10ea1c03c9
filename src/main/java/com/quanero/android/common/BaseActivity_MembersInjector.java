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

  private final Provider<UserService> userServiceProvider;

  private final Provider<LoginSession> helperProvider;

  private final Provider<AnalyticsTracker> gaTrackerProvider;

  private final Provider<DateFormatter> dateFormatterProvider;

  private final Provider<AbTestProvider> preferencesProvider;

  /**
   * Each provider is asserted non-null, but those checks run only when Java assertions are
   * enabled.
   */
  public BaseActivity_MembersInjector(
      Provider<RestService> apiServiceProvider,
      Provider<ContentRepository> repositoryProvider,
      Provider<UserService> userServiceProvider,
      Provider<LoginSession> helperProvider,
      Provider<AnalyticsTracker> gaTrackerProvider,
      Provider<DateFormatter> dateFormatterProvider,
      Provider<AbTestProvider> preferencesProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert helperProvider != null;
    this.helperProvider = helperProvider;
    assert gaTrackerProvider != null;
    this.gaTrackerProvider = gaTrackerProvider;
    assert dateFormatterProvider != null;
    this.dateFormatterProvider = dateFormatterProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<RestService> apiServiceProvider,
      Provider<ContentRepository> repositoryProvider,
      Provider<UserService> userServiceProvider,
      Provider<LoginSession> helperProvider,
      Provider<AnalyticsTracker> gaTrackerProvider,
      Provider<DateFormatter> dateFormatterProvider,
      Provider<AbTestProvider> preferencesProvider) {
    return new BaseActivity_MembersInjector(
        apiServiceProvider,
        repositoryProvider,
        userServiceProvider,
        helperProvider,
        gaTrackerProvider,
        dateFormatterProvider,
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
    instance.userService = userServiceProvider.get();
    instance.helper = helperProvider.get();
    instance.gaTracker = gaTrackerProvider.get();
    instance.dateFormatter = dateFormatterProvider.get();
    instance.abTestProvider = preferencesProvider.get();
  }
}
