package com.ixtania.syrobot.util.common

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Shake detector on the accelerometer. At most every 100 ms it reports the change of
 * acceleration since the previous report, scaled to speed = change / ms * 10000 (a brisk shake
 * gives a few thousand). The SensorManager is fetched in start(), so the helper can be built
 * before the activity has a context.
 */
class SensorManagerHelper(private val context: Context) : SensorEventListener {

    interface OnShakeListener {
        fun onShake(speed: Double)
    }

    private var sensorManager: SensorManager? = null
    private var listener: OnShakeListener? = null
    private var lastTime = 0L
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    fun setOnShakeListener(listener: OnShakeListener) {
        this.listener = listener
    }

    fun start() {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager = manager
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = System.currentTimeMillis()
        val interval = now - lastTime
        if (interval < 100) return
        lastTime = now
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        val change = sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ))
        lastX = x
        lastY = y
        lastZ = z
        listener?.onShake(change.toDouble() / interval * 10000)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
