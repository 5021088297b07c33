/*
 * Drives two four-channel battery boxes over BLE from one Compose view model. Eight Int channels,
 * each 0..255 with 128 written by the stop and reset paths, are changed by button handlers, phone
 * tilt or timed show routines, and sendCommand pushes them to both devices through the U9BleHelper
 * singleton. box1A and box2C take the spin and forward/back values, box2D takes the turn value and
 * box2B the light. box1B, box1C, box1D and box2A are set as four wheels through
 * YunNianWheelStatus, and tilt reaches them only in ByButtonAndSensor mode with yunnianClose
 * false.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.model

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.DeviceLow
import com.ixtania.syrobot.ble.MyBleWrapperCallback
import com.ixtania.syrobot.feature.batterbox.data.DeviceReadyData
import com.ixtania.syrobot.feature.batterbox.model.base.BatteryBoxViewModel
import com.ixtania.syrobot.feature.batterbox.model.base.DoubleBoxBleHelper
import com.ixtania.syrobot.feature.batterbox.view.u9.data.CommandType
import com.ixtania.syrobot.feature.batterbox.view.u9.data.ControlViewType
import com.ixtania.syrobot.feature.batterbox.view.u9.view.rc.U9RCControlTurnType
import com.ixtania.syrobot.feature.batterbox.view.u9.view.yunnian.U9YunNianQuickShowType
import com.ixtania.syrobot.util.common.MediaUtil
import com.ixtania.syrobot.util.common.SoundPlayerUtil
import java.util.concurrent.CancellationException
import kotlin.math.sqrt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val TAG = "SensorViewModel"

/**
 * Besides being a BatteryBoxViewModel, it is the SensorEventListener passed to registerListener in
 * initSensor, so sensor callbacks land in onSensorChanged on this object.
 */
class SensorViewModel : BatteryBoxViewModel(), SensorEventListener {

    var speed by mutableStateOf(0)

    /**
     * Pairing stage for the UI: clearFirstDevice and clearSecondDevice set CONNECT1 and CONNECT2,
     * and finishProgress turns either into its FAIL stage when the scan bar times out.
     */
    var u9ConnectStep by mutableStateOf(U9ConnectStep.NOT_SHOW)

    /**
     * Held so a new horn press cancels the previous job before its delay ends; otherwise the older
     * job would clear voiceOn while the newer sound still plays.
     */
    private var voiceJob: Job? = null
    //文件播放
    private var mediaUtil = MediaUtil()
    var voiceOn by mutableStateOf(false)
        private set
    /**
     * Time of the last accepted horn press; toggleVoice ignores presses that come less than 200 ms
     * after it.
     */
    private var lastPlayTime =0L
    fun initSoundPlayer(context: Context) {
        // Loads the horn sample that toggleVoice later plays with playOnce; the file name and 650
        // are passed to SoundPlayerUtil unchanged.
        SoundPlayerUtil.init(context, "car_horn.wav", 650)
    }
    fun toggleVoice(context: Context) {
        val currentTime = System.currentTimeMillis()
        // Debounce: presses at 0 ms and 150 ms play once, because 150 < 200 returns early without
        // moving lastPlayTime; a press at 250 ms plays again.
        if (currentTime - lastPlayTime < 200) return
        lastPlayTime = currentTime
        voiceJob?.cancel()
        // voiceOn stays true for the duration that playOnce returns, so the UI can show the horn
        // as active until the sound ends.
        voiceJob = viewModelScope.launch {
            voiceOn = true
            // 播放WAV音频并等待完成
            val duration = SoundPlayerUtil.playOnce()
            // 等待播放完成
            delay(duration)
            voiceOn = false
        }
    }
    var lightOn by mutableStateOf(false)
        private set
    fun updateLight() {
        lightOn = !lightOn
        // box2BBlackTmp keeps the user's light choice (255 on, 128 off), so a dance can flash
        // box2BBlack and put it back at the end.
        box2BBlackTmp = if (lightOn) 255 else 128
        box2BBlack = box2BBlackTmp
        sendCommand()
    }
    /**
     * Only changes state; the light reaches the devices with the next sendCommand, which lets a
     * dance step set wheels and light in one write.
     */
    private fun lightOnNoCommand(){
        lightOn = true
        box2BBlack = 255
    }
    /**
     * With isEndCommand true, the saved user choice comes back: if the user had the light on,
     * box2BBlack returns to 255 and lightOn to true; otherwise both take the off values.
     */
    private fun lightOffNoCommand(isEndCommand: Boolean = false){
        if (isEndCommand) {
            box2BBlack = box2BBlackTmp
            lightOn = box2BBlack == 255
        } else {
            lightOn = false
            box2BBlack = 128
        }
    }





    /**
     * While true, tilt results are not sent; toggling it also returns the four wheel channels to
     * 128 through ALL_STOP.
     */
    var yunnianClose by mutableStateOf(true)
        private set
    /**
     * ByButton lets the spin and forward/back buttons write the drive channels. ByButtonAndSensor
     * ignores those two buttons, while stopMove and updateTurn still work, and lets tilt set the
     * wheel channels.
     */
    var controlViewType by mutableStateOf(ControlViewType.ByButton)
        private set

