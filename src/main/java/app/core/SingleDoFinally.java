/*
 * Wraps a Single so that a given Action runs exactly once: after the observer receives success or
 * error, or when the subscription is disposed, whichever comes first. Each subscription wraps the
 * observer in a DoFinallyObserver. That observer hands itself downstream as the Disposable, so a
 * dispose also triggers the action.
 */
package app.core;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Calls a callback function when a single source terminates or gets disposed.
 */
public final class SingleDoFinally<T> extends Single<T> {

    final SingleSource<T> source;

    final Action onFinally;

    public SingleDoFinally(SingleSource<T> source, Action onFinally) {
        this.source = source;
        this.onFinally = onFinally;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new DoFinallyObserver<T>(observer, onFinally));
    }

    /**
     * The inherited integer works as a run-once flag: 0 until the action has run, then 1.
     */
    static final class DoFinallyObserver<T> extends AtomicInteger implements SingleObserver<T>, Disposable {

        private static final long serialVersionUID = 4109457741734051389L;

        final SingleObserver<? super T> downstream;

        final Action onFinally;

        Disposable upstream;

        DoFinallyObserver(SingleObserver<? super T> actual, Action onFinally) {
            this.downstream = actual;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                // Passes itself rather than the upstream disposable, so a dispose from downstream
                // goes through runFinally.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // The observer is signalled before the action runs, so the action always runs after
            // the result has been delivered.
            downstream.onSuccess(value);

            runFinally();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);

            runFinally();
        }

        @Override
        public void dispose() {
            upstream.dispose();

            runFinally();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        void runFinally() {
            // compareAndSet lets only the first of a terminal signal or a dispose run the action.
            // For example, a dispose after success does nothing more.
            if (compareAndSet(0, 1)) {
                try {
                    onFinally.run();
                } catch (Throwable ex) {
                    // Errors from the action cannot go downstream, which has already terminated,
                    // so non-fatal ones go to the global RxJava error handler.
                    Exceptions.throwIfFatal(ex);

                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }
}
