package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's CompletableSubscriber: how a Completable's work reports its end.
 */
public interface CompletableSubscriber {
    void onComplete();

    void onError(Throwable throwable);
}
