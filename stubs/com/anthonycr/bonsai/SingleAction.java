package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's SingleAction: the work of a Single, run when it is subscribed.
 */
public interface SingleAction<T> {
    void onSubscribe(SingleSubscriber<T> subscriber);
}
