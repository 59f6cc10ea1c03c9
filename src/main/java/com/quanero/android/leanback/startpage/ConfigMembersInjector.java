/*
 * Injects the session into a ContentPageFragment: the injector holds one LoginSession provider,
 * and each injectMembers call asks it for a value and stores that value in the fragment's
 * userService field.
 */
package com.quanero.android.leanback.startpage;

import com.quanero.android.common.session.LoginSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ConfigMembersInjector implements MembersInjector<ContentPageFragment> {
  private final Provider<LoginSession> appProvider;

  public ConfigMembersInjector(Provider<LoginSession> appProvider) {  
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static MembersInjector<ContentPageFragment> create(Provider<LoginSession> appProvider) {  
		return new ConfigMembersInjector(appProvider);
  }

  @Override
  public void injectMembers(ContentPageFragment contentPageFragment2) {  
    // A null fragment is rejected with a NullPointerException before the provider is touched.
    if (contentPageFragment2 == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    contentPageFragment2.userService = appProvider.get();
  }
}
