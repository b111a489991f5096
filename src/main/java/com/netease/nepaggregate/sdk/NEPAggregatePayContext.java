/*
 * Holds process-wide pay state: the running pay task and weak references to the SDK's open
 * activities. Activities add and remove themselves. exitCallback finishes every registered
 * activity that is still live, passes the result to the current task's exit, and clears the task.
 * setCurPayTask runs that callback with a null result first, so starting a new task closes out the
 * previous one.
 */
package com.netease.nepaggregate.sdk;

import android.app.Activity;

import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付上下文
 */
public class NEPAggregatePayContext {
   public List<WeakReference<Activity>> activities = new ArrayList<>();
   public static NEPAggregatePayContext instance;
   public NEPAggregatePay curPayTask;
   public NEPAggregatePayCallback exitCallback = new NEPAggregatePayCallback() {
      @Override
      public void onResult(NEPAggregatePayResult nepAggregatePayResult) {
         finishActivities();
         if (curPayTask != null) {
            curPayTask.exit(nepAggregatePayResult);
         }
         curPayTask = null;
      }
   };

   public static NEPAggregatePayContext getInstance() {
      if (instance == null) {
         synchronized (NEPAggregatePayContext.class) {
            if (instance == null) {
               instance = new NEPAggregatePayContext();
            }
         }
      }
      return instance;
   }

   public void addCloseable(Activity activity) {
      if (activity == null)
         return;
      activities.add(new WeakReference<>(activity));
   }

   public void finishActivities() {
      // Loops over an array copy, so changes to the list during the loop do not affect it. It
      // walks from the newest entry back to the oldest.
      WeakReference<Activity>[] activityWRefs = activities.toArray(new WeakReference[0]);
      for (int i=activityWRefs.length - 1; i>=0; i--) {
         WeakReference<Activity> ref = activityWRefs[i];
         Activity activity = ref.get();
         if (activity == null)
            continue;
         if (!activity.isFinishing() && !activity.isDestroyed())
            activity.finish();
      }
      // Entries whose activity was collected, or is already finishing or destroyed, are skipped
      // above. The list is emptied in every case.
      activities.clear();
   }

   public void removeCloseable(Activity activity) {
      if (activity == null) return;

      for (int i=activities.size()-1; i>=0; i--) {
         WeakReference<Activity> activityWRef = activities.get(i);
         Activity activityTmp = activityWRef.get();
         if (activityTmp == null) {
            continue;
         }
         // Matches by identity and removes only the first match found from the end. Entries whose
         // activity was collected are left in the list.
         if (activityTmp == activity) {
            activities.remove(i);
            break;
         }
      }
   }

   public void setCurPayTask(NEPAggregatePay payTask) {
      // The replaced task's exit receives a null result.
      exitCallback.onResult(null);
      curPayTask = payTask;
   }
}
