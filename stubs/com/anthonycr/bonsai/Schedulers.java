package com.anthonycr.bonsai;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for bonsai's Schedulers: io runs work on a pool of background threads, worker on one
 * background thread in order, main on the main looper.
 */
public final class Schedulers {
    private static final Scheduler IO = fromExecutor(Executors.newCachedThreadPool());
    private static final Scheduler WORKER = fromExecutor(Executors.newSingleThreadExecutor());
    private static final Scheduler MAIN = new Scheduler() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private Schedulers() {
    }

    private static Scheduler fromExecutor(final Executor executor) {
        return new Scheduler() {
            @Override
            public void execute(Runnable command) {
                executor.execute(command);
            }
        };
    }

    public static Scheduler io() {
        return IO;
    }

    public static Scheduler worker() {
        return WORKER;
    }

    public static Scheduler main() {
        return MAIN;
    }

    static Scheduler immediate() {
        return new Scheduler() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        };
    }
}
