/*
 * Dagger members injector that sets TargetingManager's userProvider field from a LoginSession
 * provider each time injectMembers runs.
 */
package com.quanero.android.common.statistics.targeting;

import com.quanero.android.common.session.LoginSession;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TargetingManagerMembersInjector implements MembersInjector<TargetingManager> {
  private final Provider<LoginSession> userProvider;

  public TargetingManagerMembersInjector(Provider<LoginSession> userProvider) {  
    // The assert runs only when Java assertions are enabled; otherwise a null provider fails
    // later, in injectMembers.
    assert userProvider != null;
    this.userProvider = userProvider;
  }

  public static MembersInjector<TargetingManager> create(Provider<LoginSession> userProvider) {  
      return new TargetingManagerMembersInjector(userProvider);
  }

  @Override
  public void injectMembers(TargetingManager instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on every injection, so the provider decides whether instances share one
    // LoginSession.
    instance.userProvider = userProvider.get();
  }
}
