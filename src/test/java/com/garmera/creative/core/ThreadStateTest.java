/*
 * Checks the state objects the screens' workers share and the helpers that stop a worker.
 * LoadMoreState is read and written under several names, and the test pins which names reach the
 * same flag. RefreshState can be cloned into a copy that does not follow later writes.
 * ThreadHelper and ThreadUtility interrupt a thread, drop its handler's messages and mark its
 * state idle.
 */
package com.garmera.creative.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import threads.ThreadUtility;

/**
 * The worker state the screens share and how a worker is stopped before it is replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadStateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadMoreFlagsAreTheSameUnderEveryName() {
        LoadMoreState state = new LoadMoreState();
        assertFalse(state.isFailed());
        assertFalse(state.isDuplicated());

        // a failed page: the screens set it under one name and read it under another
        state.setBlocked(true);
        // setBlocked(true) reads as failed and as loading, but not as a duplicate.
        // setLoadFailed(false) clears it again, as isPending shows.
        assertTrue(state.isFailed());
        assertTrue(state.isLoading());
        assertFalse(state.isDuplicateFound());
        state.setLoadFailed(false);
        assertFalse(state.isPending());

        // a page repeating a listed item: the end of the list
        state.setNoMore(true);
        assertTrue(state.hasMore());
        assertTrue(state.isEndReached());
        assertTrue(state.isReloadRequired());
        assertFalse(state.isFailed());

        // the worker's own state is one object under every getter
        state.getThreadState().setRefreshTime(42);
        // The refresh time set through getThreadState reads back through getRefreshState, and
        // getRefresh and getStatus return the same instance.
        assertEquals(42, state.getRefreshState().getLastRefresh());
        assertTrue(state.getRefresh() == state.getStatus());
    }

    @Test
    public void refreshStateCopyIsIndependent() {
        RefreshState state = new RefreshState();
        state.setRunning(true);
        state.setTimestamp(7);
        RefreshState copy = state.clone();
        state.setLoading(false);
        state.setLastUpdate(9);
        // The copy keeps running and keeps timestamp 7, although the original then changed its
        // loading flag and its update time.
        assertTrue(copy.isRunning());
        assertEquals(7, copy.getRefresh());
        assertFalse(state.isBusy());
    }

    @Test
    public void stoppingAWorkerInterruptsItDropsItsMessagesAndMarksItIdle() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        Thread worker = new Thread(() -> {
            started.countDown();
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
        });
        worker.start();
        // Waiting on started makes sure the worker is running before it is stopped. Its 10-second
        // sleep outlasts the 2-second wait below, so that wait succeeds only through the
        // interrupt.
        started.await(2, TimeUnit.SECONDS);

        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] delivered = {false};
        // A message due in 1000 ms; stopThread has to remove it from this handler.
        handler.postDelayed(() -> delivered[0] = true, 1000);
        RefreshState state = new RefreshState();
        state.setRunning(true);

        ThreadHelper.stopThread(context, worker, handler, state);

        assertTrue(interrupted.await(2, TimeUnit.SECONDS));
        assertFalse(state.isRunning());
        // Idling for 2 seconds moves the main looper's clock past the 1000 ms delay, so the
        // message would have run if it were still queued.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(delivered[0]);
    }

    @Test
    public void stoppingWithNothingGivenOrANullHandlerInTheList() {
        // Every argument null: the call must return without throwing.
        ThreadHelper.destroyThread(context, null, (Handler) null, null);

        RefreshState state = new RefreshState();
        state.setRunning(true);
        ThreadUtility.interruptThreadMultipleHandlers(context, null, new ArrayList<>(Arrays.asList(new Handler(Looper.getMainLooper()), null)), state);
        // the null entry throws inside the loop; it is only logged and the state stays running
        assertTrue(state.isRunning());

        // With only a non-null handler in the list, the loop completes and the state is marked
        // idle.
        ThreadHelper.stopThreads(context, null, new ArrayList<>(Arrays.asList(new Handler(Looper.getMainLooper()))), state);
        assertFalse(state.isRunning());
    }
}
