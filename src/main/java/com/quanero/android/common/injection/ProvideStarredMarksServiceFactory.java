/*
 * Makes AppModule's StarredMarksService available through b(), which calls
 * provideStarredMarksService; that method reads the module on every call and passes the value,
 * with a null-return message, to b.a.c_2.a.
 */
package com.quanero.android.common.injection;

import com.quanero.android.services.StarredMarksService;

public final class ProvideStarredMarksServiceFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
        return this.provideStarredMarksService();
    }

    public ProvideStarredMarksServiceFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    /**
     * This is the value AppModule derived from restService.getConfigStore(), and it feeds only the
     * mark repository.
     */
    public StarredMarksService provideStarredMarksService() {
        return b.a.c_2.a(this.appModule.getStarredMarksService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<StarredMarksService> create(AppModule appModule) {
        return new ProvideStarredMarksServiceFactory(appModule);
    }
}
