package app.core;

import app.core.x61;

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
	@x61
	Runnable createRunnable();
}
