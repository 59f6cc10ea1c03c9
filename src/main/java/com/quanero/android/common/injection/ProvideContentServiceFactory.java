/*
 * Makes AppModule's ContentService available through get(), which calls provideContentService; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * Preconditions.checkNotNull.
 */
package com.quanero.android.common.injection;

import com.quanero.android.services.ContentService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideContentServiceFactory implements Factory {
    private final AppModule appModule;

    @Override
    public Object get() {
        return this.provideContentService();
    }

    public ProvideContentServiceFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    /**
     * This value comes from restService.getContentService() in AppModule and feeds only the content
     * repository.
     */
    public ContentService provideContentService() {
        return Preconditions.checkNotNull(this.appModule.getContentService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ContentService> create(AppModule appModule) {
        return new ProvideContentServiceFactory(appModule);
    }
}
