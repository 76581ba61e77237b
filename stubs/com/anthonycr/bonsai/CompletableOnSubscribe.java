package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's CompletableOnSubscribe: what a subscriber is told, each event optional.
 */
public abstract class CompletableOnSubscribe {
    public void onComplete() {
    }

    public void onError(Throwable throwable) {
    }
}
