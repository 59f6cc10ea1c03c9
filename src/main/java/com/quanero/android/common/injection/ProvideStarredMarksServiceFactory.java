/*
 * Makes AppModule's StarredMarksService available through get(), which calls
 * provideStarredMarksService; that method reads the module on every call and passes the value,
 * with a null-return message, to Preconditions.checkNotNull.
 */
package com.quanero.android.common.injection;

import com.quanero.android.services.StarredMarksService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideStarredMarksServiceFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
        return this.provideStarredMarksService();
    }

    public ProvideStarredMarksServiceFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    /**
     * This is the value AppModule derived from restService.getStarredMarksService(), and it feeds only the
     * mark repository.
     */
    public StarredMarksService provideStarredMarksService() {
        return Preconditions.checkNotNull(this.appModule.getStarredMarksService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<StarredMarksService> create(AppModule appModule) {
        return new ProvideStarredMarksServiceFactory(appModule);
    }
}
