/*
 * Builds ContentRepository instances for dependency injection by taking an AppExecutors, a
 * ContentService and a LoginSession from three providers on every get() call. The providers are
 * fixed when the factory is constructed, directly or through newFactory. Each get() queries all
 * three again, so whether the resulting objects are shared is decided by the providers.
 */
package com.quanero.android.data.repository;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.data.resource.AppExecutors;
import com.quanero.android.services.ContentService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * {@link Factory} for {@link ContentRepository}.
 */
public final class FilterListFactory implements Factory<ContentRepository> {
  /**
   * Argument order into ContentRepository follows declaration order here: executors first, content
   * service second, login session third.
   */
  private final Provider<AppExecutors> filterSourceProvider;
  private final Provider<ContentService> filterRepositoryProvider;

  private final Provider<LoginSession> apiClientProvider;

  public FilterListFactory(
          Provider<AppExecutors> filterSourceProvider,
          Provider<ContentService> filterRepositoryProvider,
          Provider<LoginSession> apiClientProvider) {
    // A null provider breaks the factory's contract; the asserts only catch it when assertions are
    // enabled at runtime.
    assert filterSourceProvider != null;
    this.filterSourceProvider = filterSourceProvider;
    assert filterRepositoryProvider != null;
    this.filterRepositoryProvider = filterRepositoryProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public ContentRepository get() {
    return new ContentRepository(
        filterSourceProvider.get(), filterRepositoryProvider.get(), apiClientProvider.get());
  }

  /**
   * Creates a {@link FilterListFactory}.
   */
  public static Factory<ContentRepository> newFactory(
          Provider<AppExecutors> filterSourceProvider,
          Provider<ContentService> filterRepositoryProvider,
          Provider<LoginSession> apiClientProvider) {
    return new FilterListFactory(
        filterSourceProvider, filterRepositoryProvider, apiClientProvider);
  }
}
