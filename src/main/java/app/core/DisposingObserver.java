package app.core;

import app.core.c71;
import app.core.d61;
import app.core.m81;
import app.core.x61;

/**
 * Keeps the c71 passed to vIgvYr so a subclass can end it through dispose().
 */
public abstract class DisposingObserver<T> implements d61<T>
{
	private c71 disposable;

	protected final void dispose() {
		c71 disposable = this.disposable;
		this.disposable = m81.DISPOSED;
		// Called before vIgvYr, the field is null and this throws.
		disposable.ltYqbu();
	}

	@Override
	public final void vIgvYr(@x61 c71 disposable) {
		if (ObserverUtils.checkSubscription(this.disposable, disposable, getClass()))
		{
			this.disposable = disposable;
			onStart();
		}
	}

	protected void onStart() {}
}
