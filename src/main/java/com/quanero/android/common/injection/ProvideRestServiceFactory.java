/*
 * Makes AppModule's RestService available through get(); the module is read on each call rather than
 * at construction, and the value goes to Preconditions.checkNotNull with a null-return message.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.data.rest.api.RestService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideRestServiceFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
        return this.provideRestService();
    }

    public ProvideRestServiceFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    public RestService provideRestService() {
        return Preconditions.checkNotNull(this.appModule.getRestService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * create gives the typed Factory<RestService> that AppComponentImpl uses, since get() itself
     * returns only Object.
     */
    public static Factory<RestService> create(AppModule appModule) {
        return new ProvideRestServiceFactory(appModule);
    }
}
