package app.core;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.core.b61;
import app.core.c71;
import app.core.cw1;
import app.core.d61;
import app.core.fx1;
import app.core.k71;
import app.core.m81;
import app.core.py1;
import app.core.s81;
import app.core.sl1;
import app.core.tx1;
import app.core.w51;
import app.core.yt1;

/**
 * Splits the upstream into windows; a new window opens each time the source
 * obtained from {@code boundarySupplier} emits.
 */
public final class WindowBoundaryOperator<T, B> extends sl1<T, w51<T>> {
    final Callable<? extends b61<B>> boundarySupplier;
    final int windowSize;

    public WindowBoundaryOperator(b61<T> upstream, Callable<? extends b61<B>> boundarySupplier, int windowSize) {
        super(upstream);
        this.boundarySupplier = boundarySupplier;
        this.windowSize = windowSize;
    }

    @Override
    public void kZDgur(d61<? super w51<T>> downstream) {
        WindowMainObserver<T, B> main = new WindowMainObserver<T, B>(downstream, windowSize, boundarySupplier);

        IOgBBd.htbcks(main);
    }

    /**
     * Extends AtomicInteger as the drain counter. Only the call that raises it from 0 runs the
     * loop; other calls just add missed work.
     */
    static final class WindowMainObserver<T, B> extends AtomicInteger
    implements d61<T>, c71, Runnable {

        private static final long serialVersionUID = 2233020065421370272L;
        final d61<? super w51<T>> downstream;
        /**
         * Holds both upstream values and boundaryMarker; the marker is told apart by identity.
         */
        final yt1<Object> queue;
        final cw1 errors;
        final AtomicInteger windowCount;
        final AtomicBoolean cancelled;
        
        final AtomicReference<BoundarySubscriber<T, B>> boundaryObserver;
        
        // Queued to signal that the current window should be closed and a new one opened
        static final Object boundaryMarker = new Object();
        static final BoundarySubscriber<Object, Object> boundaryDisposed = new BoundarySubscriber<Object, Object>(null);
        
        final Callable<? extends b61<B>> boundarySupplier;
        final int size;
        
        c71 upstream;

        py1<T> window;
        
        volatile boolean done;

        WindowMainObserver(d61<? super w51<T>> downstream, int size, Callable<? extends b61<B>> boundarySupplier) {
            this.downstream = downstream;
            this.size = size;
            this.boundaryObserver = new AtomicReference<WindowBoundaryOperator.BoundarySubscriber<T, B>>();
            // Starts at 1 for this observer itself, and each opened window adds 1. run() and
            // ltYqbu() each take 1 away, and upstream.ltYqbu() is called by whichever brings it to
            // 0.
            this.windowCount = new AtomicInteger(1);
            this.queue = new yt1<Object>();
            this.errors = new cw1();
            this.cancelled = new AtomicBoolean();
            this.boundarySupplier = boundarySupplier;
        }
        
        @SuppressWarnings("unchecked")
        void drain() {
            if (getAndIncrement() != 0) {
                return;
            }
            
            int missed = 1;
            d61<? super w51<T>> a = downstream;
            yt1<Object> q = queue;
            cw1 e = errors;
            
            while (windowCount.get() != 0) {
                py1<T> w = this.window;
                
                boolean d = done;
                // An error wins over queued items: the queue is dropped, and the error goes to the
                // open window and then downstream.
                if (d && e.get() != null) {
                    q.clear();
                    Throwable ex = e.vIgvYr();
                    if (w != null) {
                        this.window = null;
                        w.onError(ex);
                    }
                    a.onError(ex);
                    return;
                }
                
                Object o = q.poll();
                
                boolean empty = o == null;
                
                // Completion is delivered only once the queue is empty.
                if (d && empty) {
                    Throwable ex = e.vIgvYr();
                    if (ex == null) {
                        if (w != null) {
                            this.window = null;
                            w.onComplete();
                        }
                        a.onComplete();
                    } else {
                        if (w != null) {
                            this.window = null;
                            w.onError(ex);
                        }
                        a.onError(ex);
                    }
                    return;
                }
                
                if (empty) {
                    missed = addAndGet(-missed);
                    if (missed == 0) {
                        return;
                    }
                    continue;
                }
                
                if (o != boundaryMarker) {
                    
                    w.onNext((T)o);
                    
                    continue;
                }

                if (w != null) {
                    this.window = null;
                    w.onComplete();
                }
                
                // After cancellation, a marker closes the current window without opening another.
                if (cancelled.get()) {
                    continue;
                }
                
                w = py1.SOruMo(size, this);
                this.window = w;
                
                windowCount.getAndIncrement();
                
                b61<B> boundarySource;
                
                try {
                    boundarySource = s81.ubxEUf(boundarySupplier.call(), "The other Callable returned a null ObservableSource");
                } catch (Throwable ex) {
                    k71.VTDGYE(ex);
                    // A supplier failure is recorded and ends the operator on the next pass.
                    e.lsMnbA(ex);
                    done = true;
                    continue;
                }
                
                BoundarySubscriber<T, B> bo = new BoundarySubscriber<T, B>(this);
                
                // A null slot means no boundary is active and disposeBoundary has not run.
                // Otherwise the new boundary is not subscribed and w is never emitted downstream.
                if (boundaryObserver.compareAndSet(null, bo)) {
                    
                    boundarySource.htbcks(bo);
                    
                    a.onNext(w);
                }
            }
            
            // Reached once windowCount is 0; any leftover items are dropped.
            q.clear();
            window = null;
        }
        
        void boundaryError(Throwable ex) {
            upstream.ltYqbu();
            // If errors.lsMnbA rejects the error, it goes to tx1.aMucpy and done is not set.
            if (errors.lsMnbA(ex)) {
                done = true;
                drain();
            } else {
                tx1.aMucpy(ex);
            }
        }

        void boundaryComplete() {
            upstream.ltYqbu();
            done = true;
            drain();
        }

        @Override
        public boolean lMBPdK() {
            return cancelled.get();
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void disposeBoundary() {
            // The sentinel stays in the slot, so every later compareAndSet(null, ...) fails and no
            // new boundary starts. Only a real subscriber gets ltYqbu().
            c71 d = boundaryObserver.getAndSet((BoundarySubscriber) boundaryDisposed);
            if (d != null && d != boundaryDisposed) {
                d.ltYqbu();
            }
        }
        @Override
        public void ltYqbu() {
            if (cancelled.compareAndSet(false, true)) {
                
                disposeBoundary();
                if (windowCount.decrementAndGet() == 0) {
                    upstream.ltYqbu();
                }
            }
        }

        @Override
        public void onComplete() {
            disposeBoundary();
            done = true;
            drain();
        }

        @Override
        public void onError(Throwable e) {
            disposeBoundary();
            if (errors.lsMnbA(e)) {
                done = true;
                drain();
            } else {
                tx1.aMucpy(e);
            }
        }

        @Override
        public void onNext(T t) {
            queue.offer(t);
            
            drain();
        }

        @Override
        public void vIgvYr(c71 d) {
            if (m81.UbRGMW(this.upstream, d)) {
                this.upstream = d;
                
                downstream.vIgvYr(this);
                
                // The first queued entry is the boundary marker, so a window is opened before any
                // upstream value is drained.
                queue.offer(boundaryMarker);
                drain();
            }
        }
        
        @Override
        public void run() {
            if (windowCount.decrementAndGet() == 0) {
                upstream.ltYqbu();
            }
        }

        void onBoundaryNext(BoundarySubscriber<T, B> sender) {
            // Clears the slot only if it still holds this sender, so a sentinel set by
            // disposeBoundary is kept.
            boundaryObserver.compareAndSet(sender, null);
            queue.offer(boundaryMarker);
            drain();
        }
    }
    
    static final class BoundarySubscriber<T, B> extends fx1<B> {
        final WindowMainObserver<T, B> parent;
        
        boolean done;

        BoundarySubscriber(WindowMainObserver<T, B> parent) {
            this.parent = parent;
        }

        @Override
        public void onNext(B t) {
            if (done) {
                return;
            }
            // Only the first boundary value counts. This subscriber calls ltYqbu on itself, and
            // the parent starts a fresh one for the next window.
            done = true;
            ltYqbu();
            
            parent.onBoundaryNext(this);
        }

        @Override
        public void onError(Throwable t) {
            // Errors after done go to tx1.aMucpy instead of the parent.
            if (done) {
                tx1.aMucpy(t);
                return;
            }
            done = true;
            parent.boundaryError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            parent.boundaryComplete();
        }
    }
}
