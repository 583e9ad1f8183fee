package executor;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public abstract class ExecutorFactory {

	/**
	 * Wraps the given executor in a {@link SequentialExecutor}.
	 */
	public static Executor wrapSequential(Executor executor) {
		// Each call returns a new wrapper around the given executor.
		return MoreExecutors.newSequentialExecutor(executor);
	}
}