    /**
     * Spins by putting the two drive channels at opposite ends (box1ARed 255, box2CBlue 0);
     * releasing puts both back at 128. Outside ByButton mode both press and release are ignored.
     */
    fun roundTurnLeft(start: Boolean) {
        if (controlViewType == ControlViewType.ByButton) {
            if (start) {
                box1ARed = 255
                box2CBlue = 0
            } else {
                box1ARed = 128
                box2CBlue = 128
            }
            sendCommand()
        }
    }

    fun roundTurnRight(start: Boolean) {
        if (controlViewType == ControlViewType.ByButton) {
            if (start) {
                box1ARed = 0
                box2CBlue = 255
            } else {
                box1ARed = 128
                box2CBlue = 128
            }
            sendCommand()
        }
    }

    /**
     * Unlike the spin and forward/back handlers, this is not gated by controlViewType.
     */
    fun stopMove() {
        box1ARed = 128
        box2CBlue = 128
        sendCommand()
    }

    /**
     * Maps speed -100..100 linearly to 255..1 and gives both drive channels the same value. For
     * example, speed 50 gives 128 - 127*50/100 = 64.5, truncated to 64, and speed 0 gives 128.
     * Speed is not clamped, so callers must keep it in that range to stay within 0..255.
     */
    fun moveForwardOrBack(speed: Int) {
        if (controlViewType == ControlViewType.ByButton) {
            box1ARed = (128 - (128 - 1) * speed / 100.0f).toInt()
            box2CBlue = box1ARed
            sendCommand()
        }
    }

    /**
     * Turn channel box2DYellow is 255 for Left, 128 for Center and 0 for Right, and it is sent in
     * either control mode.
     */
    fun updateTurn(u9RCControlTurnType: U9RCControlTurnType) {
        when (u9RCControlTurnType) {
            U9RCControlTurnType.Center -> {
                box2DYellow = 128
            }

            U9RCControlTurnType.Left -> {
                box2DYellow = 255
            }

            U9RCControlTurnType.Right -> {
                box2DYellow = 0
            }
        }
        sendCommand()
    }

    /**
     * The wheel pose is cleared on both open and close; after opening, the next tilt is sent only
     * once the computed CommandType changes.
     */
    fun toggleYunNianClose() {
        yunnianClose = !yunnianClose
        sendUpDownCommand(YunNianWheelStatus.ALL_STOP)
    }

    /**
     * Cancels the scan-progress and quick-show jobs, puts every channel except the light back at
     * 128 in one write and clears quickShowType. Cancelling progressJob here stops the bar without
     * running finishProgress, so no FAIL stage is set.
     */
    fun updateControlViewType(controlViewType: ControlViewType) {
        if (progressJob != null && progressJob!!.isActive) progressJob?.cancel()
        if (quickShowCommandJob != null && quickShowCommandJob!!.isActive) quickShowCommandJob?.cancel()
        this.controlViewType = controlViewType
        box1ARed = 128
        box1BBlack = 128
        box1CBlue = 128
        box1DYellow = 128
        box2ARed = 128
        box2CBlue = 128
        box2DYellow = 128
        sendCommand()
        quickShowType = U9YunNianQuickShowType.none
    }


    /**
     * Scan bar value in percent: startProgress moves it from 0 toward 75 over 9.5 s,
     * finishProgress pins it at 75 and endProgress at 100.
     */
    var bleScanningProgress by mutableStateOf(0f)

    /**
     * Restarts the bar, cancelling a running progress job first so two loops do not write the bar
     * at once.
     */
    fun startProgress() {
        bleScanningProgress = 0f
        if (progressJob != null && progressJob!!.isActive) {
            progressJob?.cancel()
        }
        if (progressJob != null && progressJob!!.isActive) {
            Log.d("TAG", "progressJob 任务正在执行")
            return
        }
        progressJob = viewModelScope.launch {
            val startTime = System.currentTimeMillis()
            val duration = 9500L
            val targetProgress = 75f
            val interval = 16L

            // Progress is computed from wall-clock time, not summed steps, so late frames do not
            // slow it. For example, 4750 ms elapsed gives 4750/9500*75 = 37.5, refreshed about
            // every 16 ms.
            while (true) {
                val elapsed = System.currentTimeMillis() - startTime
                if (elapsed >= duration) break
                val progress = (elapsed / duration.toFloat()) * targetProgress
                bleScanningProgress = progress
                delay(interval)
            }
            // Reached only when the full 9.5 s passes without cancellation, and that is what marks
            // the current pairing step as failed.
            finishProgress()
        }
    }

    /**
     * Timeout handling: freezes the bar at 75 and turns CONNECT1 into CONNECT1_FAIL or CONNECT2
     * into CONNECT2_FAIL; other stages are left alone.
     */
    fun finishProgress() {
        if (progressJob != null && progressJob!!.isActive) {
            progressJob?.cancel()
        }
        bleScanningProgress = 75f
        if (u9ConnectStep == U9ConnectStep.CONNECT1) {
            u9ConnectStep = U9ConnectStep.CONNECT1_FAIL
        }
        if (u9ConnectStep == U9ConnectStep.CONNECT2) {
            u9ConnectStep = U9ConnectStep.CONNECT2_FAIL
        }
    }

    /**
     * Cancels the timer and fills the bar to 100 without touching u9ConnectStep, so the cancelled
     * timer can no longer mark the step failed.
     */
    fun endProgress() {
        if (progressJob != null && progressJob!!.isActive) {
            progressJob?.cancel()
        }
        bleScanningProgress = 100f
    }

