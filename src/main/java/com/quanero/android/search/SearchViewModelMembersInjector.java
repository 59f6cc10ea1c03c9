/*
 * Injects a ContentRepository into a SearchViewModel's repository field and fetches a value from
 * the given provider on each injectMembers call.
 */
package com.quanero.android.search;

import com.quanero.android.data.repository.ContentRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchViewModelMembersInjector implements MembersInjector<SearchViewModel> {
    private final Provider<ContentRepository> providerProvider;

    public SearchViewModelMembersInjector(Provider<ContentRepository> providerProvider) {
        assert providerProvider != null;
        this.providerProvider = providerProvider;
    }

    public static MembersInjector<SearchViewModel> create(Provider<ContentRepository> providerProvider) {
        return new SearchViewModelMembersInjector(providerProvider);
    }

    @Override
    public void injectMembers(SearchViewModel instance) {
        // A null instance fails with NullPointerException before the provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.repository = providerProvider.get();
    }
}
