package plugin.task;

import app.util.StringUtils2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable task executor.
 */
public class TaskExecutor {
    public static final ThreadPoolExecutor defaultPool;
    public static final ThreadPoolExecutor urgentPool;

    static {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        if (cpuCount < 4) {
            cpuCount = 4;
        }
        NamedThreadFactory threadFactory = new NamedThreadFactory("agileplugin");
        /* core threads: logic CPU cores (at least 4) - 2, max threads: cores - 1 */
        defaultPool = new ThreadPoolExecutor(cpuCount - 2, --cpuCount, 8L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        /* assign more threads for high priority tasks */
        urgentPool = new ThreadPoolExecutor(cpuCount, cpuCount, 8L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    /**
     * Submit {@code task} to the urgent pool when {@code priority} is 101, else to the default pool.
     * @param task the task to run
     * @param priority 101 for the urgent pool
     */
    public static void submit2(Runnable task, int priority) {
        ThreadPoolExecutor p = (101 == priority) ? urgentPool : defaultPool;
        p.submit(task);
    }

    public static class NamedThreadFactory implements ThreadFactory {

        public static final AtomicInteger poolCount = new AtomicInteger(1);
        public final AtomicInteger threadCount = new AtomicInteger(1);
        public final ThreadGroup group = Thread.currentThread().getThreadGroup();
        public final String namePrefix;

        public NamedThreadFactory(String poolName) {
            namePrefix = StringUtils2.joinBuilder(poolName, "-").append(poolCount.getAndIncrement()).append("-thread-").toString();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadCount.getAndIncrement(), 0L);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
