/*
 * Fills a SeriesFragment's injected fields for Dagger: the constructor or create() keeps a
 * LoginSession provider and an AnalyticsTracker provider. Each injectMembers call takes one value
 * from each provider and stores them in the fragment's userService and googleAnalyticsHelper
 * fields.
 */
package com.quanero.android.leanback.series;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlayerAnalyticsInjector implements MembersInjector<SeriesFragment> {
  private final Provider<LoginSession> appProvider;
  private final Provider<AnalyticsTracker> analyticsProvider;

  public PlayerAnalyticsInjector(Provider<LoginSession> appProvider,
      Provider<AnalyticsTracker> analyticsProvider) {  
    // The assert checks run only when JVM assertions are enabled; otherwise a null provider is
    // accepted here.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<SeriesFragment> create(Provider<LoginSession> appProvider,
      Provider<AnalyticsTracker> analyticsProvider) {  
		return new PlayerAnalyticsInjector(appProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(SeriesFragment seriesFragment) {  
    if (seriesFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether fragments share one instance depends on the
    // provider's scope.
    seriesFragment.userService = appProvider.get();
    seriesFragment.googleAnalyticsHelper = analyticsProvider.get();
  }
}
