/*
 * Fills a SeriesViewModel's content repository, user service and identity repository fields from
 * three providers each time injectMembers runs.
 */
package com.quanero.android.seriespage;

import com.quanero.android.common.session.LoginSession;
import com.quanero.android.data.repository.ContentRepository;
import com.quanero.android.data.repository.MarkRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SeriesViewModelMembersInjector implements MembersInjector<SeriesViewModel> {
    /**
     * The provider names differ from their targets. dataProvider feeds contentRepository,
     * sessionProvider feeds userService with a LoginSession, and profileProvider feeds
     * markRepository with a MarkRepository.
     */
    private final Provider<ContentRepository> dataProvider;

    private final Provider<LoginSession> sessionProvider;

    private final Provider<MarkRepository> profileProvider;

    public SeriesViewModelMembersInjector(
            Provider<ContentRepository> dataProvider,
            Provider<LoginSession> sessionProvider,
            Provider<MarkRepository> profileProvider) {
        assert dataProvider != null;
        this.dataProvider = dataProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
        assert profileProvider != null;
        this.profileProvider = profileProvider;
    }

    /**
     * A static factory that behaves the same as calling the constructor.
     */
    public static MembersInjector<SeriesViewModel> create(
            Provider<ContentRepository> dataProvider,
            Provider<LoginSession> sessionProvider,
            Provider<MarkRepository> profileProvider) {
        return new SeriesViewModelMembersInjector(dataProvider, sessionProvider, profileProvider);
    }

    @Override
    public void injectMembers(SeriesViewModel instance) {
        // A null instance throws before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider's get is called once per injection, in this order.
        instance.contentRepository = dataProvider.get();
        instance.userService = sessionProvider.get();
        instance.markRepository = profileProvider.get();
    }
}
