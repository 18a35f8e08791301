/*
 * Single operator that wraps each subscriber in a new DoOnErrorObserver subscribed to source,
 * passing onSubscribe and onSuccess straight through. On error it runs the consumer on the thread
 * that delivered the error, before the downstream sees it.
 */
package app.core;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;

/**
 * Calls onErrorConsumer before passing an error downstream. Success and subscription pass through
 * unchanged.
 */
public final class SingleDoOnError<T> extends Single<T> {
    final SingleSource<T> source;
    final Consumer<? super Throwable> onErrorConsumer;

    public SingleDoOnError(SingleSource<T> source, Consumer<? super Throwable> onErrorConsumer) {
        this.source = source;
        this.onErrorConsumer = onErrorConsumer;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> downstream) {
        source.subscribe(new DoOnErrorObserver(downstream));
    }

    final class DoOnErrorObserver implements SingleObserver<T> {
        private final SingleObserver<? super T> downstream;

        DoOnErrorObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSuccess(T t) {
            downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            // If the consumer throws, Exceptions.throwIfFatal sees the throwable first. Otherwise
            // both errors go downstream together as a CompositeException.
            try {
                onErrorConsumer.accept(e);
            } catch (Throwable ex) {
                // Fatal errors such as VirtualMachineError are rethrown here, and the downstream
                // then gets no onError.
                Exceptions.throwIfFatal(ex);
                // The original error comes first in the composite, the consumer's failure second.
                e = new CompositeException(e, ex);
            }
            // Reached whether or not the consumer failed, as long as its failure was not fatal.
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }
    }
}
