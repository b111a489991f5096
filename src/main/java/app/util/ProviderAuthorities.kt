package app.util

import com.netease.android.cloudgame.application.CGApp

/** Authority of the app's FileProvider, used to hand downloaded APKs to the installer. */
object ProviderAuthorities {
    @JvmStatic
    val authority: String
        get() = CGApp.getContext().packageName + ".fileprovider"
}
