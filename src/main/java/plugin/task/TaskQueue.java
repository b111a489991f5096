/*
 * Runs tasks in named queues one at a time per queue, in order, on the urgent pool of
 * TaskExecutor. enqueue appends under the queues lock and submits one drainTask. Each drainTask
 * run starts at most one head task and marks it started. The task stays at the head while it runs,
 * so no other run picks that queue; afterwards it is removed and another drainTask is submitted.
 * Queues whose head is running are skipped, so different queues can run in parallel.
 */
package plugin.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A single task queue tool.
 */
public class TaskQueue {
    public static final HashMap<String, List<QueuedTask>> queues = new HashMap<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void enqueue(String queue, Runnable task) {
        synchronized (queues) {
            List<QueuedTask> taskList = queues.get(queue);
            if (taskList == null) {
                taskList = new LinkedList<>();
            }
            taskList.add(new QueuedTask(task));
            queues.put(queue, taskList);
        }
        // Example: enqueueing A1 and A2 on one queue submits two drains. If the second runs while
        // A1 is running, it sees A1 started and returns, and the drain submitted after A1 finishes
        // picks A2.
        TaskExecutor.submit2(drainTask, 101);
    }

    public static final Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            QueuedTask current;
            String q;
            synchronized (queues) {
                current = null;
                q = null;
                // pick the head task of the first queue whose head has not started yet
                Iterator<Map.Entry<String, List<QueuedTask>>> it = queues.entrySet().iterator();
                // HashMap iteration order decides which ready queue goes first; emptied lists stay
                // in the map and are skipped.
                while (it.hasNext()) {
                    Map.Entry<String, List<QueuedTask>> entry = it.next();
                    List<QueuedTask> list = entry.getValue();
                    if (list.size() <= 0) {
                        continue;
                    }
                    QueuedTask head = list.get(0);
                    if (head.started) {
                        continue;
                    }
                    current = head;
                    q = entry.getKey();
                    current.started = true;
                    break;
                }
            }
            if (current != null) {
                try {
                    // Runs outside the lock so other queues can be drained meanwhile. Catching
                    // Throwable lets the head still be removed and the next drain be submitted.
                    current.task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
            synchronized (queues) {
                List<QueuedTask>  list = queues.get(q);
                if (list != null) {
                    list.remove(0);
                }
                TaskExecutor.submit2(drainTask, 101);
            }
        }
    };

    public static class QueuedTask {
        public boolean started;
        public Runnable task;

        public QueuedTask(Runnable task) {
            this.task = task;
        }
    }
}
