/*
 * Turns phone tilt into driving commands and exposes orientation as Compose state. Each
 * accelerometer event produces pitch and roll in degrees, a CommandType chosen with a ±10° dead
 * zone, and two axis values clamped to ±20° and scaled to -1..1, all passed straight to the
 * callback given to initSensor. Each rotation-vector event updates rotationAngle and acceleration
 * instead. Call initSensor first; pause unregisters but keeps the callback for resumeSensor, while
 * release also drops it.
 */
package com.ixtania.syrobot.feature.smart.model

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixtania.syrobot.feature.batterbox.view.u9.data.CommandType
import kotlin.math.atan2
import kotlin.math.sqrt

object SmartSensor : SensorEventListener {

    private const val TAG = "SmartSensor"

    // States
    private val _rotationAngle = mutableStateOf(0f)
    val rotationAngle: State<Float> = _rotationAngle
    /**
     * Not a measured acceleration: it holds negated orientation pitch and roll scaled by 9.8, then
     * the azimuth in radians.
     */
    private val _acceleration = mutableStateOf(FloatArray(3) { 0f })
    val acceleration: State<FloatArray> = _acceleration
    /**
     * Latest copy of each sensor's values, keyed by sensor type.
     */
    private val sensorData = mutableStateMapOf<Int, FloatArray>()

    // 添加成员变量，用于回调命令
    private var commandCallback: ((CommandType, Float, Float) -> Unit)? = null

    // 在initSensor方法中添加回调参数
    fun initSensor(
        sensorManager: SensorManager,
        onCommandCallback: (CommandType, Float, Float) -> Unit
    ) {
        // The callback is stored before registering, so the first accelerometer event can already
        // reach it.
        commandCallback = onCommandCallback
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION), SensorManager.SENSOR_DELAY_NORMAL)
    }

    // Pitch and Roll
    var pitch by mutableStateOf(0f)
    private var roll by mutableStateOf(0f)
    /**
     * Clamp range in degrees for the normalized axis output, so a 20° tilt already gives full
     * deflection.
     */
    private val pitchRollSen by mutableStateOf(20f)//灵敏度
    /**
     * Dead zone in degrees: tilts within ±10° on an axis produce no command on that axis.
     */
    private val pitchRollCommandSen by mutableStateOf(10f)//指令灵敏度
    /**
     * Centre of the forward/back dead zone; nothing in this object changes it, so it stays 0°.
     */
    private var rollCal by mutableStateOf(0f)


    /**
     * 恢复传感器的监听
     */
    fun resumeSensor(sensorManager: SensorManager){
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION), SensorManager.SENSOR_DELAY_NORMAL)
    }
    /**
     * 停止传感器监听
     */
    fun pause(sensorManager: SensorManager?){
        // The callback is kept, so resumeSensor alone restarts command delivery.
        sensorManager?.unregisterListener(this)
    }

    fun release(sensorManager: SensorManager?) {

        sensorManager?.unregisterListener(this)
        commandCallback = null
    }


    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            // Cloned because the framework may reuse the event object and its values array.
            sensorData[it.sensor.type] = it.values.clone()
            var newCommand = CommandType.NONE  // 声明newCommand  用于接收查询命令
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Pitch is the angle of the Y axis above the X–Z plane: values (0, 9.8, 0) give
                // 90°, and a phone lying flat (0, 0, 9.8) gives 0°.
                pitch = atan2(event.values[1], sqrt(event.values[0] * event.values[0] + event.values[2] * event.values[2])) * (180 / Math.PI).toFloat()
                roll = atan2(event.values[0], sqrt(event.values[1] * event.values[1] + event.values[2] * event.values[2])) * (180 / Math.PI).toFloat()
                // Pitch picks the right/left/centre group and roll picks back/forward inside it,
                // e.g. pitch 15°, roll -12° gives RF, and pitch 5°, roll 3° gives NONE.
                newCommand = if (pitch > pitchRollCommandSen) {
                    if (roll > rollCal+pitchRollCommandSen) CommandType.RB
                    else if (roll < rollCal - pitchRollCommandSen) CommandType.RF
                    else CommandType.R
                } else if (pitch < -pitchRollCommandSen) {
                    if (roll > rollCal+pitchRollCommandSen) CommandType.LB
                    else if (roll < rollCal - pitchRollCommandSen) CommandType.LF
                    else CommandType.L
                } else {
                    if (roll > rollCal+pitchRollCommandSen) CommandType.B
                    else if (roll < rollCal - pitchRollCommandSen) CommandType.F
                    else CommandType.NONE
                }
                val xValue = roll.coerceIn(-pitchRollSen, pitchRollSen)
                val yValue = pitch.coerceIn(-pitchRollSen, pitchRollSen)
                // 归一化
                val xValueX = yValue / pitchRollSen
                // The axes are swapped: xValueX comes from pitch and yValueY from roll, e.g. pitch
                // 30° clamps to 20° and becomes 1.0, while roll -5° becomes -0.25.
                val yValueY = xValue / pitchRollSen

                // 立即回调
                commandCallback?.invoke(newCommand, xValueX, yValueY)
            }
            // The rotation vector is turned into a matrix and then into azimuth, pitch and roll in
            // radians.
            if (it.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
                val mRotationMatrix = FloatArray(9)
                SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values)
                val mOrientation = FloatArray(3)
                SensorManager.getOrientation(mRotationMatrix, mOrientation)


                // 设置角度值 将弧度转换为角度
                val degrees = Math.toDegrees(mOrientation[0].toDouble()).toFloat()
                // Azimuth in degrees, from -180 to 180.
                _rotationAngle.value = degrees

                _acceleration.value =  floatArrayOf(
                    -mOrientation[1] * 9.8f,
                    -mOrientation[2] * 9.8f,
                    mOrientation[0]//偏航角←→
                )
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 不需要处理精度变化
    }


}
