package core.kit.shared.app.util

/** A callback without arguments or result. */
interface SimpleCallback {
    fun call()
}
