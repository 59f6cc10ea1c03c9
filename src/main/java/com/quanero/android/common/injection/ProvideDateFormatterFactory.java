/*
 * Makes AppModule's DateFormatter available through get(), which calls provideDateFormatter; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * Preconditions.checkNotNull.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.ui.DateFormatter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideDateFormatterFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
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
        return Preconditions.checkNotNull(this.appModule.getDateFormatter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DateFormatter> create(AppModule appModule) {
        return new ProvideDateFormatterFactory(appModule);
    }
}
