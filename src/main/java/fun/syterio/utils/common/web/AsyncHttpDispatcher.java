/*
 * Limits how many asynchronous HTTP calls run at once. submit wraps each task supplier in a Task
 * with its own result future and queues it. pump starts queued tasks while the running count is
 * below maxConcurrent. When a task completes, the count drops, pump runs again, and the result or
 * error goes to the caller's future. The queue and the running counter are shared state guarded by
 * the instance lock.
 */
package fun.syterio.utils.common.web;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class AsyncHttpDispatcher {
    /**
     * With zero or a negative value, pump never starts a task, so submitted futures stay
     * incomplete.
     */
    private final int maxConcurrent;
    private int running = 0;
    private final Queue<Task<?>> queue = new ArrayDeque<>();

    public AsyncHttpDispatcher(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    /**
     * The caller gets a fresh future rather than the supplier's own, because the supplier is not
     * called until a slot frees up.
     */
    public synchronized <T> CompletableFuture<T> submit(Supplier<CompletableFuture<T>> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        queue.add(new Task<>(task, result));
        pump();
        return result;
    }

    // Starts queued tasks while fewer than maxConcurrent are running.
    private synchronized void pump() {
        // Example: with maxConcurrent 2 and three submits, the first two start and the third waits
        // until one finishes and running drops to 1.
        while (running < maxConcurrent && !queue.isEmpty()) {
            Task<?> task = queue.poll();
            running++;
            execute(task);
        }
    }

    private <T> void execute(Task<T> task) {
        try {
            // This runs while pump holds the instance lock, so a slow supplier delays every other
            // submit.
            task.supplier.get().whenComplete((res, ex) -> {
                // The slot is freed before the caller's future completes, so a queued task can
                // start even if the caller's callbacks take a long time.
                synchronized (this) {
                    running--;
                    pump();
                }
                if (ex != null) {
                    task.future.completeExceptionally(ex);
                } else {
                    task.future.complete(res);
                }
            });
        } catch (Exception e) {
            synchronized (this) {
                running--;
                pump();
            }
            task.future.completeExceptionally(e);
        }
    }

    private static class Task<T> {
        final Supplier<CompletableFuture<T>> supplier;
        final CompletableFuture<T> future;

        Task(Supplier<CompletableFuture<T>> supplier, CompletableFuture<T> future) {
            this.supplier = supplier;
            this.future = future;
        }
    }
}
