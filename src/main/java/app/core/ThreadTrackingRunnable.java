/*
 * Runs the wrapped runnable while storing the running thread in the inherited thread field, and
 * clears that field afterwards. If the runnable throws, it also lazily sets the DONE state and
 * passes the error to RxJavaPlugins.onError instead of rethrowing it.
 */
package app.core;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * A runnable holder that tracks the current thread its runnable is executing.
 */
public final class ThreadTrackingRunnable extends RunnableHolder implements Runnable {

    private static final long serialVersionUID = 1811839108042568751L;

    public ThreadTrackingRunnable(Runnable runnable) {
        super(runnable);
    }

    @Override
    public void run() {
        Thread t = Thread.currentThread();
        this.thread = t;
        try {
            runnable.run();
            this.thread = null;
        } catch (Throwable e) {
            this.thread = null;

            lazySet(DONE);

            RxJavaPlugins.onError(e);
        }
    }
}
