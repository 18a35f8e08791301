/*
 * Turns an error from the wrapped Single into a success value. The value comes from resumeFunction
 * applied to the error or, when no function is given, from defaultValue. Success values and the
 * Disposable pass straight through to the observer, and each subscription gets its own inner
 * observer.
 */
package app.core;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

/**
 * Resumes an upstream single source with a fallback item in case of an error.
 */
public final class SingleOnErrorReturn<T> extends Single<T> {

    final SingleSource<? extends T> source;

    final Function<? super Throwable, ? extends T> resumeFunction;

    final T defaultValue;

    public SingleOnErrorReturn(SingleSource<? extends T> source,
                               Function<? super Throwable, ? extends T> resumeFunction, T defaultValue) {
        this.source = source;
        this.resumeFunction = resumeFunction;
        this.defaultValue = defaultValue;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new OnErrorReturnObserver(observer));
    }

    final class OnErrorReturnObserver implements SingleObserver<T> {

        private final SingleObserver<? super T> downstream;

        OnErrorReturnObserver(SingleObserver<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            T v;

            // resumeFunction takes priority; defaultValue is used only when the function is null.
            if (resumeFunction != null) {
                try {
                    v = resumeFunction.apply(e);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);

                    // If the function itself throws, the observer receives both the original and
                    // the new error in one CompositeException.
                    downstream.onError(new CompositeException(e, ex));
                    return;
                }
            } else {
                v = defaultValue;
            }

            // A null fallback is reported as a NullPointerException whose cause is the original
            // error, because a Single cannot emit null.
            if (v == null) {
                NullPointerException e2 = new NullPointerException("Value supplied was null");
                e2.initCause(e);

                downstream.onError(e2);
                return;
            }

            downstream.onSuccess(v);
        }
    }
}
