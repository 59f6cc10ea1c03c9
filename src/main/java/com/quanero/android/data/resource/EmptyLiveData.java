/*
 * LiveData subclass whose instances come only from empty(), because the constructor is private and
 * calls setValue(null) once.
 */
package com.quanero.android.data.resource;

import android.arch.lifecycle.LiveData;

public class EmptyLiveData<T> extends LiveData<T> {
    private EmptyLiveData() {
        super();
        // observers get a null value
        setValue(null);
    }

    public static <T> LiveData<T> empty() {
        return new EmptyLiveData<>();
    }
}
