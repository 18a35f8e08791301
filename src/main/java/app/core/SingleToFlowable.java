package app.core;

import org.reactivestreams.Subscriber;

import app.core.c71;
import app.core.g51;
import app.core.i61;
import app.core.l61;
import app.core.m81;
import app.core.vv1;

/**
 * Each subscription wraps s in a new SingleToFlowableSubscriber and subscribes that wrapper to
 * source.
 */
public final class SingleToFlowable<T> extends g51<T> {

    final l61<? extends T> source;

    public SingleToFlowable(l61<? extends T> source) {
        this.source = source;
    }

    @Override
    public void WuMHbB(Subscriber<? super T> s) {
        source.lMBPdK(new SingleToFlowableSubscriber<T>(s));
    }

    static final class SingleToFlowableSubscriber<T>
            extends vv1<T>
            implements i61<T> {

        private static final long serialVersionUID = 187782011903685568L;

        c71 upstream;

        SingleToFlowableSubscriber(Subscriber<? super T> downstream) {
            super(downstream);
        }

        @Override
        public void cancel() {
            super.cancel();
            upstream.ltYqbu();
        }

        @Override
        public void lsMnbA(T value) {
            lMBPdK(value);
        }

        @Override
        public void onError(Throwable e) {
            ltYqbu.onError(e);
        }

        @Override
        public void vIgvYr(c71 d) {
            // upstream is stored before the downstream sees this subscription, so a cancel issued
            // from inside onSubscribe already finds it set.
            if (m81.UbRGMW(this.upstream, d)) {
                this.upstream = d;

                ltYqbu.onSubscribe(this);
            }
        }
    }
}
