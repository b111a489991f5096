package core.kit.shared.app.util

import com.netease.android.cloudgame.application.CGApp

/** Formats a time left in seconds with a three-item string array (days+hours, hours+minutes, minutes). */
object ReleaseUtil {
    @JvmStatic
    val timeFormatter: ReleaseUtil
        get() = this

    @JvmStatic
    fun formatTimeCount(seconds: Long, formatArrayRes: Int): String {
        val formats = CGApp.getApplicationContext().resources.getStringArray(formatArrayRes)
        val s = if (seconds < 0) 0L else seconds
        val days = s / 86400
        val hours = s % 86400 / 3600
        val minutes = s % 3600 / 60
        return when {
            days > 0 -> String.format(formats[0], days, hours)
            hours > 0 -> String.format(formats[1], hours, minutes)
            else -> String.format(formats[2], minutes)
        }
    }

    @JvmStatic
    fun formatTime(seconds: Long, formatArrayRes: Int): String = formatTimeCount(seconds, formatArrayRes)
}
