/*
 * Makes AppModule's UserService, read through getRestApi(), available through get(); each call
 * passes it, with a null-return message, to Preconditions.checkNotNull.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.data.rest.api.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideRestApiFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
        return this.provideRestApi();
    }

    public ProvideRestApiFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    /**
     * AppComponentImpl stores the result of this factory in its restApiProvider field.
     */
    public UserService provideRestApi() {
        return Preconditions.checkNotNull(this.appModule.getRestApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<UserService> create(AppModule appModule) {
        return new ProvideRestApiFactory(appModule);
    }
}
