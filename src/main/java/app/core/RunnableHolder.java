/*
 * Extends AtomicReference so the holder itself stores the Future that controls the run and can
 * swap it atomically; thread is volatile so a write on one thread is seen by readers on others.
 */
package app.core;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a runnable, the thread that runs it, and its state; DONE marks a finished run.
 */
abstract class RunnableHolder extends AtomicReference<Future<?>> {

    private static final long serialVersionUID = 1L;

    static final FutureTask<Void> DONE = new FutureTask<Void>(() -> { }, null);

    protected final Runnable runnable;

    protected volatile Thread thread;

    RunnableHolder(Runnable runnable) {
        this.runnable = runnable;
    }
}
