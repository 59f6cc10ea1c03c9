/*
 * Makes AppModule's AnalyticsTracker available through b(), which calls provideGaTracker; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * b.a.c_2.a.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.statistics.ga.AnalyticsTracker;

public final class ProvideGaTrackerFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
        return this.provideGaTracker();
    }

    public ProvideGaTrackerFactory(AppModule appModule) {
        // Without assertions enabled, a null module is stored and fails on the first b() call.
        assert appModule != null;

        this.appModule = appModule;
    }

    public AnalyticsTracker provideGaTracker() {
        return b.a.c_2.a(this.appModule.getGaTracker(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<AnalyticsTracker> create(AppModule appModule) {
        return new ProvideGaTrackerFactory(appModule);
    }
}
