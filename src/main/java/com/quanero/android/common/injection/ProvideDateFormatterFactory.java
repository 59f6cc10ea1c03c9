/*
 * Makes AppModule's DateFormatter available through b(), which calls provideDateFormatter; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * b.a.c_2.a.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.ui.DateFormatter;

public final class ProvideDateFormatterFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
        return this.provideDateFormatter();
    }

    public ProvideDateFormatterFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    /**
     * In AppComponentImpl this value is shared by the BaseActivity, BaseFragment and
     * ExoPlayerFragment injectors.
     */
    public DateFormatter provideDateFormatter() {
        return b.a.c_2.a(this.appModule.getDateFormatter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<DateFormatter> create(AppModule appModule) {
        return new ProvideDateFormatterFactory(appModule);
    }
}
