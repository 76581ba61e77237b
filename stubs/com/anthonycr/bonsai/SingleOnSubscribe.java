package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's SingleOnSubscribe: what a subscriber is told, each event optional.
 */
public abstract class SingleOnSubscribe<T> {
    public void onItem(T item) {
    }

    public void onError(Throwable throwable) {
    }
}
