/*
 * Provides an RxJava Scheduler that builds each worker as a NewThreadWorker on its ThreadFactory.
 * Unless another factory is given, every instance shares one RxThreadFactory named
 * RxNewThreadScheduler.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.internal.schedulers.RxThreadFactory;

public final class NewThreadScheduler extends Scheduler {

    private static final RxThreadFactory DEFAULT_FACTORY;

    final ThreadFactory threadFactory;

    private static final String THREAD_NAME = "RxNewThreadScheduler";

    private static final String PRIORITY_PROPERTY = "rx2.newthread-priority";

    static {
        // Reads the priority from the system property, defaults to Thread.NORM_PRIORITY, and
        // clamps it to 1..10, so 15 becomes 10 and 0 becomes 1.
        int priority = Math.max(1, Math.min(10, Integer.getInteger(PRIORITY_PROPERTY, Thread.NORM_PRIORITY)));

        DEFAULT_FACTORY = new RxThreadFactory(THREAD_NAME, priority);
    }


    public NewThreadScheduler() {
        this(DEFAULT_FACTORY);
    }


    @NonNull
    @Override
    public Scheduler.Worker createWorker() {
        return new NewThreadWorker(threadFactory);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }
}
