package threading;

import android.os.Process;

/**
 * Runnable that resets the thread priority to the default one
 * before running the wrapped target.
 */
final class PriorityRunnable implements Runnable {

	private final Runnable target;

	/**
	 * Constructor
	 * 
	 * @param target runnable to execute inside
	 * @param newPriority not used
	 */
	public PriorityRunnable(Runnable target, int newPriority) {
		
		this.target = target;
	}

	@Override
    public final void run() {
        //Default threads run at 0 (THREAD_PRIORITY_DEFAULT)
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        // The priority is set inside run because it only affects the calling thread, which is the
        // newly started one here.
        this.target.run();
    }
}
