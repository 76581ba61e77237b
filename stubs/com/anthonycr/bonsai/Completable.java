package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's Completable: work that ends or fails, run on the subscribeOn scheduler
 * and reported once on the observeOn scheduler (both the calling thread unless set).
 */
public class Completable {
    private final CompletableAction action;
    private Scheduler subscribeScheduler = Schedulers.immediate();
    private Scheduler observeScheduler = Schedulers.immediate();

    private Completable(CompletableAction action) {
        this.action = action;
    }

    public static Completable create(CompletableAction action) {
        return new Completable(action);
    }

    public Completable subscribeOn(Scheduler scheduler) {
        subscribeScheduler = scheduler;
        return this;
    }

    public Completable observeOn(Scheduler scheduler) {
        observeScheduler = scheduler;
        return this;
    }

    public void subscribe() {
        subscribe(new CompletableOnSubscribe() {
        });
    }

    public void subscribe(final CompletableOnSubscribe onSubscribe) {
        final Scheduler observer = observeScheduler;
        subscribeScheduler.execute(new Runnable() {
            @Override
            public void run() {
                action.onSubscribe(new CompletableSubscriber() {
                    private boolean done;

                    @Override
                    public synchronized void onComplete() {
                        if (done) {
                            return;
                        }
                        done = true;
                        observer.execute(new Runnable() {
                            @Override
                            public void run() {
                                onSubscribe.onComplete();
                            }
                        });
                    }

                    @Override
                    public synchronized void onError(final Throwable throwable) {
                        if (done) {
                            return;
                        }
                        done = true;
                        observer.execute(new Runnable() {
                            @Override
                            public void run() {
                                onSubscribe.onError(throwable);
                            }
                        });
                    }
                });
            }
        });
    }
}
