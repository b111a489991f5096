package com.netease.gpdd.flerken

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.tracking.EventTracker

/**
 * The tracker's activity callback: with activity tracking the first shown activity reports the
 * launch; with page tracking each shown activity is tracked as a page by its class name.
 */
class LifecycleCallback(private val tracker: EventTracker) : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        if (tracker.trackActivities) tracker.reportAppLaunch()
        if (tracker.trackActivityPages) tracker.track("FLERKEN_page", mapOf("page" to activity.javaClass.name))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
