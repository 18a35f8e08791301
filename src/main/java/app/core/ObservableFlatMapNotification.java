/*
 * Bridges a Single into an Observable and lets a mapper turn the single success value into an
 * onNext, onComplete or onError signal. Each subscription puts one FlatMapNotificationObserver
 * between the Single and the downstream Observer. The observer passes itself downstream as the
 * Disposable and forwards disposal to the subscription of the Single. Errors from the source reach
 * the downstream unchanged.
 */
package app.core;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.annotations.Experimental;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Emits the downstream signal described by the notification that the mapper builds from the
 * source value; a value is followed by completion.
 */
@Experimental
public final class ObservableFlatMapNotification<T, R> extends Observable<R> {

    final Single<T> source;

    final Function<? super T, Notification<R>> mapper;

    public ObservableFlatMapNotification(Single<T> source, Function<? super T, Notification<R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(Observer<? super R> observer) {
        source.subscribe(new FlatMapNotificationObserver<T, R>(observer, mapper));
    }

    static final class FlatMapNotificationObserver<T, R> implements SingleObserver<T>, Disposable {

        final Observer<? super R> downstream;

        final Function<? super T, Notification<R>> mapper;

        Disposable upstream;

        FlatMapNotificationObserver(Observer<? super R> actual, Function<? super T, Notification<R>> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }

        /**
         * upstream is set only in onSubscribe, so isDisposed and dispose need the source to have
         * called onSubscribe first.
         */
        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSuccess(T o) {
            Notification<R> v;

            try {
                // A null Notification becomes a NullPointerException with this message. That
                // exception and any non-fatal mapper exception go to onError, while throwIfFatal
                // rethrows fatal errors.
                v = ObjectHelper.requireNonNull(mapper.apply(o), "The selector returned a null Notification");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }

            // The notification's kind chooses the signal; a value is followed by completion, as
            // the single source has no more items.
            if (v.isOnNext()) {
                downstream.onNext(v.getValue());
                downstream.onComplete();
            } else
                if (v.isOnComplete()) {
                    downstream.onComplete();
                } else {
                    downstream.onError(v.getError());
                }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable and disposes and reports a second one, so
            // the downstream gets onSubscribe once, with this wrapper rather than the raw
            // upstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }
    }
}
