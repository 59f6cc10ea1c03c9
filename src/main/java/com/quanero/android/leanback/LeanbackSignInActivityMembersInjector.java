/*
 * Dagger member injector for LoginFragment. It keeps providers for a LoginSession, a UserService
 * and an AnalyticsTracker, and injectMembers fills three fields of the fragment from them in that
 * order.
 */
package com.quanero.android.leanback;

import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LeanbackSignInActivityMembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<LoginSession> configProvider;
  private final Provider<UserService> restServiceProvider;
  private final Provider<AnalyticsTracker> gaTrackerProvider;

  public LeanbackSignInActivityMembersInjector(Provider<LoginSession> configProvider,
      Provider<UserService> restServiceProvider,
      Provider<AnalyticsTracker> gaTrackerProvider) {
    assert configProvider != null;
    this.configProvider = configProvider;
    assert restServiceProvider != null;
    this.restServiceProvider = restServiceProvider;
    assert gaTrackerProvider != null;
    this.gaTrackerProvider = gaTrackerProvider;
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    // A null fragment is rejected with NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field names differ from the types: the LoginSession goes into userService and the
    // UserService into identityClient, so match by type when rewiring.
    instance.userService = configProvider.get();
    instance.identityClient = restServiceProvider.get();
    instance.googleAnalyticsIHelper = gaTrackerProvider.get();
  }

  /**
   * Static factory that takes its arguments in the same order as the constructor.
   */
  public static MembersInjector<LoginFragment> create(
      Provider<LoginSession> configProvider,
      Provider<UserService> restServiceProvider,
      Provider<AnalyticsTracker> gaTrackerProvider) {
    return new LeanbackSignInActivityMembersInjector(configProvider, restServiceProvider, gaTrackerProvider);
  }
}
