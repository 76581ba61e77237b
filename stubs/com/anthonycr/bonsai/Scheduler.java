package com.anthonycr.bonsai;

/**
 * Stand-in for bonsai's Scheduler: somewhere to run work.
 */
public interface Scheduler {
    void execute(Runnable command);
}
