/*
 * Dagger members injector that fills a ContentAdapter's userService field with a LoginSession. The
 * value is taken from the given provider each time injectMembers runs.
 */
package com.quanero.android.contentpage;

import com.quanero.android.common.session.LoginSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentPageMembersInjector
    implements MembersInjector<ContentAdapter> {
  private final Provider<LoginSession> repositoryProvider;

  public ContentPageMembersInjector(Provider<LoginSession> repositoryProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ContentAdapter> create(
      Provider<LoginSession> repositoryProvider) {
    return new ContentPageMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ContentAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() once per injection, so whether adapters share one LoginSession depends on how
    // the provider is bound.
    instance.userService = repositoryProvider.get();
  }
}
