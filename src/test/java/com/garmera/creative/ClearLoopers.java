package com.garmera.creative;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Test set-up (registered in META-INF/services): a screen's worker thread can outlive its test and
 * post to the main looper, and Robolectric would run that message while it sets up the next test,
 * before that test's application exists. Each set-up first lets such threads end (five seconds at
 * most; one still blocked then is not waited for again), then clears the loopers.
 */
public class ClearLoopers implements TestEnvironmentLifecyclePlugin {

    private static final Set<Thread> blocked = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public void onSetupApplicationState() {
        long deadline = System.currentTimeMillis() + 5000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isDaemon() || !thread.getName().matches("Thread-\\d+") || blocked.contains(thread)) continue;
            try {
                thread.join(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (thread.isAlive()) blocked.add(thread);
        }
        ShadowPausedLooper.resetLoopers();
    }
}