    /**
     * Lowest battery value seen since this view model was created; it starts at 100, and the
     * listener in init only ever lowers it.
     */
    var bleMinBattery by mutableStateOf(100)

    private var progressJob: Job? = null
    /**
     * Starts the bar and restarts the radio scan, stopping an earlier scan before starting with
     * the new callback.
     */
    override fun startScan(searchResponse: BleScanCallback<BleRssiDevice>) {
        startProgress()
        U9BleHelper.get().stopScan()
        U9BleHelper.get().startScan(searchResponse)
    }

    // The radio scan stops too (leaving the screen, reset), as the other battery-box screens do.
    override fun stopScan() {
        U9BleHelper.get().stopScan()
        super.stopScan()
    }

    /**
     * startConnectFlag comes from the base class and lets only the first call start a connection;
     * it is not cleared here, so later calls do nothing until it is reset elsewhere.
     */
    override fun connectDevice(device: BleRssiDevice) {
        Log.d("TAG", "connectDevice: " + startConnectFlag)
        if (!startConnectFlag) {
            startConnectFlag = true
            U9BleHelper.get().connectDevice(device, normalConnectListener)
        }
    }

    override fun disConnectDevice(isFirst: Boolean) {
        if (isFirst) {
            val firstDevice = U9BleHelper.get().firstDevice
            firstDevice?.let {
                U9BleHelper.get().disConnectDevice(it, normalConnectListener)
            }
        } else {
            val secondDevice = U9BleHelper.get().secondDevice
            secondDevice?.let {
                U9BleHelper.get().disConnectDevice(it, normalConnectListener)
            }
        }
    }

    override fun isFirsDeviceOnline(): Boolean {
        return U9BleHelper.get().isFirstDeviceOnline
    }

    override fun isSecondDeviceOnline(): Boolean {
        return U9BleHelper.get().isSecondDeviceOnline
    }

    private val normalConnectListener: DoubleBoxBleHelper.OnConnectStatusChangeListener =
        object : DoubleBoxBleHelper.OnConnectStatusChangeListener {
            override fun onConnectCancel(device: BleRssiDevice?) {
            }

            override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            }

            override fun onConnectTimeOut(device: BleRssiDevice?) {
            }

            override fun onConnectionChanged(device: BleRssiDevice) {
                // Raises the connect dialog only once the device reports fully disconnected (not
                // connected and not connecting), so intermediate state changes are ignored.
                if (!device.isConnected && !device.isConnecting && device.isDisconnected) {
                    updateConnectDialogFlag(true)
                }
            }

