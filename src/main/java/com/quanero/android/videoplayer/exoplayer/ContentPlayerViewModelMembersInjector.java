/*
 * A Dagger members injector that fills ContentPlayerViewModel's two injectable fields from
 * providers given at construction. Dagger or a caller creates it through create() and calls
 * injectMembers on an already constructed view model.
 */
package com.quanero.android.videoplayer.exoplayer;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.data.repository.ContentRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContentPlayerViewModelMembersInjector implements MembersInjector<ContentPlayerViewModel> {
  private final Provider<ContentRepository> dataProvider;

  private final Provider<LoginSession> settingsProvider;

  public ContentPlayerViewModelMembersInjector(
      Provider<ContentRepository> dataProvider, Provider<LoginSession> settingsProvider) {
    // These null checks run only when Java assertions are enabled. Otherwise a null provider is
    // caught only at injectMembers time.
    assert dataProvider != null;
    this.dataProvider = dataProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ContentPlayerViewModel> create(
      Provider<ContentRepository> dataProvider, Provider<LoginSession> settingsProvider) {
    return new ContentPlayerViewModelMembersInjector(dataProvider, settingsProvider);
  }

  @Override
  public void injectMembers(ContentPlayerViewModel instance) {
    // Rejects a null target up front, before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on each provider per injection. Whether two view models share an instance
    // depends on the provider's scoping.
    instance.contentRepository = dataProvider.get();
    // The LoginSession from settingsProvider goes into the field named userService.
    instance.userService = settingsProvider.get();
  }
}
