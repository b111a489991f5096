/*
 * Runs Runnables on one of two shared thread pools, picked by a work-type constant. LOCAL_WORK
 * goes to the local pool, and any other value, NETWORK_WORK included, goes to the network pool.
 * Both pools are built once in the static initializer from the processor count. They share one
 * thread factory, so their threads take names from the same counter.
 */
package com.eldanex.storage;

import app.util.StringUtils2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTask {
    public final static int NETWORK_WORK       = 100;
    public final static int LOCAL_WORK         = 101;
    public final static ThreadPoolExecutor mNetworkThreadPool;
    public final static ThreadPoolExecutor mLocalThreadPool;
    static {
        // Counts below 4 are raised to 4, so the network pool gets at least 2 core and 3 max
        // threads and the local pool 3. For example, 8 processors gives 6/7 and 7/7.
        int all = Runtime.getRuntime().availableProcessors();
        if (all < 4){
            all = 4;
        }
        NamedThreadFactory factory = new NamedThreadFactory("crashCatch");
        //网络类任务，允许线程最高数 n-2n-1之间，空闲线程存活时间 8s 队列不阻塞
        mNetworkThreadPool = new ThreadPoolExecutor( all - 2, all - 1, 8, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
        //局部工作   LinkedBlockingQueue   与ArrayBlockingQueue类似，但是其内部采用链表形式
        mLocalThreadPool = new ThreadPoolExecutor( all - 1, all - 1, 8, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
    }

    /**
     * 异步执行任务
     */
    public static void run(Runnable action, int workType){
        ThreadPoolExecutor threadPool;
        if (LOCAL_WORK == workType) {
            threadPool = mLocalThreadPool;
        } else {
            threadPool = mNetworkThreadPool;
        }
        // submit wraps the action in a Future that is not kept, so an exception thrown by the
        // action is stored in that Future instead of reaching the worker thread.
        threadPool.submit(action);
    }

    public static class NamedThreadFactory implements ThreadFactory {

        public final AtomicInteger threadNumber;
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final ThreadGroup group;
        public final String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            threadNumber = new AtomicInteger(1);

            this.group = Thread.currentThread().getThreadGroup();
            // poolNumber is static and shared, so each new factory takes the next number. The
            // prefix is the given name, that number and "-thread-" joined through StringUtils2.
            this.namePrefix = StringUtils2.newBuilderWithSeparator(namePrefix, "-").append(
                    poolNumber.getAndIncrement()).append("-thread-").toString();
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the size to the VM. The per-factory counter adds 1, 2, 3
            // and so on after the prefix.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);

            // New threads inherit daemon status and priority from the thread that creates them.
            // Both are reset so pool threads are non-daemon and run at normal priority.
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