            // Reports which of the two slots are online as one DeviceReadyData, read from the
            // helper at the moment this device becomes ready.
            override fun onReady(device: BleRssiDevice) {
                updateDeviceReadyFlag(DeviceReadyData(device, U9BleHelper.get().isFirstDeviceOnline, U9BleHelper.get().isSecondDeviceOnline))
                Log.d("TAG", "onReady: " + isFirsDeviceOnline() + "," + isSecondDeviceOnline())
            }
        }

    /**
     * When true, sendCommand swaps the box1 and box2 channel sets between the first and second
     * device; toggling resends at once.
     */
    var toggleDeviceOrder by mutableStateOf(false)
        private set

    fun toggleDeviceOrder() {
        toggleDeviceOrder = !toggleDeviceOrder
        sendCommand()
    }

    var firstDeviceOnline by mutableStateOf(false)

    var secondDeviceOnline by mutableStateOf(false)

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Resets the first slot for pairing: stops the scan, sets CONNECT1, empties the queued
     * commands and queues an all-128 command before the device is disconnected and forgotten.
     * addFirstDeviceCommand drops that command if the device is already offline.
     */
    override fun clearFirstDevice() {
        stopScan()
        u9ConnectStep = U9ConnectStep.CONNECT1
        U9BleHelper.get().clearCommandList()
        U9BleHelper.get().addFirstDeviceCommand(false, 128, 128, 128, 128)
        if (U9BleHelper.get().firstDevice != null) {
            if (U9BleHelper.get().firstDevice!!.isConnected) {
                disConnectDevice(true)
            }
            // Cleared even when it was not connected, so the slot is empty for the next
            // connectDevice.
            U9BleHelper.get().firstDevice = null
        }
    }

    /**
     * Same reset for the second slot with CONNECT2; for this device, the all-128 command also
     * collapses its queue to that single entry.
     */
    override fun clearSecondDevice() {
        stopScan()
        u9ConnectStep = U9ConnectStep.CONNECT2
        U9BleHelper.get().clearCommandList()
        U9BleHelper.get().addSecondDeviceCommand(false, 128, 128, 128, 128)
        if (U9BleHelper.get().secondDevice != null) {
            if (U9BleHelper.get().secondDevice!!.isConnected) {
                disConnectDevice(false)
            }
            U9BleHelper.get().secondDevice = null
        }
    }

    /**
     * Battery is not polled; bleMinBattery is updated from the notification listener set in init.
     */
    override fun readBattery() {
    }


    /**
     * Prepares the media player and listens for BLE notification packets, of which only battery
     * reports are used.
     */
    init {
        mediaUtil.initPlayer()
        MyBleWrapperCallback.get().setListener(object : MyBleWrapperCallback.OnChangedListener {
            override fun onChanged(data: ByteArray, device: BleDevice?) {
                // Only packets whose second byte is 86 are parsed as DeviceLow; other packets and
                // the string callback are ignored. data must hold at least two bytes.
                if (data[1] == 86.toByte()) {
                    val deviceLow = DeviceLow()
                    deviceLow.initData(data)
                    // Keeps the minimum across reports: values 80 then 90 leave 80. lowH must be
                    // non-null after initData, or the !! throws.
                    bleMinBattery = Math.min(deviceLow.lowH!!, bleMinBattery)
                    Log.d("SensorViewModel", "onChanged: $bleMinBattery")

                }
            }

            override fun onChanged(string: String) {

            }
        })
    }

    /**
     * Registers five sensor types at the normal rate; only the accelerometer and rotation vector
     * feed logic in onSensorChanged, and the others just fill sensorData.
     */
    fun initSensor(sensorManager: SensorManager) {
        // 注册传感器监听器
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION), SensorManager.SENSOR_DELAY_NORMAL)
    }

    //方位传感器数据
    private val _rotationAngle = mutableStateOf(0f)
    /**
     * Azimuth in degrees from the rotation vector sensor, as returned by getOrientation and
     * converted with toDegrees.
     */
    val rotationAngle: State<Float> = _rotationAngle

    // 加速度数据
    private val _acceleration = mutableStateOf(floatArrayOf(0f, 0f, 0f))
    /**
     * Not raw accelerometer data: the rotation vector handler fills it with -pitch*9.8 and
     * -roll*9.8 from getOrientation, plus the azimuth in radians as the third value.
     */
    val acceleration: State<FloatArray> = _acceleration

    val sensorData = mutableStateMapOf<Int, FloatArray>() // Sensor.TYPE_* -> values

    /**
     * Tilt angles in degrees from the accelerometer. A reading counts as tilted only when it
     * differs from its calibration value (pitchCal or rollCal) by more than pitchRollSen degrees,
     * which is 20 by default.
     */
    var pitch by mutableStateOf(0f)
    var roll by mutableStateOf(0f)
    //角度误差
    var pitchRollSen by mutableStateOf(20)
    //初始角度
    var pitchCal by mutableStateOf(0f)
    /**
     * pitchCal and rollCal are the rest pose captured by updatePitchAndRoll; both start at 0,
     * which treats a flat phone as the rest pose.
     */
    var rollCal by mutableStateOf(0f)
    /**
     * A null event is ignored; every non-null event is stored, but only accelerometer and rotation
     * vector events change anything else.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            // Cloned because the framework may reuse the event's values array for later events.
            sensorData[event.sensor.type] = event.values.clone()
            var newCommand = CommandType.NONE
            when (event.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    val accelerationX = event.values[0] // 横向左右（水平）
                    val accelerationY = event.values[1] // 纵向前后（左前）
                    val accelerationZ = event.values[2] // 上下（相对于水平面）
                    // Pitch is atan2(y, sqrt(x² + z²)) in degrees, with 57.2957795 converting
                    // radians to degrees. A flat phone reading (0, 0, 9.8) gives 0, and y = 9.8
                    // with x = z = 0 gives 90. Roll uses x the same way.
                    pitch = Math.atan2(accelerationY.toDouble(), sqrt((accelerationX * accelerationX + accelerationZ * accelerationZ).toDouble()).toFloat()
                        .toDouble()).toFloat() * 57.2957795f
                    roll = Math.atan2(accelerationX.toDouble(), sqrt((accelerationY * accelerationY + accelerationZ * accelerationZ).toDouble()).toFloat()
                        .toDouble()).toFloat() * 57.2957795f
                    // Pitch beyond the dead zone picks the R or L family, and roll picks the B or
                    // F variant. With calibration 0 and sensitivity 20, pitch 30 and roll -25 give
                    // RF, pitch 10 and roll 25 give B, and both within ±20 give NONE. A value
                    // exactly at the edge (pitch 20) counts as not tilted.
                    newCommand = if (pitch > pitchCal + pitchRollSen) {
                        if (roll > rollCal + pitchRollSen) {
                            CommandType.RB
                        } else {
                            if (roll < rollCal - pitchRollSen) {
                                CommandType.RF
                            } else {
                                CommandType.R
                            }
                        }
                    } else if (pitch < pitchCal - pitchRollSen) {
                        if (roll > rollCal + pitchRollSen) {
                            CommandType.LB
                        } else {
                            if (roll < rollCal - pitchRollSen) {
                                CommandType.LF
                            } else {
                                CommandType.L
                            }
                        }
                    } else {
                        if (roll > rollCal + pitchRollSen) {
                            CommandType.B
                        } else {
                            if (roll < rollCal - pitchRollSen) {
                                CommandType.F
                            } else {
                                CommandType.NONE
                            }
                        }
                    }

                    // Only a change of result is acted on, so holding one tilt sends once rather
                    // than on every sensor event; command is still updated when nothing is sent.
                    if (command != newCommand) {
                        command = newCommand
                        // Tilt drives the wheels only in ByButtonAndSensor mode with yunnianClose
                        // false.
                        if (controlViewType == ControlViewType.ByButtonAndSensor && !yunnianClose) {
                            sendSensorCommand(command)
                        }
                    }

                }
                // Converts the rotation vector to a rotation matrix, then to azimuth, pitch and
                // roll in radians at indexes 0, 1 and 2 of orientation.
                Sensor.TYPE_ROTATION_VECTOR -> {
                    val rotationMatrix = FloatArray(9)
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)

                    // 获取方位角（azimuth）
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(rotationMatrix,orientation)
                    val azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()

                    _rotationAngle.value = azimuth
                    _acceleration.value = floatArrayOf(-orientation[1] * 9.8f, -orientation[2] * 9.8f, orientation[0])
                }

            }
        }

    }

    /**
     * Latest tilt result, written even when the mode blocks sending, so after switching to sensor
     * mode the current pose goes out only once it changes.
     */
    var command: CommandType by mutableStateOf(CommandType.NONE)

    /**
     * Which quick show is active. Left, right, up and down stay set until ended, and the timed
     * shows set it back to none when they finish.
     */
    var quickShowType: U9YunNianQuickShowType by mutableStateOf(U9YunNianQuickShowType.none)
        private set
    private var quickShowCommandJob: Job? = null

    /**
     * Maps each tilt result to a wheel pose and sends it. F lowers the front pair and raises the
     * back pair, L lowers the left side, diagonals move only two opposite corners, and NONE resets
     * all four.
     */
    private fun sendSensorCommand(command: CommandType) {
        var yunNianWheelStatus: YunNianWheelStatus = YunNianWheelStatus.RESET
        when (command) {
            CommandType.NONE -> {
                yunNianWheelStatus = YunNianWheelStatus.RESET
            }

            CommandType.F -> {
                yunNianWheelStatus = YunNianWheelStatus.F__DOWN__B__UP
            }

            CommandType.B -> {
                yunNianWheelStatus = YunNianWheelStatus.F__UP__B__DOWN
            }

            CommandType.L -> {
                yunNianWheelStatus = YunNianWheelStatus.L__DOWN__R__UP
            }

            CommandType.R -> {
                yunNianWheelStatus = YunNianWheelStatus.L__UP__R__DOWN
            }

            CommandType.LF -> {
                yunNianWheelStatus = YunNianWheelStatus.FL_DOWN_BR_UP
            }

            CommandType.LB -> {
                yunNianWheelStatus = YunNianWheelStatus.FR_UP_BL_DOWN
            }

            CommandType.RF -> {
                yunNianWheelStatus = YunNianWheelStatus.FR_DOWN_BL_UP
            }

            CommandType.RB -> {
                yunNianWheelStatus = YunNianWheelStatus.FL_UP_BR_DOWN
            }
        }
        sendUpDownCommand(yunNianWheelStatus)
    }


    /**
     * Takes the current pose as the new rest pose for later tilts: calibrating at pitch 15 makes
     * pitch 36 count as tilted with sensitivity 20.
     */
    fun updatePitchAndRoll() {
        pitchCal = pitch
        rollCal = roll
    }

    /**
     * Order matters: clearing both devices queues their all-128 commands and disconnects them
     * before destroy drops the helper singleton, after which get() starts a new helper.
     */
    override fun release(){
        super.release()
        SoundPlayerUtil.release()
        mediaUtil.releaseSound()
        clearFirstDevice()
        clearSecondDevice()
        U9BleHelper.get().destroy()
    }


    /**
     * senUp narrows the dead zone by one degree down to a floor of 4, making tilt more sensitive;
     * senDown widens it with no upper limit.
     */
    fun senUp() {
        if (pitchRollSen > 4) pitchRollSen--
    }
    fun senDown() {
        pitchRollSen++
    }

    /**
     * Starts a quick show after cancelling any running one. Left and right hold a pose until none
     * arrives, up and down toggle, and the dance, head and shake shows run through before
     * quickShowType returns to none.
     */
    fun updateQuickShow(quickShowType: U9YunNianQuickShowType) {
        if (quickShowCommandJob != null && quickShowCommandJob!!.isActive) {
            quickShowCommandJob?.cancel()
        }
        if (quickShowCommandJob != null && quickShowCommandJob!!.isActive) {
            Log.d("TAG", "quickShowCommandJob 任务正在执行")
            return
        }
        quickShowCommandJob = viewModelScope.launch {
            try {
                when (quickShowType) {
                    // none only ends a left or right hold and does nothing in any other state.
                    U9YunNianQuickShowType.none -> {
                        if(this@SensorViewModel.quickShowType == U9YunNianQuickShowType.left||
                            this@SensorViewModel.quickShowType == U9YunNianQuickShowType.right){
                            // Keeps a left or right pose on for at least 500 ms: released 200 ms
                            // after it started, it waits 500 + start - now = 300 ms before
                            // resetting.
                            if(System.currentTimeMillis() - quickLeftRightTime <= 500){
                                delay(500 + quickLeftRightTime - System.currentTimeMillis())
                            }
                            sendUpDownCommand(YunNianWheelStatus.RESET)
                            this@SensorViewModel.quickShowType = U9YunNianQuickShowType.none
                        }
                    }
                    // Pressing up twice resets: the second press finds up already active and sends
                    // RESET, while from any other state it raises all wheels.
                    U9YunNianQuickShowType.up->{
                        if (this@SensorViewModel.quickShowType == U9YunNianQuickShowType.up) {
                            sendUpDownCommand(YunNianWheelStatus.RESET)
                            this@SensorViewModel.quickShowType = U9YunNianQuickShowType.none
                        } else {
                            sendUpDownCommand(YunNianWheelStatus.ALL_UP)
                            this@SensorViewModel.quickShowType = quickShowType
                        }
                    }
                    U9YunNianQuickShowType.down->{
                        if (this@SensorViewModel.quickShowType == U9YunNianQuickShowType.down) {
                            sendUpDownCommand(YunNianWheelStatus.RESET)
                            this@SensorViewModel.quickShowType = U9YunNianQuickShowType.none
                        } else {
                            sendUpDownCommand(YunNianWheelStatus.ALL_DOWN)
                            this@SensorViewModel.quickShowType = quickShowType
                        }
                    }

                    // The whole dance runs inside this job; a new request cancels it at its next
                    // delay, leaving the channels as the last step set them.
                    U9YunNianQuickShowType.dance1 -> {
                        this@SensorViewModel.quickShowType = U9YunNianQuickShowType.dance1
                        sendDance1()
                        this@SensorViewModel.quickShowType = U9YunNianQuickShowType.none
                    }

                    U9YunNianQuickShowType.dance2 -> {
                        this@SensorViewModel.quickShowType = U9YunNianQuickShowType.dance2
                        sendDance2()
                        sendDance2()
                        sendDance2()
                        this@SensorViewModel.quickShowType = U9YunNianQuickShowType.none
                    }
                    U9YunNianQuickShowType.head -> {
                        this@SensorViewModel.quickShowType = quickShowType
                        sendNodCommand()
                        this@SensorViewModel.quickShowType = U9YunNianQuickShowType.none
                    }
                    U9YunNianQuickShowType.shake -> {
                        this@SensorViewModel.quickShowType = quickShowType
                        sendShakeCommand()
                        this@SensorViewModel.quickShowType = U9YunNianQuickShowType.none
                    }
                    // Records the start time that the none case uses to keep this pose on for at
                    // least 500 ms.
                    U9YunNianQuickShowType.left->{
                        quickLeftRightTime = System.currentTimeMillis()
                        this@SensorViewModel.quickShowType = quickShowType
                        sendUpDownCommand(YunNianWheelStatus.L__DOWN__R__UP)
                    }
                    U9YunNianQuickShowType.right->{
                        quickLeftRightTime = System.currentTimeMillis()
                        this@SensorViewModel.quickShowType = quickShowType
                        sendUpDownCommand(YunNianWheelStatus.L__UP__R__DOWN)
                    }
                }

            } catch (e: CancellationException) {
                Log.d("TAG", "quickShowCommandJob 任务已被取消！")
            }
        }
    }

    private var quickLeftRightTime = 0L

    /**
     * Nods by lowering and raising the front pair twice, 300 ms apart, then resetting; about 1.2 s
     * in total.
     */
    suspend fun sendNodCommand() {
        sendUpDownCommand(YunNianWheelStatus.F__DOWN)
        delay(300)
        sendUpDownCommand(YunNianWheelStatus.F__UP)
        delay(300)
        sendUpDownCommand(YunNianWheelStatus.F__DOWN)
        delay(300)
        sendUpDownCommand(YunNianWheelStatus.F__UP)
        delay(300)
        sendUpDownCommand(YunNianWheelStatus.RESET)
    }

    /**
     * Alternates the two sides five times at 200 ms and resets. Cancellation at a delay is caught
     * here, so in updateQuickShow the line after this call still sets quickShowType back to none.
     */
    suspend fun sendShakeCommand() {
        try {
            sendUpDownCommand(YunNianWheelStatus.L__UP__R__DOWN)
            delay(200)
            sendUpDownCommand(YunNianWheelStatus.L__DOWN__R__UP)
            delay(200)
            sendUpDownCommand(YunNianWheelStatus.L__UP__R__DOWN)
            delay(200)
            sendUpDownCommand(YunNianWheelStatus.L__DOWN__R__UP)
            delay(200)
            sendUpDownCommand(YunNianWheelStatus.L__UP__R__DOWN)
              delay(200)
            sendUpDownCommand(YunNianWheelStatus.RESET)
        }catch (e: CancellationException){
            Log.d("TAG", "shakeCommandJob任务已被取消！")
        }
    }


    /**
     * Eight 500 ms steps: four that alternate the front and back pairs, then four that alternate
     * the left and right sides, with the light flipping each step. The last step restores the
     * user's light choice, and the show ends with ALL_STOP.
     */
    private suspend fun sendDance1() {
        lightOnNoCommand()
        upLeftFrontWheel()
        upRightFrontWheel()
        downLeftBackWheel()
        downRightBackWheel()
        // Each step writes all channels at once, so the wheels and the light change together.
        sendCommand()
        delay(500)
        lightOffNoCommand()

        downLeftFrontWheel()
        downRightFrontWheel()
        upLeftBackWheel()
        upRightBackWheel()
        sendCommand()
        delay(500)
        lightOnNoCommand()

        upLeftFrontWheel()
        upRightFrontWheel()
        downLeftBackWheel()
        downRightBackWheel()
        sendCommand()
        delay(500)
        lightOffNoCommand()

        downLeftFrontWheel()
        downRightFrontWheel()
        upLeftBackWheel()
        upRightBackWheel()
        sendCommand()
        delay(500)
        lightOnNoCommand()

        upLeftFrontWheel()
        downRightFrontWheel()
        upLeftBackWheel()
        downRightBackWheel()
        sendCommand()
        delay(500)
        lightOffNoCommand()

        downLeftFrontWheel()
        upRightFrontWheel()
        downLeftBackWheel()
        upRightBackWheel()
        sendCommand()
        delay(500)
        lightOnNoCommand()

        upLeftFrontWheel()
        downRightFrontWheel()
        upLeftBackWheel()
        downRightBackWheel()
        sendCommand()
        delay(500)
        lightOffNoCommand( true)

        downLeftFrontWheel()
        upRightFrontWheel()
        downLeftBackWheel()
        upRightBackWheel()
        sendCommand()

        delay(500)
        sendUpDownCommand(YunNianWheelStatus.ALL_STOP)
    }

    /**
     * Ten 100 ms steps that move two diagonal corners at a time while the light blinks. After the
     * first step, only the wheels a step names change, and the rest keep their previous values.
     */
    private suspend fun sendDance2() {
        lightOnNoCommand()
        downLeftFrontWheel()
        downRightFrontWheel()
        upLeftBackWheel()
        upRightBackWheel()
        sendCommand()

        delay(100)
        lightOffNoCommand()
        resetLeftFrontWheel()
        resetRightBackWheel()
        sendCommand()

        delay(100)
        lightOnNoCommand()
        upLeftFrontWheel()
        downRightBackWheel()
        sendCommand()

        delay(100)
        lightOffNoCommand()
        resetRightFrontWheel()
        resetLeftBackWheel()
        sendCommand()

        delay(100)
        lightOnNoCommand()
        upRightFrontWheel()
        downLeftBackWheel()
        sendCommand()

        delay(100)
        lightOffNoCommand()
        resetLeftFrontWheel()
        resetRightBackWheel()
        sendCommand()

        delay(100)
        lightOnNoCommand()
        downLeftFrontWheel()
        upRightBackWheel()
        sendCommand()

        delay(100)
        lightOffNoCommand()
        resetRightFrontWheel()
        resetLeftBackWheel()
        sendCommand()

        delay(100)
        lightOnNoCommand()
        downRightFrontWheel()
        upLeftBackWheel()
        sendCommand()

        delay(100)
        // Ends with the user's light restored and all wheels stopped.
        lightOffNoCommand( true)

        sendUpDownCommand(YunNianWheelStatus.ALL_STOP)

        delay(100)
    }


    /**
     * Channel values per box and letter, each 0..255 with 128 as the value the stop and reset
     * paths write; sendCommand reads them all on every write.
     */
    private var box1ARed = 128
    private var box1BBlack = 128
    private var box1CBlue = 128
    private var box1DYellow = 128
    private var box2ARed = 128
    /**
     * User's light setting, kept apart from box2BBlack, which dances overwrite.
     */
    private var box2BBlackTmp = 128
    private var box2BBlack = 128
    private var box2CBlue = 128
    private var box2DYellow = 128

    /**
     * The wheel helpers differ in polarity: the left-back wheel (box1BBlack) rises at 255 while
     * the other three rise at 0. Use these helpers rather than raw numbers when adding poses.
     */
    private fun upLeftBackWheel() {
        box1BBlack = 255
    }

    private fun downLeftBackWheel() {
        box1BBlack = 0
    }

    private fun resetLeftBackWheel(){
        box1BBlack = 128
    }

    private fun upRightFrontWheel() {
        box1CBlue = 0
    }

    private fun downRightFrontWheel() {
        box1CBlue = 255
    }

    private fun resetRightFrontWheel() {
        box1CBlue = 128
    }

    private fun upRightBackWheel() {
        box1DYellow = 0
    }

    private fun downRightBackWheel() {
        box1DYellow = 255
    }

    private fun resetRightBackWheel(){
        box1DYellow = 128
    }

    private fun upLeftFrontWheel() {
        box2ARed = 0
    }

    private fun downLeftFrontWheel() {
        box2ARed = 255
    }

    private fun resetLeftFrontWheel() {
        box2ARed = 128
    }

    /**
     * Sets the four wheel channels for a pose and sends; the drive, turn and light channels keep
     * their values. ALL_STOP, RESET and every *_STOP status write the same all-128 values.
     */
    fun sendUpDownCommand(allUp: YunNianWheelStatus) {
        when (allUp) {
            YunNianWheelStatus.ALL_UP -> {
                upLeftFrontWheel()
                upLeftBackWheel()
                upRightFrontWheel()
                upRightBackWheel()
            }

            YunNianWheelStatus.ALL_DOWN -> {
                downLeftFrontWheel()
                downLeftBackWheel()
                downRightFrontWheel()
                downRightBackWheel()
            }

            YunNianWheelStatus.ALL_STOP -> {
                resetLeftFrontWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.RESET -> {
                resetLeftFrontWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetRightBackWheel()
            }

            // Single-wheel poses reset the other three, so FL_UP after ALL_DOWN leaves only the
            // front-left wheel moved.
            YunNianWheelStatus.FL_UP -> {
                upLeftFrontWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.FL_DOWN -> {
                downLeftFrontWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.FL_STOP -> {
                resetLeftFrontWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.FR_UP -> {
                upRightFrontWheel()
                resetLeftFrontWheel()
                resetLeftBackWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.FR_DOWN -> {
                downRightFrontWheel()
                resetLeftFrontWheel()
                resetLeftBackWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.FR_STOP -> {
                resetRightFrontWheel()
                resetLeftFrontWheel()
                resetLeftBackWheel()
                resetRightBackWheel()

            }

            YunNianWheelStatus.BL_UP -> {
                upLeftBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.BL_DOWN -> {
                downLeftBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.BL_STOP -> {
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.BR_UP -> {
                upRightBackWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
            }

            YunNianWheelStatus.BR_DOWN -> {
                downRightBackWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
            }

            YunNianWheelStatus.BR_STOP -> {
                resetRightBackWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
            }

            YunNianWheelStatus.B__UP -> {
                upLeftBackWheel()
                upRightBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
            }

            YunNianWheelStatus.B__DOWN -> {
                downLeftBackWheel()
                downRightBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
            }

            YunNianWheelStatus.B__STOP -> {
                resetLeftBackWheel()
                resetRightBackWheel()
                resetRightFrontWheel()
                resetLeftFrontWheel()
            }

            YunNianWheelStatus.F__UP -> {
                upLeftFrontWheel()
                upRightFrontWheel()
                resetLeftBackWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.F__DOWN -> {
                downLeftFrontWheel()
                downRightFrontWheel()
                resetLeftBackWheel()
                resetRightBackWheel()

            }

            YunNianWheelStatus.F__STOP -> {
                resetLeftFrontWheel()
                resetRightFrontWheel()
                resetLeftBackWheel()
                resetRightBackWheel()

            }

            YunNianWheelStatus.L__UP -> {
                upLeftFrontWheel()
                upLeftBackWheel()
                resetRightFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.L__DOWN -> {
                downLeftFrontWheel()
                downLeftBackWheel()
                resetRightFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.L__STOP -> {
                resetLeftFrontWheel()
                resetLeftBackWheel()
                resetRightFrontWheel()
                resetRightBackWheel()
            }

            YunNianWheelStatus.R__UP -> {
                upRightFrontWheel()
                upRightBackWheel()
                resetLeftFrontWheel()
                resetLeftBackWheel()
            }

            YunNianWheelStatus.R__DOWN -> {
                downRightFrontWheel()
                downRightBackWheel()
                resetLeftFrontWheel()
                resetLeftBackWheel()
            }

            YunNianWheelStatus.R__STOP -> {
                resetRightFrontWheel()
                resetRightBackWheel()
                resetLeftFrontWheel()
                resetLeftBackWheel()
            }

            YunNianWheelStatus.L__UP__R__DOWN -> {
                upLeftFrontWheel()
                upLeftBackWheel()
                downRightFrontWheel()
                downRightBackWheel()
            }

            YunNianWheelStatus.L__DOWN__R__UP -> {
                downLeftFrontWheel()
                downLeftBackWheel()
                upRightFrontWheel()
                upRightBackWheel()
            }

            YunNianWheelStatus.F__UP__B__DOWN -> {
                upLeftFrontWheel()
                upRightFrontWheel()
                downLeftBackWheel()
                downRightBackWheel()
            }

            YunNianWheelStatus.F__DOWN__B__UP -> {
                downLeftFrontWheel()
                downRightFrontWheel()
                upLeftBackWheel()
                upRightBackWheel()
            }

            // Diagonal poses move two opposite corners in opposite directions and reset the other
            // two.
            YunNianWheelStatus.FL_DOWN_BR_UP -> {
                downLeftFrontWheel()
                resetLeftBackWheel()
                upRightBackWheel()
                resetRightFrontWheel()
            }

            YunNianWheelStatus.FR_UP_BL_DOWN -> {
                upRightFrontWheel()
                resetRightBackWheel()
                downLeftBackWheel()
                resetLeftFrontWheel()
            }

            YunNianWheelStatus.FR_DOWN_BL_UP -> {
                downRightFrontWheel()
                resetRightBackWheel()
                upLeftBackWheel()
                resetLeftFrontWheel()
            }

            YunNianWheelStatus.FL_UP_BR_DOWN -> {
                upLeftFrontWheel()
                resetLeftBackWheel()
                downRightBackWheel()
                resetRightFrontWheel()
            }
        }
        sendCommand()
    }

    /**
     * Queues one command per device from the current channel fields. With toggleDeviceOrder false,
     * the first device gets the box1 values (A, B, C, D) and the second gets box2; true swaps
     * them. An offline device gets nothing.
     */
    private fun sendCommand() {
        U9BleHelper.get().addFirstDeviceCommand(
            false,
            if (toggleDeviceOrder) box2ARed else box1ARed,
            if (toggleDeviceOrder) box2BBlack else box1BBlack,
            if (toggleDeviceOrder) box2CBlue else box1CBlue,
            if (toggleDeviceOrder) box2DYellow else box1DYellow
        )
        U9BleHelper.get().addSecondDeviceCommand(
            false,
            if (toggleDeviceOrder) box1ARed else box2ARed,
            if (toggleDeviceOrder) box1BBlack else box2BBlack,
            if (toggleDeviceOrder) box1CBlue else box2CBlue,
            if (toggleDeviceOrder) box1DYellow else box2DYellow
        )
    }

}
