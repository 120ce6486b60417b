/*
 * Runs background work on a pool shared by every Task and delivers the outcome through one
 * main-thread Handler. execute records a new Run as current. restart flags that Run before
 * starting another, so a superseded run never reports. Each Run captures the result or exception
 * of call() and posts one delivery, which checks the flag when it runs.
 */
package pl.melrimex.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Future's call() on a worker thread, then its onSuccess or onError on the main thread.
 * Each execute() is a new run, so a Task can be run again.
 */
public class Task<T> {
    /**
     * A cached pool starts threads as needed, so runs of different tasks do not wait for each
     * other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public abstract static class Future<T> {
        public abstract T call() throws Exception;

        public abstract void onSuccess(T result);

        public abstract void onError(Exception exception);
    }

    private final Future<T> future;
    private Run current;

    public Task(Future<T> future) {
        this.future = future;
    }

    public void execute() {
        current = new Run();
        EXECUTOR.execute(current);
    }

    /**
     * The run in progress, if any, is cancelled: its work finishes, but its callbacks are not
     * delivered. Then a new run starts.
     */
    public void restart() {
        if (current != null) current.cancelled = true;
        execute();
    }

    private class Run implements Runnable {
        /**
         * volatile because restart writes it and the posted delivery reads it, possibly on
         * different threads.
         */
        volatile boolean cancelled;

        @Override
        public void run() {
            T result = null;
            Exception error = null;
            try {
                result = future.call();
            } catch (Exception e) {
                error = e;
            }
            final T r = result;
            final Exception ex = error;
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read at delivery time, so a cancel made after call() has
                    // finished but before this runs still suppresses the callback.
                    if (cancelled) return;
                    if (ex != null) {
                        future.onError(ex);
                    } else {
                        future.onSuccess(r);
                    }
                }
            });
        }
    }
}
