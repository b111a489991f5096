/*
 * Registers for the device's default accelerometer and handles each reading that carries at least
 * three values. It logs the three axes, accuracy and timestamp on a background task and also
 * passes them to the gaming runtime found for the context. The `registered` flag makes
 * `startListening` act only on its first call.
 */
package com.netease.android.cloudgame.gaming.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.log.Logger
import com.netease.android.cloudgame.application.CGApp
import gaming.util.GamingUtil

class ShakeHandler(private val context: Context) : SensorEventListener {

    var registered = false
    var sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    fun startListening() {
        if (registered) {
            return
        }
        // The flag is set before the sensor manager and accelerometer are checked, so on a device
        // with neither, later calls still return early and never retry.
        registered = true
        sensorManager?.run {
            getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                this.registerListener(this@ShakeHandler, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val values = event?.values
        val size = values?.size ?: 0
        // Needs at least x, y and z; a null event or a shorter values array is ignored.
        if (size > 2) {
            val gx = values?.get(0)
            val gy = values?.get(1)
            val gz = values?.get(2)
            val accuracy = event?.accuracy
            val timestamp = event?.timestamp

            CGApp.runAsync {
                Logger.i("ShakeHandler", "sensor change: gx = $gx, gy = $gy, gz = $gz, accuracy = $accuracy, timestamp = $timestamp")
            }

            // Nothing is forwarded when no runtime is found for this context.
            GamingUtil.getRuntime(context)?.logNow(26, gx, gy, gz, accuracy, timestamp)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // empty
    }
}
