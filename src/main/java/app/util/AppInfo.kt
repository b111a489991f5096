package app.util

import android.content.pm.PackageManager
import app.context.AppContextHolder

/** Facts about other apps on the device. */
object AppInfo {
    private const val WEIXIN_PACKAGE = "com.tencent.mm"

    /** Whether the WeChat app is installed (needed for its H5 pay). */
    @JvmStatic
    fun isWeixinInstalled(): Boolean {
        val context = AppContextHolder.getContext() ?: return false
        return try {
            context.packageManager.getPackageInfo(WEIXIN_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
