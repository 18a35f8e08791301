/*
 * Splits the items of an upstream ObservableSource into a sequence of UnicastSubject windows that
 * are sent downstream. WindowMainObserver puts upstream items and boundary markers into one queue.
 * A single drain loop, guarded by the observer's own AtomicInteger counter, feeds each item to the
 * current window, and on each marker it completes that window and opens the next. Each window gets
 * a fresh boundary source from boundarySupplier, watched by a BoundarySubscriber whose first item
 * queues the next marker. Upstream or boundary termination sets done, and drain then ends the
 * current window and the downstream.
 */
package app.core;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.queue.MpscLinkedQueue;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.UnicastSubject;

/**
 * Splits the upstream into windows; a new window opens each time the source
 * obtained from {@code boundarySupplier} emits.
 */
public final class WindowBoundaryOperator<T, B> extends Observable<Observable<T>> {
    final ObservableSource<T> source;
    final Callable<? extends ObservableSource<B>> boundarySupplier;
    /**
     * Capacity hint passed to each UnicastSubject.
     */
    final int windowSize;

    public WindowBoundaryOperator(ObservableSource<T> upstream, Callable<? extends ObservableSource<B>> boundarySupplier, int windowSize) {
        this.source = upstream;
        this.boundarySupplier = boundarySupplier;
        this.windowSize = windowSize;
    }

    @Override
    protected void subscribeActual(Observer<? super Observable<T>> downstream) {
        // The main observer is handed to the source; its onSubscribe queues the marker that opens
        // the first window.
        WindowMainObserver<T, B> main = new WindowMainObserver<T, B>(downstream, windowSize, boundarySupplier);

        source.subscribe(main);
    }

