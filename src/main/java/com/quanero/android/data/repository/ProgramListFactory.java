/*
 * Builds MarkRepository instances for dependency injection by taking an AppExecutors, a
 * StarredMarksService and a LoginSession from three providers on every get() call. The providers
 * are fixed when the factory is constructed, directly or through newFactory. Each get() asks all
 * three providers again, so whether the objects are shared is up to those providers.
 */
package com.quanero.android.data.repository;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.data.resource.AppExecutors;
import com.quanero.android.services.StarredMarksService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * {@link Factory} for {@link MarkRepository}.
 */
public final class ProgramListFactory implements Factory<MarkRepository> {
  /**
   * The three providers map in declaration order onto the MarkRepository constructor arguments:
   * executors first, starred-marks service second, login session third.
   */
  private final Provider<AppExecutors> programRepositoryProvider;
  private final Provider<StarredMarksService> programAdapterProvider;

  private final Provider<LoginSession> apiClientProvider;

  public ProgramListFactory(
          Provider<AppExecutors> programRepositoryProvider,
          Provider<StarredMarksService> programAdapterProvider,
          Provider<LoginSession> apiClientProvider) {
    // Each provider must be non-null; these asserts check that only when the runtime has
    // assertions enabled.
    assert programRepositoryProvider != null;
    this.programRepositoryProvider = programRepositoryProvider;
    assert programAdapterProvider != null;
    this.programAdapterProvider = programAdapterProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public MarkRepository get() {
    return new MarkRepository(
        programRepositoryProvider.get(), programAdapterProvider.get(), apiClientProvider.get());
  }

  /**
   * Creates a {@link ProgramListFactory}.
   */
  public static Factory<MarkRepository> newFactory(
          Provider<AppExecutors> programRepositoryProvider,
          Provider<StarredMarksService> programAdapterProvider,
          Provider<LoginSession> apiClientProvider) {
    return new ProgramListFactory(
        programRepositoryProvider, programAdapterProvider, apiClientProvider);
  }
}
