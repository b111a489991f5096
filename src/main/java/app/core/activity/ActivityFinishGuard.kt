package app.core.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks the app's activities: the live ones in creation order (class name per activity) and
 * whether the app is in the foreground, i.e. one of its activities is started.
 */
object ActivityFinishGuard : Application.ActivityLifecycleCallbacks {

    @JvmField
    val instance: ActivityFinishGuard = this

    /** Live activities in creation order, each mapped to its class name. */
    @JvmField
    val createdActivity = LinkedHashMap<Activity, String>()

    @JvmField
    @Volatile
    var foreground = false

    /** Error toasts are shown only while the app is in the foreground. */
    @JvmField
    @Volatile
    var showErrors = false

    private var startedCount = 0

    /** Whether the activity is created, not destroyed and not finishing. */
    fun isAlive(activity: Activity): Boolean {
        return createdActivity.containsKey(activity) && !activity.isFinishing && !activity.isDestroyed
    }

    /** An activity already finishing or destroyed is not finished again. */
    fun canFinish(activity: Activity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdActivity[activity] = activity.javaClass.name
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        foreground = true
        showErrors = true
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
        foreground = startedCount > 0
        showErrors = foreground
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        createdActivity.remove(activity)
    }
}
