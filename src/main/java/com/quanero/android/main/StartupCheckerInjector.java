/*
 * Fills StartupChecker's restService and abTestManager from providers given at construction.
 * create is a static factory for the same object, and each injectMembers call asks both providers
 * again.
 */
package com.quanero.android.main;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.ui.AbTestProvider;

public final class StartupCheckerInjector implements MembersInjector<StartupChecker>{
  private final Provider<RestService> restServiceProvider;
  private final Provider<AbTestProvider> abTestManagerProvider;

  public StartupCheckerInjector(
      Provider<RestService> restServiceProvider,
      Provider<AbTestProvider> abTestManagerProvider) {  
    // These asserts only check when Java assertions are enabled. Otherwise a null provider is
    // stored and fails later inside injectMembers.
    assert restServiceProvider != null;
    this.restServiceProvider = restServiceProvider;
    assert abTestManagerProvider != null;
    this.abTestManagerProvider = abTestManagerProvider;
  }

  public static MembersInjector<StartupChecker> create(
      Provider<RestService> restServiceProvider,
      Provider<AbTestProvider> abTestManagerProvider) {  
    return new StartupCheckerInjector(restServiceProvider, abTestManagerProvider);
  }

  @Override
  public void injectMembers(StartupChecker instance) {  
    // A null instance is rejected before either provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
      instance.restService = restServiceProvider.get();
      instance.abTestManager = abTestManagerProvider.get();
  }

}
