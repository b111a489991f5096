/*
 * Turns a count of seconds into text from a string-array resource, and tells whether a time falls
 * on the current calendar day. formatTime only forwards to formatTimeCount. timeFormatter returns
 * the object itself for Java callers.
 */
package core.kit.shared.app.util

import com.netease.android.cloudgame.application.CGApp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Formats a time left in seconds with a three-item string array (days+hours, hours+minutes, minutes). */
object ReleaseUtil {
    @JvmStatic
    val timeFormatter: ReleaseUtil
        get() = this

    @JvmStatic
    fun formatTimeCount(seconds: Long, formatArrayRes: Int): String {
        val formats = CGApp.getApplicationContext().resources.getStringArray(formatArrayRes)
        // Negative counts clamp to zero, so they print as zero minutes.
        val s = if (seconds < 0) 0L else seconds
        val days = s / 86400
        val hours = s % 86400 / 3600
        val minutes = s % 3600 / 60
        // Only the largest nonzero unit picks the format. For example, 90061 s is 1 day, 1 hour
        // and 1 minute, so formats[0] gets 1 and 1, and the minute is dropped.
        return when {
            days > 0 -> String.format(formats[0], days, hours)
            hours > 0 -> String.format(formats[1], hours, minutes)
            else -> String.format(formats[2], minutes)
        }
    }

    @JvmStatic
    fun formatTime(seconds: Long, formatArrayRes: Int): String = formatTimeCount(seconds, formatArrayRes)

    /** Day stamp used for the per-day login flags. */
    @JvmField
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    @JvmStatic
    fun isToday(timeMillis: Long): Boolean {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { this.timeInMillis = timeMillis }
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) &&
            now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
    }
}
