package app.core;

import io.reactivex.annotations.NonNull;

/**
 * A {@link Runnable} provider.
 */
public interface RunnableProvider
{

	/**
	 * Returns the {@link Runnable}.
	 *
	 * @return runnable
	 */
	@NonNull
	Runnable createRunnable();
}
