package executor;

import java.util.concurrent.Executor;

public abstract class ExecutorFactory {

	/**
	 * Wraps the given executor in a {@link SequentialExecutor}.
	 */
	public static Executor wrapSequential(Executor executor) {
		// Each call returns a new wrapper around the given executor.
		return new SequentialExecutor(executor);
	}
}
