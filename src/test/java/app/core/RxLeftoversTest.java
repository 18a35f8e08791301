/*
 * Robolectric tests that drive the RxJava 2 operators, observers and adapter classes of this
 * package through TestObserver and TestSubscriber. Each test builds its subject around a source
 * such as Single.just, Single.error or a PublishSubject, then asserts what comes out: values,
 * error types, the effects of dispose and where thrown errors go. The error-routing test replaces
 * the global RxJavaPlugins handler and resets it afterwards, so no other test sees it.
 */
package app.core;

import static org.junit.Assert.*;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import io.reactivex.*;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.PublishSubject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RxLeftoversTest {

    @Test
    public void singleOperators() {
        new SingleMap<Integer, Integer>(Single.just(2), x -> x * 10).test().assertResult(20);
        // An exception thrown by the mapper comes out as onError with that same exception type.
        new SingleMap<Integer, Integer>(Single.just(2), x -> { throw new IOException(); }).test().assertError(IOException.class);
        Single<Integer> err = Single.error(new IOException());
        // With a null function, the fallback 5 replaces the error.
        new SingleOnErrorReturn<>(err, null, 5).test().assertResult(5);
        // A handler that throws produces a CompositeException holding both the source error and
        // the handler's.
        new SingleOnErrorReturn<Integer>(err, e -> { throw new IllegalStateException(); }, 5).test().assertError(CompositeException.class);
        List<Throwable> seen = new ArrayList<>();
        new SingleDoOnError<>(err, seen::add).test().assertError(IOException.class);
        assertEquals(1, seen.size());
        AtomicInteger runs = new AtomicInteger();
        // The final action runs once after success and once on dispose of a never-ending Single,
        // so the count reaches 2.
        new SingleDoFinally<>(Single.just(1), runs::incrementAndGet).test().assertResult(1).dispose();
        new SingleDoFinally<>(Single.never(), runs::incrementAndGet).test().dispose();
        assertEquals(2, runs.get());
        // A completion notification gives an empty completed stream; a next notification with v +
        // 1 gives 2.
        new ObservableFlatMapNotification<Integer, Integer>(Single.just(1), v -> Notification.createOnComplete()).test().assertResult();
        new ObservableFlatMapNotification<Integer, Integer>(Single.just(1), v -> Notification.createOnNext(v + 1)).test().assertResult(2);
        // test(0) requests nothing, so no value arrives until request(1): the Flowable honours
        // backpressure.
        io.reactivex.subscribers.TestSubscriber<Integer> ts = new SingleToFlowable<>(Single.just(3)).test(0);
        ts.assertNoValues();
        ts.request(1);
        ts.assertResult(3);
    }

    @Test
    public void subscribeOnRunsOnNewThread() {
        // blockingGet waits for the callable, which reports the name of the thread it ran on.
        String name = new SingleSubscribeOn<>(Single.fromCallable(() -> Thread.currentThread().getName()),
                new NewThreadScheduler()).blockingGet();
        assertTrue(name, name.startsWith("RxNewThreadScheduler"));
    }

    @Test
    public void windowsSplitAtBoundary() {
        PublishSubject<Integer> src = PublishSubject.create();
        PublishSubject<Object> boundary = PublishSubject.create();
        // Each window becomes one list through toList, so 1, 2, boundary, 3, complete gives [1, 2]
        // and then [3].
        io.reactivex.observers.TestObserver<List<Integer>> to = new WindowBoundaryOperator<Integer, Object>(src, () -> boundary, 16)
                .flatMapSingle(Observable::toList).test();
        src.onNext(1); src.onNext(2); boundary.onNext(0); src.onNext(3); src.onComplete();
        to.assertResult(Arrays.asList(1, 2), Collections.singletonList(3));
    }

    @Test
    public void observersDisposeUpstreamAndResources() {
        // Disposing the observer must dispose the added resource and cut the upstream, which
        // leaves the subject with no observers.
        Disposable res = Disposables.empty();
        List<Integer> got = new ArrayList<>();
        ResourceObserver<Integer> ads = new ResourceObserver<Integer>() {
            public void onNext(Integer t) { got.add(t); }
            public void onError(Throwable e) { }
            public void onComplete() { }
        };
        ads.addResource(res);
        PublishSubject<Integer> ps = PublishSubject.create();
        ps.subscribe(ads);
        ads.dispose();
        assertTrue(res.isDisposed());
        assertFalse(ps.hasObservers());
        // Disposing at 2 stops later values and the completion, so -1 is never added and got is
        // [1, 2].
        Observable.range(1, 5).subscribe(new DisposingObserver<Integer>() {
            public void onNext(Integer t) { got.add(t); if (t == 2) dispose(); }
            public void onError(Throwable e) { }
            public void onComplete() { got.add(-1); }
        });
        assertEquals(Arrays.asList(1, 2), got);
    }

    @Test
    public void threadTrackingRunnableRoutesErrors() {
        List<Throwable> errors = new ArrayList<>();
        // Errors thrown by the wrapped runnable go to this handler; reset in finally restores the
        // global default.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            ThreadTrackingRunnable r = new ThreadTrackingRunnable(() -> { throw new IllegalStateException(); });
            r.run();
            // After run the holder is in its DONE state and no longer records a thread, even
            // though the task threw.
            assertSame(RunnableHolder.DONE, r.get());
            assertNull(r.thread);
            assertTrue(errors.get(0) instanceof IllegalStateException);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void sortedAdapterHidesRowsAndFloatEvaluator() {
        // Items are kept sorted as Strings, so "a" added after "b" goes to position 0 and pushes
        // "b" to 1.
        SelectableSortedAdapter<String, RecyclerView.ViewHolder> a = new SelectableSortedAdapter<String, RecyclerView.ViewHolder>(String.class) {
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup p, int t) { return null; }
        };
        assertEquals(0, a.addItem("b", false));
        assertEquals(0, a.addItem("a", true));
        assertEquals("b", a.getItemAt(1));
        RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) { };
        a.onBindViewHolder(vh, 0);
        // "a" was added with true and its row binds INVISIBLE; after removeItem("a") the row at 0
        // binds VISIBLE while the count stays 2.
        assertEquals(View.INVISIBLE, vh.itemView.getVisibility());
        a.removeItem("a");
        a.onBindViewHolder(vh, 0);
        assertEquals(View.VISIBLE, vh.itemView.getVisibility());
        assertEquals(2, a.getItemCount());
        a.setItems(Collections.singletonList("e"));
        assertEquals(1, a.getItemCount());
        // The result is start plus fraction times (end − start): 10 + 0.25 × (20 − 10) = 12.5.
        assertEquals(12.5f, new NumberFloatEvaluator().evaluate(0.25f, 10, 20), 0f);
    }
}
