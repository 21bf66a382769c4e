/*
 * Runs tasks one at a time on a single daemon thread, with a queue bounded by capacity. Admission
 * is tracked separately from execution: reserve allows at most three reservations at once, with no
 * more than MAX_BYTES of estimates in total. Each successful reserve must be matched by exactly
 * one release of the same amount, or the permits and byte count drift.
 */
package it.lansaza.betterscreens.core;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Single-thread bounded queue allowing three reservations or 256 MiB in flight. */
public final class WorkQueue implements AutoCloseable {
    public static final long MAX_BYTES = 256L * 1024 * 1024;
    private final ThreadPoolExecutor executor;
    private final Semaphore slots = new Semaphore(3);
    private final AtomicLong bytes = new AtomicLong();

    public WorkQueue(String name, int capacity) {
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(capacity), runnable -> {
                Thread thread = new Thread(runnable, name);
                // As a daemon, the worker never keeps the JVM alive, so unfinished work is lost at
                // exit unless close and await are called first.
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.AbortPolicy());
    }

    public boolean execute(Runnable task) {
        // AbortPolicy throws when the queue is full or the executor is shut down, and this turns
        // that rejection into false.
        try { executor.execute(task); return true; } catch (RejectedExecutionException ex) { return false; }
    }

    public boolean reserve(long estimatedBytes) {
        if (estimatedBytes <= 0 || estimatedBytes > MAX_BYTES || !slots.tryAcquire()) return false;
        // The bytes are added before they are checked, and rolled back if the total exceeds the
        // limit. With 200 MiB already in flight, a 100 MiB request reaches 300 MiB and is refused,
        // and bytesInFlight can briefly show the overshoot.
        if (bytes.addAndGet(estimatedBytes) > MAX_BYTES || executor.isShutdown()) {
            release(estimatedBytes);
            return false;
        }
        return true;
    }

    public void release(long estimatedBytes) { bytes.addAndGet(-estimatedBytes); slots.release(); }
    public long bytesInFlight() { return bytes.get(); }
    public int pending() { return executor.getQueue().size(); }
    @Override public void close() { executor.shutdown(); }
    public boolean await(long seconds) throws InterruptedException {
        return executor.awaitTermination(seconds, TimeUnit.SECONDS);
    }
}
