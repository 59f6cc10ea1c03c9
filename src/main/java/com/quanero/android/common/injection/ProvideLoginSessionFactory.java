/*
 * Makes AppModule's LoginSession available through b(), which calls provideLoginSession; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * b.a.c_2.a.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.session.LoginSession;

public final class ProvideLoginSessionFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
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
        return b.a.c_2.a(this.appModule.getLoginSession(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<LoginSession> create(AppModule appModule) {
        return new ProvideLoginSessionFactory(appModule);
    }
}
