/*
 * Makes AppModule's UserService, read through getRestApi(), available through b(); each call
 * passes it, with a null-return message, to b.a.c_2.a.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.data.rest.api.UserService;

public final class ProvideRestApiFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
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
        return b.a.c_2.a(this.appModule.getRestApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<UserService> create(AppModule appModule) {
        return new ProvideRestApiFactory(appModule);
    }
}
