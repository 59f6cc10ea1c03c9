/*
 * Makes AppModule's RemoteConfigLoader available through get(), which calls
 * provideRemoteConfigLoader; that method reads the module on every call and passes the value, with
 * a null-return message, to Preconditions.checkNotNull.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.ui.RemoteConfigLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideRemoteConfigLoaderFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
        return this.provideRemoteConfigLoader();
    }

    public ProvideRemoteConfigLoaderFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    /**
     * Of the injectors built in AppComponentImpl, only the splash one takes this value.
     */
    public RemoteConfigLoader provideRemoteConfigLoader() {
        return Preconditions.checkNotNull(this.appModule.getRemoteConfigLoader(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RemoteConfigLoader> create(AppModule appModule) {
        return new ProvideRemoteConfigLoaderFactory(appModule);
    }
}
