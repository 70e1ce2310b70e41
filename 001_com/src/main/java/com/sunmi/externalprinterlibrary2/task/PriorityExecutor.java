/*
 * Runs tasks on a thread pool, one thread by default. Waiting tasks are ordered by priority
 * ordinal, lower first, and then by a sequence number stamped in execute. Within the same
 * priority, FIFO mode runs the oldest stamp first and LIFO mode runs the newest first. Tasks only
 * get a stamp when they pass through execute as BaseTask objects.
 */
package com.sunmi.externalprinterlibrary2.task;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 单线程的线程池优先级执行器
 */
public class PriorityExecutor extends ThreadPoolExecutor {

    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final int KEEP_ALIVE = 0;
    /**
     * Static, so sequence numbers increase across every executor in the process, not per instance.
     */
    private static final AtomicLong SEQ_SEED = new AtomicLong(0);
    private static final Comparator<Runnable> FIFO =
        (r1, r2) -> {
            if (r1 instanceof BaseTask && r2 instanceof BaseTask) {
                BaseTask t1 = (BaseTask) r1;
                BaseTask t2 = (BaseTask) r2;
                int result = t1.priority.ordinal() - t2.priority.ordinal();
                // Example: two tasks with the same priority and SEQ 5 and 7 give -2, so the task
                // stamped 5 runs first. The long difference is cast to int.
                return result == 0 ? (int) (t1.SEQ - t2.SEQ) : result;
            }
            // Any pair that is not both BaseTask compares as equal, leaving their relative order
            // to the queue.
            return 0;
        };
    private static final Comparator<Runnable> LIFO =
        (r1, r2) -> {
            if (r1 instanceof BaseTask && r2 instanceof BaseTask) {
                BaseTask t1 = (BaseTask) r1;
                BaseTask t2 = (BaseTask) r2;
                int delta = t1.priority.ordinal() - t2.priority.ordinal();
                // The operands are swapped compared with FIFO, so among equal priorities the
                // higher, newer SEQ sorts first.
                return delta == 0 ? (int) (t2.SEQ - t1.SEQ) : delta;
            }
            return 0;
        };

    public PriorityExecutor(boolean fifo) {
        this(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, fifo);
    }

    public PriorityExecutor(
        int corePoolSize,
        int maximumPoolSize,
        long keepAliveTime,
        boolean fifo) {
        this(
            corePoolSize,
            maximumPoolSize,
            keepAliveTime,
            TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(100, fifo ? FIFO : LIFO),
            Executors.defaultThreadFactory());
    }

    public PriorityExecutor(
        int corePoolSize,
        int maximumPoolSize,
        long keepAliveTime,
        TimeUnit unit,
        BlockingQueue<Runnable> workQueue,
        ThreadFactory threadFactory) {
        super(
            corePoolSize,
            maximumPoolSize,
            keepAliveTime,
            unit,
            workQueue,
            threadFactory);
    }

    @Override
    public void execute(Runnable runnable) {
        if (runnable instanceof BaseTask) {
            BaseTask task = (BaseTask) runnable;
            // The stamp is set before super.execute so the comparator sees it when the task is
            // inserted into the queue.
            task.SEQ = SEQ_SEED.getAndIncrement();
        }
        super.execute(runnable);
    }
}
