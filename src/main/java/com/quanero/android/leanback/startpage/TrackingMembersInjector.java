/*
 * Fills a TVMainFragment's injected fields for Dagger. The constructor or create() keeps a
 * LoginSession provider and an AnalyticsTracker provider, and each injectMembers call takes one
 * value from each and stores them in userService and googleAnalyticsHelper.
 */
package com.quanero.android.leanback.startpage;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TrackingMembersInjector implements MembersInjector<TVMainFragment> {
  private final Provider<LoginSession> appProvider;
  private final Provider<AnalyticsTracker> analyticsProvider;

  public TrackingMembersInjector(Provider<LoginSession> appProvider,
      Provider<AnalyticsTracker> analyticsProvider) {  
    // These asserts are checked only when JVM assertions are enabled, so release builds may store
    // null providers unchecked.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<TVMainFragment> create(Provider<LoginSession> appProvider,
      Provider<AnalyticsTracker> analyticsProvider) {  
		return new TrackingMembersInjector(appProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(TVMainFragment tvMainFragment) {  
    if (tvMainFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The session is assigned before the tracker, and both come from fresh provider get() calls on
    // each injection.
    tvMainFragment.userService = appProvider.get();
    tvMainFragment.googleAnalyticsHelper = analyticsProvider.get();
  }
}
