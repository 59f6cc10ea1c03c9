/*
 * Makes AppModule's AbTestProvider available through b(), which calls provideAbTestProvider; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * b.a.c_2.a.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.ui.AbTestProvider;

public final class ProvideAbTestProviderFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
        return this.provideAbTestProvider();
    }

    public ProvideAbTestProviderFactory(AppModule appModule) {
        // This check runs only when assertions are enabled.
        assert appModule != null;

        this.appModule = appModule;
    }

    public AbTestProvider provideAbTestProvider() {
        return b.a.c_2.a(this.appModule.getAbTestProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<AbTestProvider> create(AppModule appModule) {
        return new ProvideAbTestProviderFactory(appModule);
    }
}
