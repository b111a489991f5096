/*
 * Runs one timed HTTP download as a background task and reports the measured bits per second to a
 * BandwidthResultListener on the main thread. Hooks and durations are shared mutable settings that
 * the task reads when it runs. start returns at once, and a failure is still reported, with 0 bps
 * and the exception.
 */
package app.lib.core.common.speed

import com.netease.android.cloudgame.application.CGApp
import speed.BandwidthResultListener
import java.net.HttpURLConnection
import java.net.URL

/**
 * Measures download bandwidth by reading from a speed url for at most durations.bandwidthMs.
 * The work runs through hooks.taskHook (a new thread when unset); the result is told on the main
 * thread.
 */
object SpeedTester {

    class Hooks {
        /** Log sink: android.util.Log level and values. */
        @JvmField var logHook: ((Int, Array<out Any?>) -> Unit)? = null
        /** Runs a named background task. */
        @JvmField var taskHook: ((Runnable, String) -> Unit)? = null
    }

    class Durations {
        @JvmField var bandwidthMs: Long = 5000L
        @JvmField var latencyMs: Int = 3000
    }

    @JvmField val hooks = Hooks()
    @JvmField val durations = Durations()

    @JvmStatic
    fun start(url: String?, listener: BandwidthResultListener) {
        val task = Runnable {
            var bps = 0L
            var error: Exception? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                val started = System.currentTimeMillis()
                var bytes = 0L
                connection.inputStream.use { input ->
                    val buffer = ByteArray(16 * 1024)
                    // The clock is checked only between reads, so a read blocked for up to
                    // readTimeout (3000 ms) can run past bandwidthMs; an end of stream stops the
                    // loop early.
                    while (System.currentTimeMillis() - started < durations.bandwidthMs) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        bytes += read
                    }
                }
                connection.disconnect()
                // Kept at least 1 ms so an instant or empty download never divides by zero; for
                // example, 625000 bytes in 5000 ms gives 625000*8*1000/5000 = 1000000 bps.
                val elapsed = Math.max(1L, System.currentTimeMillis() - started)
                bps = bytes * 8L * 1000L / elapsed
                hooks.logHook?.invoke(4, arrayOf("SpeedTester", "bandwidth $bps bps from $url"))
            } catch (e: Exception) {
                error = e
                hooks.logHook?.invoke(6, arrayOf("SpeedTester", "bandwidth test failed: $e"))
            }
            val result = bps
            val failure = error
            // A null url is reported as an empty string.
            CGApp.getMainHandler().post { listener.onBandwidthDetected(url ?: "", result, failure) }
        }
        val runner = hooks.taskHook
        if (runner != null) runner(task, "speed-test") else Thread(task, "speed-test").start()
    }
}
