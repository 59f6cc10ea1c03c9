/*
 * Dagger member injector for AgeConfirmFragment. Each injectMembers call fetches a LoginSession
 * and an AnalyticsTracker from the stored providers and writes them to the fragment's userService
 * and googleAnalyticsIHelper fields.
 */
package com.quanero.android.leanback;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LeanbackActivityMembersInjector implements MembersInjector<AgeConfirmFragment> {
  private final Provider<LoginSession> managerProvider;
  private final Provider<AnalyticsTracker> gaTrackerProvider;

  public LeanbackActivityMembersInjector(
      Provider<LoginSession> managerProvider,
      Provider<AnalyticsTracker> gaTrackerProvider) {
    assert managerProvider != null;
    this.managerProvider = managerProvider;
    assert gaTrackerProvider != null;
    this.gaTrackerProvider = gaTrackerProvider;
  }

  @Override
  public void injectMembers(AgeConfirmFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The providers are queried on every call, so whether repeated injections share one instance
    // depends on how each provider is scoped.
    instance.userService = managerProvider.get();
    instance.googleAnalyticsIHelper = gaTrackerProvider.get();
  }

  public static MembersInjector<AgeConfirmFragment> create(
      Provider<LoginSession> managerProvider,
      Provider<AnalyticsTracker> gaTrackerProvider) {
    return new LeanbackActivityMembersInjector(managerProvider, gaTrackerProvider);
  }
}
