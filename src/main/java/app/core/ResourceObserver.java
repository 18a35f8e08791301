/*
 * Base observer that ties one upstream Disposable to a list of extra resources, so disposing the
 * observer cancels the subscription and then every added resource. Subclasses supply onNext,
 * onError and onComplete and may override onStart. onSubscribe keeps only the first Disposable; a
 * later one is disposed and reported by EndConsumerHelper rather than replacing it.
 */
package app.core;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An abstract observer that can be disposed asynchronously and that disposes the
 * resources added to it together with itself.
 *
 * @param <T> the value type received
 */
public abstract class ResourceObserver<T> implements Observer<T>, Disposable {

    /** The active subscription. */
    private final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    /** The resource composite, can never be changed once created. */
    private final ListCompositeDisposable resources = new ListCompositeDisposable();

    /**
     * Adds a Disposable resource to the internal resource-composite.
     * @param resource the resource to add, not null
     */
    public final void addResource(@NonNull Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        // If the composite was already disposed, ListCompositeDisposable disposes the new resource
        // at once instead of keeping it.
        resources.add(resource);
    }

    @Override
    public final boolean isDisposed() {
        // Reflects only the upstream; added resources do not affect it.
        return DisposableHelper.isDisposed(upstream.get());
    }

    @Override
    public final void dispose() {
        // Resources are released only when DisposableHelper.dispose returns true for the upstream.
        if (DisposableHelper.dispose(upstream)) {
            // DisposableHelper.dispose returns true only for the call that swaps in the disposed
            // marker, so repeated dispose calls release the resources just once.
            resources.dispose();
        }
    }

    @Override
    public final void onSubscribe(@NonNull Disposable s) {
        // onStart runs only when setOnce accepts s, so a rejected later subscription does not
        // start it again.
        if (EndConsumerHelper.setOnce(this.upstream, s, getClass())) {
            onStart();
        }
    }

    /**
     * Called once the subscription has been set on this disposable.
     */
    protected void onStart() {
    }
}
