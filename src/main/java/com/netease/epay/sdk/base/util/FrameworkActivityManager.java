/*
 * Keeps a process-wide stack of live Activity instances so other code can find the top activity or
 * finish groups of them by class, by position relative to a class, or by a caller-supplied filter.
 * onActivityCreate pushes each activity and onActivityDestroy removes it by identity. The
 * popAndFinishAll variants pop entries themselves as they finish them. Most other finish methods
 * only call finish() and leave the entries in place for popActivity(Activity) to remove. A set of
 * "keep" classes lets popAndFinishAllActivityExceptKeeps spare one activity.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

//由 Activity 堆栈来管理
public class FrameworkActivityManager {
    /**
     * Index 0 is the oldest pushed activity and the last element is the newest; pushActivity drops
     * null, so null is never added through it.
     */
    private Stack<Activity> mActivityStack;
    /**
     * Matched against getClass(), so a subclass of a kept class is not kept.
     */
    private HashSet<Class> tempKeepActivityClasses;
    private static FrameworkActivityManager instance;

    private FrameworkActivityManager() {
        mActivityStack = new Stack<>();
        tempKeepActivityClasses = new HashSet<>();
    }

    /**
     * Creates the instance lazily on first call, with no locking.
     */
    public static FrameworkActivityManager getInstance() {
        if (instance == null) {
            instance = new FrameworkActivityManager();
        }
        return instance;
    }

    public void popActivity() {
        if (mActivityStack.size() > 0) {
            mActivityStack.pop();
        }
    }

    /**
     * Vector.remove(Object) removes only the first equal entry, so an activity pushed twice leaves
     * one copy behind.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
        }
    }

    public Activity currentActivity() {
        // 判断如果总的activity大于0，返回最后一个
        if (mActivityStack.size() > 0) {
            // lastElement throws NoSuchElementException on an empty stack, so that case yields
            // null instead of propagating.
            try {
                return mActivityStack.lastElement();
            } catch (NoSuchElementException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivityStack.add(activity);
    }

    /**
     * Empties the whole stack, then pushes the given activity back, so it becomes the only entry
     * even if it was never on the stack; a null argument leaves the stack empty.
     */
    public void popAndFinishAllActivityExceptOne(Activity activity) {
        while (mActivityStack.size() > 0) {
            Activity e = mActivityStack.pop();
            if (e != null && e != activity) {
                e.finish();
            }
        }
        pushActivity(activity);
    }

    /**
     * Popping runs top to bottom, so curAlive ends as the bottom-most kept activity: for [A(kept),
     * B, C(kept)], C is skipped, B finished, A chosen, and only A is pushed back, while C is
     * neither finished nor tracked. With no kept class present, pushActivity(null) leaves the
     * stack empty.
     */
    public void popAndFinishAllActivityExceptKeeps() {
        Activity curAlive = null;
        while (mActivityStack.size() > 0) {
            Activity e = mActivityStack.pop();
            if (e != null) {
                if (tempKeepActivityClasses.contains(e.getClass())) {
                    curAlive = e;
                } else {
                    e.finish();
                }
            }
        }
        pushActivity(curAlive);
    }

    public void popAndFinishAllActivity() {
        while (mActivityStack.size() > 0) {
            Activity e = mActivityStack.pop();
            if (e != null) {
                e.finish();
            }
        }
    }

    /**
     * Matches are collected first and finished afterwards, so the stack is not touched while it is
     * being indexed; entries stay on the stack.
     */
    public void popAndFinishWithClass(HashSet<Class> targetClasses) {
        int len = mActivityStack.size();
        List<Activity> activityList = new ArrayList<>();
        for (int i = len - 1; i >= 0; i--) {
            Activity e = mActivityStack.elementAt(i);
            if (targetClasses.contains(e.getClass())) {
                activityList.add(e);
            }
        }
        for (Activity anActivityList : activityList) {
            anActivityList.finish();
        }
    }

    public void realPopAndFinishWithClass(HashSet<Class> targetClasses) {
        int len = mActivityStack.size();
        List<Activity> activityList = new ArrayList<>();
        for (int i = len - 1; i >= 0; i--) {
            Activity e = mActivityStack.elementAt(i);
            if (targetClasses.contains(e.getClass())) {
                activityList.add(e);
            }
        }
        for (Activity anActivityList : activityList) {
            // Removing before finishing drops the entry immediately instead of waiting for the
            // destroy hook.
            popActivity(anActivityList);
            anActivityList.finish();
        }
    }

    /**
     * Finishes from the top down to and including the topmost activity of targetClass: for [A, T,
     * B, C] it finishes C, B and T. If no class matches, every activity is finished.
     */
    public void popAndFinishAboveTargetClass(Class targetClass) {
        int len = mActivityStack.size();
        List<Activity> activityList = new ArrayList<>();
        for (int i = len - 1; i >= 0; i--) {
            Activity e = mActivityStack.elementAt(i);
            activityList.add(e);
            if (targetClass.equals(e.getClass())) {
                break;
            }
        }
        for (Activity anActivityList : activityList) {
            anActivityList.finish();
        }
    }

    /**
     * 需要自定义一个突破点
     */
    public void popAndFinishAboveFirstTargetClass(ActivityFilter activityFilter) {
        if (activityFilter == null) {
            return;
        }
        List<Activity> activityList = new ArrayList<>();
        int len = mActivityStack.size();
        int first = -1;
        // The loop has no break, so first ends at the lowest accepted index and everything from
        // there up is finished: for [A, X1, B, X2] with X accepted, first is 1 and X2, B, X1 are
        // finished.
        for (int i = len - 1; i >= 0; i--) {
            Activity e = mActivityStack.elementAt(i);
            if (activityFilter.accept(e)) {
                first = i;
            }
        }
        if (first >= 0) {
            for (int i = len - 1; i >= first; i--) {
                Activity e = mActivityStack.elementAt(i);
                activityList.add(e);
            }
        }
        for (Activity anActivityList : activityList) {
            Activity activity = anActivityList;
            // Skips activities already finishing so finish() is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Same walk as popAndFinishAboveTargetClass but stops before the target, so the topmost
     * targetClass activity survives; null entries are skipped, and with no match all are finished.
     */
    public void popAndFinishAboveAndWithoutClass(Class targetClass) {
        int len = mActivityStack.size();
        List<Activity> activityList = new ArrayList<>();
        for (int i = len - 1; i >= 0; i--) {
            Activity e = mActivityStack.elementAt(i);
            if (e != null) {
                if (targetClass.equals(e.getClass())) {
                    break;
                } else {
                    activityList.add(e);
                }
            }
        }
        for (Activity anActivityList : activityList) {
            anActivityList.finish();
        }
    }

    public boolean isExistTargetClass(Class targetClass) {
        int len = mActivityStack.size();
        for (int i = 0; i < len; i++) {
            Activity e = mActivityStack.elementAt(i);
            // Comparing class names rather than Class objects also matches a same-named class
            // loaded by another class loader.
            if (targetClass.getName().equals(e.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes every activity whose exact class is not in the set; entries stay on the stack.
     */
    public void popAndFinishWithNotClass(HashSet<Class> targetClasses) {
        int len = mActivityStack.size();
        List<Activity> activityList = new ArrayList<>();
        for (int i = len - 1; i >= 0; i--) {
            Activity e = mActivityStack.elementAt(i);
            if (!targetClasses.contains(e.getClass())) {
                activityList.add(e);
            }
        }
        for (Activity anActivityList : activityList) {
            anActivityList.finish();
        }
    }

    public int sizeOfActivity() {
        if (mActivityStack == null) {
            return 0;
        }
        return mActivityStack.size();
    }

    public boolean isActivityBottom(Class targetClass) {
        // Checks index 0, the first activity still on the stack.
        return mActivityStack.size() > 0 && targetClass.equals(mActivityStack.get(0).getClass());
    }

    public Activity getTopSecondActivity() {
        // Returns the entry just below the top, or null when fewer than two are tracked.
        if (mActivityStack.size() > 1) {
            return mActivityStack.elementAt(mActivityStack.size() - 2);
        } else {
            return null;
        }
    }

    public static void onActivityCreate(Activity activity) {
        FrameworkActivityManager.getInstance().pushActivity(activity);
    }

    public static void onActivityDestroy(Activity activity) {
        FrameworkActivityManager.getInstance().popActivity(activity);
    }

    public void setTempKeepActivityClass(Activity activity) {
        if (activity == null) {
            return;
        }
        // Keyed by runtime class, so marking one instance keeps every instance of that class.
        Class<? extends Activity> clazz = activity.getClass();
        if (!tempKeepActivityClasses.contains(clazz)) {
            tempKeepActivityClasses.add(activity.getClass());
        }
    }

    public void removeTempKeepActivityClass(Activity activity) {
        if (activity == null) {
            return;
        }
        tempKeepActivityClasses.remove(activity.getClass());
    }

    public void removeAllTempKeepActivityClass() {
        tempKeepActivityClasses.clear();
    }

    public interface ActivityFilter {
        boolean accept(Activity activity);
    }

}
