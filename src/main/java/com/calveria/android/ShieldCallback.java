package com.calveria.android;

/** The answer of an asynchronous SDK call. */
public interface ShieldCallback<T> {
    void onSuccess(T data);

    void onFailure(ShieldException error);
}
