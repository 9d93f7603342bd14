/*
 * Exercises the ThreadPoolManager singleton end to end. Tasks of two pool types run on worker
 * threads, and cancel interrupts a running task. After shutdown the same instance still accepts
 * and runs new tasks. Latches with five-second timeouts keep every wait bounded.
 */
package com.dorravex.OAConnect.Manager.threadpool;

import com.dorravex.OAConnect.Manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolManagerTest {

    /**
     * Builds a ThreadTask for the given pool type; the name set here is what the test later
     * expects as the running thread's name.
     */
    private static ThreadTask task(ThreadPoolTypeEnum type, String name, ThreadTask.TaskCallback callback) {
        ThreadTask t = new ThreadTask(type);
        t.setName(name);
        t.setCallback(callback);
        return t;
    }

    @Test
    public void tasksRunOffTheCallerThreadCanBeCancelledAndRunAgainAfterShutdown() throws Exception {
        ThreadPoolManager pool = ThreadPoolManager.getInstance();
        final CountDownLatch ran = new CountDownLatch(2);
        final String[] names = new String[1];
        pool.addTask(task(ThreadPoolTypeEnum.THREAD_TYPE_WORK, "sync", () -> { names[0] = Thread.currentThread().getName(); ran.countDown(); }));
        pool.execute(task(ThreadPoolTypeEnum.THREAD_TYPE_FILE_HTTP, "upload", ran::countDown));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The WORK task saw its own name as the thread name, so it ran on a thread named after the
        // task and not on the JUnit thread.
        assertEquals("sync", names[0]);
        assertNotEquals(Thread.currentThread().getName(), names[0]);

        final CountDownLatch started = new CountDownLatch(1), interrupted = new CountDownLatch(1);
        ThreadTask countdown = task(ThreadPoolTypeEnum.THREAD_TYPE_WORK, "countdown", () -> {
            try {
                started.countDown();
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
        });
        pool.addTask(countdown);
        // Cancel is called only after the task is sleeping, so the interrupt lands inside
        // Thread.sleep and its catch block counts down.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        pool.cancel(countdown); // leaving a screen stops its countdown loop
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));

        pool.shutdown(); // logout; the user may log in again in the same process
        final CountDownLatch again = new CountDownLatch(1);
        pool.addTask(task(ThreadPoolTypeEnum.THREAD_TYPE_WORK, "again", again::countDown));
        assertTrue(again.await(5, TimeUnit.SECONDS));
    }
}
