/*
 * Thread factory that delegates creation to the JDK default factory, then renames each thread with
 * a shared prefix and a running number.
 */
package app.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final AtomicInteger threadCounter = new AtomicInteger(1);
    public final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = defaultFactory.newThread(r);
        // The atomic counter starts at 1, so prefix "io" gives io-1, io-2, with distinct numbers
        // even under concurrent calls.
        thread.setName(namePrefix + "-" + threadCounter.getAndIncrement());
        return thread;
    }

}
