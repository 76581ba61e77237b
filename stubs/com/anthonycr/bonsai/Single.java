package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's Single: work that yields one item or fails, run on the subscribeOn
 * scheduler and reported once on the observeOn scheduler (both the calling thread unless set).
 */
public class Single<T> {
    private final SingleAction<T> action;
    private Scheduler subscribeScheduler = Schedulers.immediate();
    private Scheduler observeScheduler = Schedulers.immediate();

    private Single(SingleAction<T> action) {
        this.action = action;
    }

    public static <T> Single<T> create(SingleAction<T> action) {
        return new Single<>(action);
    }

    public Single<T> subscribeOn(Scheduler scheduler) {
        subscribeScheduler = scheduler;
        return this;
    }

    public Single<T> observeOn(Scheduler scheduler) {
        observeScheduler = scheduler;
        return this;
    }

    public void subscribe(final SingleOnSubscribe<T> onSubscribe) {
        final Scheduler observer = observeScheduler;
        subscribeScheduler.execute(new Runnable() {
            @Override
            public void run() {
                action.onSubscribe(new SingleSubscriber<T>() {
                    private boolean done;

                    /**
                     * Only the first item or error is reported.
                     */
                    private synchronized void report(Runnable event) {
                        if (!done) {
                            done = true;
                            observer.execute(event);
                        }
                    }

                    @Override
                    public void onItem(final T item) {
                        report(new Runnable() {
                            @Override
                            public void run() {
                                onSubscribe.onItem(item);
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        report(new Runnable() {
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
