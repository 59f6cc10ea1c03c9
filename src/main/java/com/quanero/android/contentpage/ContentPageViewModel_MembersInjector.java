/*
 * Dagger members injector for ContentPageViewModel. It holds a ContentRepository provider and a
 * LoginSession provider, and on each injectMembers call writes one value from each into the view
 * model's repository and userService fields. create is a static factory that only forwards to the
 * constructor.
 */
package com.quanero.android.contentpage;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.data.repository.ContentRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentPageViewModel_MembersInjector
    implements MembersInjector<ContentPageViewModel> {
  private final Provider<ContentRepository> programApiProvider;

  private final Provider<LoginSession> repositoryProvider;

  public ContentPageViewModel_MembersInjector(
      Provider<ContentRepository> programApiProvider,
      Provider<LoginSession> repositoryProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider goes unnoticed
    // until injectMembers calls get() on it.
    assert programApiProvider != null;
    this.programApiProvider = programApiProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ContentPageViewModel> create(
      Provider<ContentRepository> programApiProvider,
      Provider<LoginSession> repositoryProvider) {
    return new ContentPageViewModel_MembersInjector(programApiProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ContentPageViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = programApiProvider.get();
    instance.userService = repositoryProvider.get();
  }
}
