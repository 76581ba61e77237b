package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's CompletableAction: the work of a Completable, run when it is subscribed.
 */
public interface CompletableAction {
    void onSubscribe(CompletableSubscriber subscriber);
}
