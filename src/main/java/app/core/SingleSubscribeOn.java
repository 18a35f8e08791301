/*
 * Single operator that hands the downstream a SubscribeOnObserver at once and schedules that
 * observer's run, which subscribes to source on a scheduler thread. Only the subscription moves:
 * results reach the downstream on whatever thread source emits them. The observer is itself the
 * AtomicReference for the upstream Disposable and keeps the scheduled run in task, and dispose
 * clears both, so cancelling works before and after source is subscribed.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

/**
 * Subscribes to source on scheduler instead of on the calling thread.
 */
public final class SingleSubscribeOn<T> extends Single<T> {
    final SingleSource<? extends T> source;
    final Scheduler scheduler;

    public SingleSubscribeOn(SingleSource<? extends T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer, source);
        // The downstream receives its disposable on the caller's thread before scheduling, so it
        // can dispose before source is subscribed.
        observer.onSubscribe(parent);

        Disposable d = scheduler.scheduleDirect(parent);
        // task holds the scheduled run so dispose() can reach it.
        parent.task.replace(d);
    }

    static final class SubscribeOnObserver<T>
            extends AtomicReference<Disposable>
            implements SingleObserver<T>, Disposable, Runnable {
        private static final long serialVersionUID = 7000911171163930287L;
        final SingleObserver<? super T> downstream;
        final SequentialDisposable task;
        final SingleSource<? extends T> source;

        SubscribeOnObserver(SingleObserver<? super T> downstream, SingleSource<? extends T> source) {
            this.downstream = downstream;
            this.source = source;
            task = new SequentialDisposable();
        }

        @Override
        public boolean isDisposed() {
            // Reflects only the upstream disposable held in this AtomicReference, not task.
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSuccess(T t) {
            downstream.onSuccess(t);
        }

        @Override
        public void dispose() {
            // Upstream first, then the scheduled task; either may still be unset, and disposing an
            // empty slot marks it so a later set is disposed too.
            DisposableHelper.dispose(this);
            task.dispose();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void run() {
            // Runs on the scheduler thread that scheduleDirect picked.
            source.subscribe(this);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // When dispose came first, setOnce disposes d immediately, so source is cancelled as
            // soon as it subscribes; a second distinct d is disposed and reported as a protocol
            // error.
            DisposableHelper.setOnce(this, d);
        }
    }
}
