package app.core;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

/**
 * Keeps the Disposable passed to onSubscribe so a subclass can end it through dispose().
 */
public abstract class DisposingObserver<T> implements Observer<T>
{
	private Disposable disposable;

	protected final void dispose() {
		Disposable disposable = this.disposable;
		this.disposable = DisposableHelper.DISPOSED;
		// Called before onSubscribe, the field is null and this throws.
		disposable.dispose();
	}

	@Override
	public final void onSubscribe(@NonNull Disposable disposable) {
		if (EndConsumerHelper.validate(this.disposable, disposable, getClass()))
		{
			this.disposable = disposable;
			onStart();
		}
	}

	protected void onStart() {}
}
