/*
 * Runs submitted work one item after another on a shared ExecutorService by chaining each new
 * CrashTask onto the current tail task. The tail starts as the task AppUtils.taskWithResult
 * returns for null, and each enqueue replaces it with the task that enqueue returns.
 */
package tasks;

import app.util.AppUtils;

import taskcore.CrashTask;

import crash.CrashReportRunnable;

import runnables.DelegatingRunnable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements Executor {
    
    public final Object lock;
    public final ExecutorService executor;
    public CrashTask tail;

    public SerialExecutor(ExecutorService executor) {
        this.lock = new Object();

        Object obj = null;
        CrashTask task = AppUtils.taskWithResult(obj);
        this.tail = task;
        this.executor = executor;
    }

    public final CrashTask enqueue(Runnable runnable) {
        // Holding the lock makes reading and replacing tail a single step, so two concurrent
        // enqueues cannot both chain onto the same tail.
        synchronized (lock) {
            ExecutorService executor = this.executor;
            CrashTask cTask = this.tail;
            DelegatingRunnable delegatingRunnable = new DelegatingRunnable(runnable, 15);
            CrashTask c = cTask.continueWith(executor, delegatingRunnable);
            this.tail = c;
            return c;
        }
    }

    /**
     * Chains the same way as enqueue, but builds the wrapper from a CrashReportRunnable and a
     * different kind value.
     */
    public final CrashTask enqueueTask(CrashReportRunnable task) {
        synchronized (lock) {
            ExecutorService executor = this.executor;
            CrashTask cTask = this.tail;
            DelegatingRunnable delegatingRunnable = new DelegatingRunnable(task, 14);
            CrashTask c = cTask.continueWith(executor, delegatingRunnable);
            this.tail = c;
            return c;
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }
}
