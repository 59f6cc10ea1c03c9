/*
 * Supplies AppExecutors for injection through one shared factory object, which factory() returns.
 */
package com.quanero.android.data.resource;

import dagger.internal.Factory;

/**
 * {@link Factory} for {@link AppExecutors}.
 */
public final class SingletonFactory implements Factory<AppExecutors> {
    private static final SingletonFactory INSTANCE =
            new SingletonFactory();

    public SingletonFactory() {
    }

    @Override
    public AppExecutors get() {
        // A fresh AppExecutors is built on every call; only the factory object itself is shared.
        return new AppExecutors();
    }

    /**
     * Returns the shared {@link SingletonFactory} instance.
     */
    public static Factory<AppExecutors> factory() {
        return INSTANCE;
    }
}
