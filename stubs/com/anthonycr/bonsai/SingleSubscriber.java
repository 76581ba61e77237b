package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's SingleSubscriber: how a Single's work hands on its one item or fails.
 */
public interface SingleSubscriber<T> {
    void onItem(T item);

    void onError(Throwable throwable);
}