    /**
     * Extending AtomicInteger gives drain its work-in-progress counter without a separate field.
     */
    static final class WindowMainObserver<T, B> extends AtomicInteger
    implements Observer<T>, Disposable, Runnable {

        private static final long serialVersionUID = 2233020065421370272L;
        final Observer<? super Observable<T>> downstream;
        final MpscLinkedQueue<Object> queue;
        final AtomicThrowable errors;
        final AtomicInteger windowCount;
        final AtomicBoolean cancelled;
        
        final AtomicReference<BoundarySubscriber<T, B>> boundaryObserver;
        
        // Queued to signal that the current window should be closed and a new one opened
        static final Object boundaryMarker = new Object();
        /**
         * Sentinel placed in boundaryObserver once boundaries are shut down; it is never
         * subscribed, so its null parent is never reached.
         */
        static final BoundarySubscriber<Object, Object> boundaryDisposed = new BoundarySubscriber<Object, Object>(null);
        
        final Callable<? extends ObservableSource<B>> boundarySupplier;
        final int size;
        
        Disposable upstream;

        /**
         * Read and written only inside drain, so the thread running the loop owns it.
         */
        UnicastSubject<T> window;
        
        /**
         * Volatile because upstream and boundary callbacks set it on their own threads while drain
         * reads it.
         */
        volatile boolean done;

        WindowMainObserver(Observer<? super Observable<T>> downstream, int size, Callable<? extends ObservableSource<B>> boundarySupplier) {
            this.downstream = downstream;
            this.size = size;
            this.boundaryObserver = new AtomicReference<WindowBoundaryOperator.BoundarySubscriber<T, B>>();
            // Starts at 1 for this observer itself, and each opened window adds 1. run() and
            // dispose() each take 1 away, and upstream.dispose() is called by whichever brings it to
            // 0.
            this.windowCount = new AtomicInteger(1);
            this.queue = new MpscLinkedQueue<Object>();
            this.errors = new AtomicThrowable();
            this.cancelled = new AtomicBoolean();
            this.boundarySupplier = boundarySupplier;
        }
        
        @SuppressWarnings("unchecked")
        void drain() {
            // Only the caller that moves the counter from 0 runs the loop; other callers just
            // raise it so the running loop goes round again.
            if (getAndIncrement() != 0) {
                return;
            }
            
            int missed = 1;
            Observer<? super Observable<T>> a = downstream;
            MpscLinkedQueue<Object> q = queue;
            AtomicThrowable e = errors;
            
            while (windowCount.get() != 0) {
                UnicastSubject<T> w = this.window;
                
                boolean d = done;
                // An error ends everything at once and drops queued items instead of delivering
                // them first.
                if (d && e.get() != null) {
                    q.clear();
                    Throwable ex = e.terminate();
                    if (w != null) {
                        this.window = null;
                        w.onError(ex);
                    }
                    a.onError(ex);
                    return;
                }
                
                Object o = q.poll();
                
                boolean empty = o == null;
                
                // Normal end once the queue is empty; an error recorded after the check above is
                // still picked up by terminate.
                if (d && empty) {
                    Throwable ex = e.terminate();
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
                    // Subtracts the calls counted so far; a nonzero result means new work arrived
                    // while draining.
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

                // A boundary marker: the old window is completed before any new one is opened.
                if (w != null) {
                    this.window = null;
                    w.onComplete();
                }
                
                // After dispose, markers only close windows, and the loop keeps going until
                // windowCount reaches 0.
                if (cancelled.get()) {
                    continue;
                }
                
                // Passing this as the terminate callback makes run() decrement windowCount when
                // the window ends or its consumer disposes.
                w = UnicastSubject.create(size, this);
                this.window = w;
                
                windowCount.getAndIncrement();
                
                ObservableSource<B> boundarySource;
                
                try {
                    boundarySource = ObjectHelper.requireNonNull(boundarySupplier.call(), "The other Callable returned a null ObservableSource");
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    e.addThrowable(ex);
                    done = true;
                    continue;
                }
                
                BoundarySubscriber<T, B> bo = new BoundarySubscriber<T, B>(this);
                
                // The swap succeeds only when the slot is empty; once the disposed sentinel is
                // there, the window is neither given a boundary nor emitted.
                if (boundaryObserver.compareAndSet(null, bo)) {
                    
                    // The boundary is subscribed before the window is emitted.
                    boundarySource.subscribe(bo);
                    
                    a.onNext(w);
                }
            }
            
            // Reached once windowCount hits 0: queued items and the window reference are dropped.
            q.clear();
            window = null;
        }
        
        void boundaryError(Throwable ex) {
            // A boundary failure stops the upstream at once and ends the output with that error.
            upstream.dispose();
            // If errors.addThrowable rejects the error, it goes to RxJavaPlugins.onError and done is not set.
            if (errors.addThrowable(ex)) {
                done = true;
                drain();
            } else {
                RxJavaPlugins.onError(ex);
            }
        }

        /**
         * A completed boundary means no further windows, so the upstream is cut and the output
         * completes after the queue drains.
         */
        void boundaryComplete() {
            upstream.dispose();
            done = true;
            drain();
        }

        @Override
        public boolean isDisposed() {
            return cancelled.get();
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void disposeBoundary() {
            // The sentinel stays in the slot, so every later compareAndSet(null, ...) fails and no
            // new boundary starts. Only a real subscriber gets dispose().
            Disposable d = boundaryObserver.getAndSet((BoundarySubscriber) boundaryDisposed);
            if (d != null && d != boundaryDisposed) {
                d.dispose();
            }
        }
        @Override
        public void dispose() {
            // compareAndSet makes a repeated dispose a no-op, so this observer's share of
            // windowCount is taken only once.
            if (cancelled.compareAndSet(false, true)) {
                
                disposeBoundary();
                if (windowCount.decrementAndGet() == 0) {
                    upstream.dispose();
                }
            }
        }

        @Override
        public void onComplete() {
            // The boundary is shut first so no further markers arrive; items already queued still
            // reach the current window before it completes.
            disposeBoundary();
            done = true;
            drain();
        }

        @Override
        public void onError(Throwable e) {
            disposeBoundary();
            if (errors.addThrowable(e)) {
                done = true;
                drain();
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onNext(T t) {
            queue.offer(t);
            
            drain();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second subscription, so the initial marker below is queued only
            // once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                
                downstream.onSubscribe(this);
                
                // This first marker opens the first window without waiting for a boundary item.
                queue.offer(boundaryMarker);
                drain();
            }
        }
        
        @Override
        public void run() {
            if (windowCount.decrementAndGet() == 0) {
                upstream.dispose();
            }
        }

        /**
         * Clearing the slot only while it still holds sender leaves the disposed sentinel in
         * place, so a late boundary item after shutdown cannot let drain start a new boundary.
         */
        void onBoundaryNext(BoundarySubscriber<T, B> sender) {
            boundaryObserver.compareAndSet(sender, null);
            queue.offer(boundaryMarker);
            drain();
        }
    }
    
    static final class BoundarySubscriber<T, B> extends DisposableObserver<B> {
        final WindowMainObserver<T, B> parent;
        
        /**
         * Guards the terminal paths so each subscriber forwards at most one signal to its parent.
         */
        boolean done;

        BoundarySubscriber(WindowMainObserver<T, B> parent) {
            this.parent = parent;
        }

        @Override
        public void onNext(B t) {
            if (done) {
                return;
            }
            // Only the first boundary value counts. This subscriber calls dispose on itself, and
            // the parent starts a fresh one for the next window.
            done = true;
            dispose();
            
            parent.onBoundaryNext(this);
        }

        @Override
        public void onError(Throwable t) {
            // Errors after done go to RxJavaPlugins.onError instead of the parent.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            parent.boundaryError(t);
        }

        /**
         * A boundary that completes without emitting also ends the whole operator through
         * boundaryComplete.
         */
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
