/*
 * Injects the session into a SettingsFragment: one LoginSession provider is held, and each
 * injectMembers call stores its current value in the fragment's userService field.
 */
package com.quanero.android.leanback.startpage;

import com.quanero.android.common.session.LoginSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsMembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<LoginSession> appProvider;

  public SettingsMembersInjector(Provider<LoginSession> appProvider) {  
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<LoginSession> appProvider) {  
		return new SettingsMembersInjector(appProvider);
  }

  @Override
  public void injectMembers(SettingsFragment settingsFragment) {  
    // A null fragment fails fast with a NullPointerException.
    if (settingsFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    settingsFragment.userService = appProvider.get();
  }
}
