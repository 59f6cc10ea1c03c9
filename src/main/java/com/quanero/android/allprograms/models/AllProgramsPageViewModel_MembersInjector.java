/*
 * Dagger members injector that sets the repository field of an existing AllProgramsPageViewModel
 * from a ContentRepository provider; create only wraps the constructor, and injectMembers asks the
 * provider again on every call rather than once at construction.
 */
package com.quanero.android.allprograms.models;

import com.quanero.android.data.repository.ContentRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllProgramsPageViewModel_MembersInjector
    implements MembersInjector<AllProgramsPageViewModel> {
  private final Provider<ContentRepository> repositoryProvider;

  public AllProgramsPageViewModel_MembersInjector(
      Provider<ContentRepository> repositoryProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<AllProgramsPageViewModel> create(
      Provider<ContentRepository> repositoryProvider) {
    return new AllProgramsPageViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(AllProgramsPageViewModel instance) {
    // A null instance fails at once with NullPointerException, before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = repositoryProvider.get();
  }
}
