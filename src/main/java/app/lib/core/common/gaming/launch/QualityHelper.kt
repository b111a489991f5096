package app.lib.core.common.gaming.launch

/**
 * Picture quality chosen for a game session. Blu-ray is offered only when the user has it
 * (setHasBluray, decided per launch) and the stream is at least 720 lines high.
 */
object QualityHelper {
    private var hasBluray = false

    /** A quality every session uses instead of the measured one; null or empty for none. */
    @JvmField
    var forced: String? = null

    @JvmStatic
    fun setHasBluray(value: Boolean) {
        hasBluray = value
    }

    @JvmStatic
    fun forcedQuality(): String? = forced

    /** quality, or "high" where blu-ray is asked for but not allowed; empty means the default. */
    @JvmStatic
    fun adjustQuality(quality: String?, height: Int): String {
        val value = if (quality.isNullOrEmpty()) (if (hasBluray) "bluray" else "high") else quality
        if (value == "bluray" && (!hasBluray || (height in 1..719))) {
            return "high"
        }
        return value
    }
}
