package app.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a shared background pool. An optional callback gets the task's result (null for a
 * Runnable, or when a Callable throws) on the same background thread, right after the task;
 * callers that touch the UI post to the main thread themselves.
 */
public final class TaskExecutor {
    private static final String TAG = "TaskExecutor";

    /** Receives a task's result. */
    public interface ResultCallbackItem<T> {
        void onResult(T result);
    }

    /** Same contract as {@link ResultCallbackItem}. */
    public interface Callback<T> extends ResultCallbackItem<T> {
    }

    /** The shared runner; every public field below is this one instance. */
    public static final Worker INSTANCE = new Worker();
    public static final Worker instance = INSTANCE;
    public static final Worker DEFAULT = INSTANCE;
    public static final Worker worker = INSTANCE;
    public static final Worker executor = INSTANCE;
    public static final Worker Runner = INSTANCE;

    private TaskExecutor() {
    }

    public static void execute(Runnable task, ResultCallbackItem<?> callback) {
        INSTANCE.execute(task, callback);
    }

    /** Runs task with the worker thread renamed to name while it runs. */
    public static void executeNamed(String name, Runnable task, ResultCallbackItem<?> callback) {
        INSTANCE.execute(name, task, callback);
    }

    /** Instance side of the executor, reached through {@link #INSTANCE} and its aliases. */
    public static final class Worker {
        private final ThreadPoolExecutor pool;

        Worker() {
            int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
            pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
            pool.allowCoreThreadTimeOut(true);
        }

        public void execute(final Runnable task, final ResultCallbackItem<?> callback) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
        }

        public <T> void execute(final Callable<T> task, final ResultCallbackItem<? super T> callback) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    T result = null;
                    try {
                        result = task.call();
                    } catch (Exception e) {
                        Log.e(TAG, "task failed: " + task, e);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }

        /** Like {@link #execute(Runnable, ResultCallbackItem)}, with the thread named name. */
        public void execute(final String name, final Runnable task, final ResultCallbackItem<?> callback) {
            execute(new Runnable() {
                @Override
                public void run() {
                    Thread thread = Thread.currentThread();
                    String old = thread.getName();
                    thread.setName(name);
                    try {
                        task.run();
                    } finally {
                        thread.setName(old);
                    }
                }
            }, callback);
        }

        public void launch(Runnable task, ResultCallbackItem<?> callback) {
            execute(task, callback);
        }
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "TaskExecutor-" + count.getAndIncrement());
        }
    }
}
