/*
 * A Dagger members injector for ExoPlayerFragment. CommonMembersInjector helpers inject six shared
 * dependencies, and the fragment's own gaEventSender field is then set directly. Providers are
 * fixed at construction, and values are pulled from them on every injectMembers call.
 */
package com.quanero.android.videoplayer.exoplayer;

import com.quanero.android.common.CommonMembersInjector;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DateFormatter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ExoPlayerFragmentMembersInjector implements MembersInjector<ExoPlayerFragment> {
  private final Provider<RestService> restServiceProvider;

  private final Provider<AnalyticsTracker> gaTrackerProvider;

  private final Provider<LoginSession> userManagerProvider;

  private final Provider<UserService> restApiProvider;

  private final Provider<DateFormatter> preferenceProvider;

  private final Provider<AbTestProvider> configProvider;

  public ExoPlayerFragmentMembersInjector(
      Provider<RestService> restServiceProvider,
      Provider<AnalyticsTracker> gaTrackerProvider,
      Provider<LoginSession> userManagerProvider,
      Provider<UserService> restApiProvider,
      Provider<DateFormatter> preferenceProvider,
      Provider<AbTestProvider> configProvider) {
    // These checks are active only when Java assertions are enabled.
    assert restServiceProvider != null;
    this.restServiceProvider = restServiceProvider;
    assert gaTrackerProvider != null;
    this.gaTrackerProvider = gaTrackerProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert restApiProvider != null;
    this.restApiProvider = restApiProvider;
    assert preferenceProvider != null;
    this.preferenceProvider = preferenceProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  /**
   * A static factory that simply forwards all six providers to the constructor in the same order.
   */
  public static MembersInjector<ExoPlayerFragment> create(
      Provider<RestService> restServiceProvider,
      Provider<AnalyticsTracker> gaTrackerProvider,
      Provider<LoginSession> userManagerProvider,
      Provider<UserService> restApiProvider,
      Provider<DateFormatter> preferenceProvider,
      Provider<AbTestProvider> configProvider) {
    return new ExoPlayerFragmentMembersInjector(
        restServiceProvider,
        gaTrackerProvider,
        userManagerProvider,
        restApiProvider,
        preferenceProvider,
        configProvider);
  }

  @Override
  public void injectMembers(ExoPlayerFragment instance) {
    // Fails with NullPointerException before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper receives the provider itself rather than a value and does its own lookup.
    CommonMembersInjector.injectRestService(instance, restServiceProvider);
    CommonMembersInjector.injectGaTracker(instance, gaTrackerProvider);
    CommonMembersInjector.injectLoginSession(instance, userManagerProvider);
    // The UserService provider is passed to the helper named injectRestApi.
    CommonMembersInjector.injectRestApi(instance, restApiProvider);
    // The DateFormatter provider is passed to the helper named injectDateFormatter.
    CommonMembersInjector.injectDateFormatter(instance, preferenceProvider);
    CommonMembersInjector.injectAbTestProvider(instance, configProvider);
    // Pulls from the tracker provider a second time. gaEventSender is the same object the helper
    // injected only if that provider returns a shared instance.
    instance.gaEventSender = this.gaTrackerProvider.get();
  }
}
