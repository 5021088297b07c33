package com.ixtania.syrobot.util.common

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * Tilt direction from gravity on the accelerometer, reported on every reading (about 5 a
 * second): -1 while the phone lies within TILT of level, otherwise the edge tilted down most,
 * 0 top, 1 right, 2 bottom, 3 left (portrait axes). The SensorManager is fetched in start().
 */
class SensorOrientationHelper(private val context: Context) : SensorEventListener {

    interface OnShakeListener {
        fun onShake(direction: Int)
    }

    private var sensorManager: SensorManager? = null
    private var listener: OnShakeListener? = null

    fun setOnShakeListener(listener: OnShakeListener) {
        this.listener = listener
    }

    fun start() {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager = manager
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val direction = when {
            abs(x) < TILT && abs(y) < TILT -> -1
            abs(y) >= abs(x) -> if (y < 0) 0 else 2
            else -> if (x < 0) 1 else 3
        }
        listener?.onShake(direction)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    companion object {
        /** m/s² of gravity along the screen, about 18 degrees of tilt. */
        private const val TILT = 3f
    }
}
