package threading;

import android.os.Process;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Creates new thread, with the same properties of the default thread 
 * factory except the name property that can be set. 
 * <p>
 * @see ThreadFactory#newThread(Runnable)
 */
public class NamedThreadFactory implements ThreadFactory {

	private final ThreadFactory delegate;
	private final String threadName;

	/**	
	 * Default constructor
	 * <p>
	 * @param threadName name given to every created thread
	 */
	public NamedThreadFactory(String threadName) {
		
		this.delegate = Executors.defaultThreadFactory();
		Preconditions.checkNotNull(threadName, "Name must not be null");
		this.threadName = threadName;
	}

	@Override
	public final Thread newThread(Runnable target) {

		// Each thread runs the target through a wrapper that resets the thread's own priority to
		// default before the target starts.
		Thread thread = this.delegate.newThread(new PriorityRunnable(target, Process.THREAD_PRIORITY_DEFAULT));
		// Every thread from this factory gets the same name; names are not numbered or made
		// unique.
		thread.setName(this.threadName);
		return thread;
	}
}
