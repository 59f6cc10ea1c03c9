/*
 * Makes AppModule's ContentService available through b(), which calls provideContentService; that
 * method reads the module on every call and passes the value, with a null-return message, to
 * b.a.c_2.a.
 */
package com.quanero.android.common.injection;

import com.quanero.android.services.ContentService;

public final class ProvideContentServiceFactory implements b.a.b_2 {
    private final AppModule appModule;

    @Override
    public Object b() {
        return this.provideContentService();
    }

    public ProvideContentServiceFactory(AppModule appModule) {
        assert appModule != null;

        this.appModule = appModule;
    }

    /**
     * This value comes from restService.getSessionStore() in AppModule and feeds only the content
     * repository.
     */
    public ContentService provideContentService() {
        return b.a.c_2.a(this.appModule.getContentService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<ContentService> create(AppModule appModule) {
        return new ProvideContentServiceFactory(appModule);
    }
}
