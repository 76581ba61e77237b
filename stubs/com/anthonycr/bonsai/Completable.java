package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's Completable: work that ends or fails, run as a Single without an item.
 */
public class Completable {
    private final Single<Void> single;

    private Completable(Single<Void> single) {
        this.single = single;
    }

    public static Completable create(final CompletableAction action) {
        return new Completable(Single.create(new SingleAction<Void>() {
            @Override
            public void onSubscribe(final SingleSubscriber<Void> subscriber) {
                action.onSubscribe(new CompletableSubscriber() {
                    @Override
                    public void onComplete() {
                        subscriber.onItem(null);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        }));
    }

    public Completable subscribeOn(Scheduler scheduler) {
        single.subscribeOn(scheduler);
        return this;
    }

    public Completable observeOn(Scheduler scheduler) {
        single.observeOn(scheduler);
        return this;
    }

    public void subscribe() {
        subscribe(new CompletableOnSubscribe() {
        });
    }

    public void subscribe(final CompletableOnSubscribe onSubscribe) {
        single.subscribe(new SingleOnSubscribe<Void>() {
            @Override
            public void onItem(Void item) {
                onSubscribe.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                onSubscribe.onError(throwable);
            }
        });
    }
}
