/*
 * A base for named tasks: subclasses implement execute, and run wraps it between start and end log
 * lines, catching any Exception so that it is logged and not propagated to the calling thread.
 */
package v.a.b.task;

import android.text.TextUtils;
import android.util.Log;

import app.plugin.util.LogTag;
import app.log.Logger;

import java.util.Objects;

public abstract class TaskRunnable implements Runnable, Comparable {
    public String name;
    public static final String TAG = LogTag.buildLogTag("TaskRunnable");
    public int priority = 0;

    public TaskRunnable(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public String getName() {
        return null == name ? "" : name;
    }

    // Higher priority sorts first.
    @Override
    public int compareTo(Object o) {
        // A non-task argument compares as equal; for priorities 5 and 1, 1 - 5 = -4, which places
        // the task with priority 5 ahead.
        if (o instanceof TaskRunnable)
            return ((TaskRunnable) o).priority - priority;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Only the exact class and the name decide equality, so two tasks of the same class with
        // equal names are duplicates whatever their priority, and hashCode agrees by hashing the
        // name alone.
        TaskRunnable other = (TaskRunnable) o;
        return TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public void run() {
        Logger.e(TAG, "start run [" + name + "] " + priority);
        try {
            execute();
        } catch (Exception e) {
            Log.e(TAG, "run[" + name + "] ", e);
        }
        Logger.e(TAG, "end run [" + name + "]");
    }

    public abstract void execute();
}
