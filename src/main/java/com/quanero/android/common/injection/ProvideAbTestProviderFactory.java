/*
 * Makes AppModule's AbTestProvider available through get(), which calls provideAbTestProvider; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * Preconditions.checkNotNull.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.ui.AbTestProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAbTestProviderFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
        return this.provideAbTestProvider();
    }

    public ProvideAbTestProviderFactory(AppModule appModule) {
        // This check runs only when assertions are enabled.
        assert appModule != null;

        this.appModule = appModule;
    }

    public AbTestProvider provideAbTestProvider() {
        return Preconditions.checkNotNull(this.appModule.getAbTestProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AbTestProvider> create(AppModule appModule) {
        return new ProvideAbTestProviderFactory(appModule);
    }
}
