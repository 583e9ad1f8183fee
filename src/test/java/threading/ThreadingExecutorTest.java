package threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import executor.MainThreadExecutor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadingExecutorTest {

    @Test
    public void factoryNamesEveryThreadAndResetsItsPriorityBeforeTheTarget() throws Exception {
        NamedThreadFactory factory = new NamedThreadFactory("worker");
        AtomicReference<String> name = new AtomicReference<>();
        AtomicInteger priority = new AtomicInteger(-100);
        Thread thread = factory.newThread(() -> {
            name.set(Thread.currentThread().getName());
            priority.set(Process.getThreadPriority(Process.myTid()));
        });
        Process.setThreadPriority((int) thread.getId(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        thread.join(5000);
        assertEquals("worker", name.get());
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, priority.get());
        assertEquals("worker", factory.newThread(() -> { }).getName());
    }

    @Test
    public void mainThreadExecutorRunsPostedTasksOnTheMainLooperOnly() throws Exception {
        AtomicBoolean onMain = new AtomicBoolean();
        AtomicInteger runs = new AtomicInteger();
        Thread poster = new Thread(() -> MainThreadExecutor.INSTANCE.execute(() -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            runs.incrementAndGet();
        }));
        poster.start();
        poster.join(5000);
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertTrue(onMain.get());
    }
}
