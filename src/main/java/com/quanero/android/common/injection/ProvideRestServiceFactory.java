/*
 * Makes AppModule's RestService available through b(); the module is read on each call rather than
 * at construction, and the value goes to b.a.c_2.a with a null-return message.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.data.rest.api.RestService;

public final class ProvideRestServiceFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
        return this.provideRestService();
    }

    public ProvideRestServiceFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    public RestService provideRestService() {
        return b.a.c_2.a(this.appModule.getRestService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * create gives the typed b.a.b_2<RestService> that AppComponentImpl uses, since b() itself
     * returns only Object.
     */
    public static b.a.b_2<RestService> create(AppModule appModule) {
        return new ProvideRestServiceFactory(appModule);
    }
}
