/*
 * As activity lifecycle callbacks, counts started activities and posts APP_FOREGROUND on the 0→1
 * step and APP_BACKGROUND on the 1→0 step through EventBusHolder.bus. It also logs create, resume
 * and destroy.
 */
package app.core.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.event.EventBusHolder
import app.log.Logger
import com.netease.android.cloudgame.lifecycle.LifecycleEvent

/**
 * Logs the activities' lifecycle and posts a [LifecycleEvent] when the app comes to the foreground
 * (its first activity starts) or goes to the background (its last started activity stops).
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    private const val TAG = "ActivityTracker"

    private var startedCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.info(TAG, "onCreate ${activity.javaClass.name}")
    }

    override fun onActivityStarted(activity: Activity) {
        // Going from activity A to B starts B before A stops, so the count goes 1→2→1 and no
        // background/foreground pair is posted.
        startedCount++
        if (startedCount == 1) {
            EventBusHolder.bus.post(LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND))
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.info(TAG, "onResume ${activity.javaClass.name}")
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count from going negative when a stop arrives without a counted
        // start, which also prevents a stray APP_BACKGROUND.
        if (startedCount > 0) {
            startedCount--
            if (startedCount == 0) {
                EventBusHolder.bus.post(LifecycleEvent(LifecycleEvent.EventType.APP_BACKGROUND))
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.info(TAG, "onDestroy ${activity.javaClass.name}")
    }
}
