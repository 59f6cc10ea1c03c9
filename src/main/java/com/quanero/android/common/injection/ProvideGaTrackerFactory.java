/*
 * Makes AppModule's AnalyticsTracker available through get(), which calls provideGaTracker; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * Preconditions.checkNotNull.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.statistics.ga.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideGaTrackerFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
        return this.provideGaTracker();
    }

    public ProvideGaTrackerFactory(AppModule appModule) {
        // Without assertions enabled, a null module is stored and fails on the first get() call.
        assert appModule != null;

        this.appModule = appModule;
    }

    public AnalyticsTracker provideGaTracker() {
        return Preconditions.checkNotNull(this.appModule.getGaTracker(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AnalyticsTracker> create(AppModule appModule) {
        return new ProvideGaTrackerFactory(appModule);
    }
}
