/*
 * Dagger members injector for DeepLinkViewModel. It stores providers for ContentRepository,
 * LoginSession and AnalyticsTracker. On each injectMembers call it assigns one value from each to
 * the view model's repository, userService and googleAnalyticsHelper fields. The static create
 * method only forwards to the constructor.
 */
package com.quanero.android.deeplink;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.data.repository.ContentRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeepLinkViewModel_MembersInjector
    implements MembersInjector<DeepLinkViewModel> {
  private final Provider<ContentRepository> programApiProvider;

  private final Provider<LoginSession> repositoryProvider;

  private final Provider<AnalyticsTracker> statisticsProvider;

  public DeepLinkViewModel_MembersInjector(
      Provider<ContentRepository> programApiProvider,
      Provider<LoginSession> repositoryProvider,
      Provider<AnalyticsTracker> statisticsProvider) {
    assert programApiProvider != null;
    this.programApiProvider = programApiProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert statisticsProvider != null;
    this.statisticsProvider = statisticsProvider;
  }

  public static MembersInjector<DeepLinkViewModel> create(
      Provider<ContentRepository> programApiProvider,
      Provider<LoginSession> repositoryProvider,
      Provider<AnalyticsTracker> statisticsProvider) {
    return new DeepLinkViewModel_MembersInjector(
        programApiProvider, repositoryProvider, statisticsProvider);
  }

  @Override
  public void injectMembers(DeepLinkViewModel instance) {
    // A null instance is rejected up front, so no provider is queried for a target that cannot
    // receive the values.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() call may build a new object or return a shared one, depending on how that
    // provider is bound.
    instance.repository = programApiProvider.get();
    instance.userService = repositoryProvider.get();
    instance.googleAnalyticsHelper = statisticsProvider.get();
  }
}
