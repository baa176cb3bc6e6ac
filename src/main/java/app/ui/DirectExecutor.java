/*
 * Executor given to the ExecutorContext that ReflectiveUrlHandler's static validation builds.
 */
package app.ui;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {

	@Override
	public final void execute(final Runnable task) {
	}

}
