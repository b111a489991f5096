package com.netease.android.cloudgame.common

/**
 * The feature set this app was built for, as a number. It is read from the Java system property
 * cloudgame.feature (default 1), so runs can pick another one.
 */
object FeatureCheck {
    @JvmStatic
    val current: Int
        get() = Integer.getInteger("cloudgame.feature", 1)

    /** Whether the current feature set is one of [ids]. */
    @JvmStatic
    fun matchesAny(vararg ids: Int): Boolean = current in ids
}
