/*
 * Makes AppModule's LoginSession available through get(), which calls provideLoginSession; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * Preconditions.checkNotNull.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.session.LoginSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideLoginSessionFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
        return this.provideLoginSession();
    }

    public ProvideLoginSessionFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    /**
     * Most injectors built in AppComponentImpl, and both repositories, take this value.
     */
    public LoginSession provideLoginSession() {
        return Preconditions.checkNotNull(this.appModule.getLoginSession(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoginSession> create(AppModule appModule) {
        return new ProvideLoginSessionFactory(appModule);
    }
}
