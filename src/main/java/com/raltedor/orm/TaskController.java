/*
 * Provides two queues: one background thread that runs tasks one at a time in submission order,
 * and the main thread's message queue for UI work.
 */
package com.raltedor.orm;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread (one background thread, in order) and posts work back to it.
 */
public class TaskController {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper when constructed, so post works from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the task on the background thread. */
    public void run(Runnable task) {
        executor.execute(task);
    }

    /** Runs the task on the main thread. */
    public void post(Runnable task) {
        mainHandler.post(task);
    }
}
