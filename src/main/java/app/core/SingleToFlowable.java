/*
 * Adapts a single-value source into a Flowable: each subscription hands the source a new bridge
 * that observes it and also serves as the downstream's subscription. The source's handshake is
 * forwarded once, a success goes through the deferred-scalar completion, and an error goes
 * straight downstream.
 */
package app.core;

import org.reactivestreams.Subscriber;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;

public final class SingleToFlowable<T> extends Flowable<T> {

    final SingleSource<? extends T> source;

    public SingleToFlowable(SingleSource<? extends T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(new SingleToFlowableSubscriber<T>(s));
    }

    static final class SingleToFlowableSubscriber<T>
            extends DeferredScalarSubscription<T>
            implements SingleObserver<T> {

        private static final long serialVersionUID = 187782011903685568L;

        Disposable upstream;

        SingleToFlowableSubscriber(Subscriber<? super T> downstream) {
            super(downstream);
        }

        @Override
        public void cancel() {
            super.cancel();
            // upstream is set in onSubscribe before the downstream receives this subscription, so
            // it is present whenever cancel can be called.
            upstream.dispose();
        }

        @Override
        public void onSuccess(T value) {
            // Emits the value and completes once the downstream has requested, holding the value
            // until then.
            complete(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }
    }
}
