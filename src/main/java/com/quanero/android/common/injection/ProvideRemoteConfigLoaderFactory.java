/*
 * Makes AppModule's RemoteConfigLoader available through b(), which calls
 * provideRemoteConfigLoader; that method reads the module on every call and passes the value, with
 * a null-return message, to b.a.c_2.a.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.ui.RemoteConfigLoader;

public final class ProvideRemoteConfigLoaderFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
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
        return b.a.c_2.a(this.appModule.getRemoteConfigLoader(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<RemoteConfigLoader> create(AppModule appModule) {
        return new ProvideRemoteConfigLoaderFactory(appModule);
    }
}
