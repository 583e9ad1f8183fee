package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * {@link Executor} that runs its tasks using a {@link Handler} associated
 * with application's main {@link Looper}.
 * <p>
 * {@link Executor#execute(Runnable)} can be invoked by any thread, the enqueued task is always run inside the main thread.
 * It returns as soon as the task has been posted, before the task has been executed.
 */
public enum MainThreadExecutor implements Executor {

    INSTANCE;

    /**
     * The handler is bound to the main looper once, so execute works from threads that have no
     * looper of their own.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
