/*
 * Dagger member injector for TVActivity. It holds providers for a LoginSession and an
 * AnalyticsTracker, and on each injectMembers call it asks each provider for a value and writes it
 * into the activity's userService and googleAnalyticsIHelper fields.
 */
package com.quanero.android.leanback;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TVActivityMembersInjector implements MembersInjector<TVActivity> {
  private final Provider<LoginSession> managerProvider;
  private final Provider<AnalyticsTracker> gaTrackerProvider;

  public TVActivityMembersInjector(
      Provider<LoginSession> managerProvider,
      Provider<AnalyticsTracker> gaTrackerProvider) {
    // These asserts check the providers only when the JVM runs with assertions enabled. Otherwise
    // a null provider fails later, inside injectMembers.
    assert managerProvider != null;
    this.managerProvider = managerProvider;
    assert gaTrackerProvider != null;
    this.gaTrackerProvider = gaTrackerProvider;
  }

  @Override
  public void injectMembers(TVActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userService = managerProvider.get();
    instance.googleAnalyticsIHelper = gaTrackerProvider.get();
  }

  public static MembersInjector<TVActivity> create(
      Provider<LoginSession> managerProvider,
      Provider<AnalyticsTracker> gaTrackerProvider) {
    return new TVActivityMembersInjector(managerProvider, gaTrackerProvider);
  }
}
