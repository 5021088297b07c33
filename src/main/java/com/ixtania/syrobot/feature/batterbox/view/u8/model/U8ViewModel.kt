/*
 * Runs one battery-box vehicle screen: it scans for and connects devices through the shared
 * U8BleHelper, animates scan progress, plays a horn sound, and turns button and joystick input
 * into four channel values. Each control method changes some of the four private box1 fields, then
 * sendCommand queues all four together. Battery reports arrive through the MyBleWrapperCallback
 * listener registered in init and lower bleMinBattery. release frees the sound players, resets the
 * first device and destroys the helper.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.model

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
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
import com.ixtania.syrobot.feature.batterbox.view.u8.view.rc.U8RCControlTurnType
import com.ixtania.syrobot.util.common.MediaUtil
import com.ixtania.syrobot.util.common.SoundPlayerUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Only the battery log in init uses this tag; the other logs pass the literal "TAG".
 */
private const val TAG = "SensorViewModel"

class U8ViewModel : BatteryBoxViewModel() {

    var speed by mutableStateOf(0)
    /**
     * Current channel values that every sendCommand call sends. The control methods set them
     * between 0 and 255, and 128 is the resting value that stop and release restore.
     */
    private var box1ARed = 128
    private var box1BBlack = 128
    private var box1CBlue = 128
    private var box1DYellow = 128

    /**
     * finishProgress moves this from CONNECT1 to CONNECT1_FAIL, and clearFirstDevice sets it back
     * to CONNECT1.
     */
    var u8ConnectStep by mutableStateOf(U8ConnectStep.NOT_SHOW)

    private val soundFile = "car_horn.wav"

    var voiceOn by mutableStateOf(false)
        private set

    private var voiceJob: Job? = null

    /**
     * Must run before toggleVoice, because toggleVoice plays through the player set up here.
     */
    fun initSoundPlayer(context: Context) {
        SoundPlayerUtil.init(context, soundFile, 650)
    }

    private var lastPlayTime = 0L
    private val debounceInterval = 200L
    private var progressJob: Job? = null
    private var mediaUtil = MediaUtil()
    /**
     * A tap is ignored if it comes less than 200 ms after the last accepted tap. For example, taps
     * at 1000, 1150 and 1200 ms: the first and third are accepted and the second is dropped.
     * lastPlayTime changes only on accepted taps.
     */
    fun toggleVoice(context: Context) {
        val now = System.currentTimeMillis()
        if (now - lastPlayTime < debounceInterval) return
        lastPlayTime = now

        // Cancelling the earlier job stops its pending reset of voiceOn from switching the
        // indicator off while the new sound is still playing.
        voiceJob?.cancel()

        voiceJob = viewModelScope.launch {
            voiceOn = true

            // The returned duration is used directly as the delay, so voiceOn stays true for that
            // many milliseconds.
            val duration = SoundPlayerUtil.playOnce()
            // 播放结束后恢复状态
            delay(duration)
            voiceOn = false
        }
    }

    /**
     * Restarts the progress animation and stops any running scan first, so only one scan runs at a
     * time.
     */
    override fun startScan(searchResponse: BleScanCallback<BleRssiDevice>) {
        startProgress()
        U8BleHelper.get().stopScan()
        U8BleHelper.get().startScan(searchResponse)
    }

    // The radio scan stops too (leaving the screen, reset), as the other battery-box screens do.
    override fun stopScan() {
        U8BleHelper.get().stopScan()
        super.stopScan()
    }

    var bleScanningProgress by mutableStateOf(0F)

    /**
     * Resets progress to 0 and replaces any running timer with a new one.
     */
    fun startProgress() {
        bleScanningProgress = 0f
        // 如果任务正在执行，先取消
        if (progressJob?.isActive == true) {
            progressJob?.cancel()
        }

        // 检查任务是否正在执行
        if (progressJob?.isActive == true) {
            Log.d("TAG", "progressJob 任务正在执行")
            return  // 任务正在执行，直接返回
        }

        // 启动新的协程
        progressJob = viewModelScope.launch {
            val startTime = System.currentTimeMillis()
            val duration = 9500L   // 9.5 秒
            val frameInterval = 16L // 约 60 fps
            val maxProgress = 75f

            // Progress rises linearly to 75 over 9.5 s and is updated about every 16 ms. At 4750
            // ms, for example, the ratio is 0.5 and progress is 37.5.
            while (true) {
                val elapsed = System.currentTimeMillis() - startTime
                if (elapsed >= duration) break

                // 计算“当前时间占总时间的比例”
                val ratio = elapsed.toFloat() / duration
                // 进度值 = 比例 * 75
                bleScanningProgress = ratio * maxProgress
                delay(frameInterval)
            }
            // 超时后结束进度
            finishProgress()
        }
    }

    /**
     * Called when the timer runs out, or from outside. Progress is held at 75, and the scan counts
     * as failed only if the step is still CONNECT1; any other step is left as it is.
     */
    fun finishProgress() {
        // 取消未完成的任务
        if (progressJob?.isActive == true) {
            progressJob?.cancel()
        }
        bleScanningProgress = 0.75f * 100

        // 切换步骤：失败
        if (u8ConnectStep == U8ConnectStep.CONNECT1) {
            u8ConnectStep = U8ConnectStep.CONNECT1_FAIL
        }
    }

    /**
     * Cancelling the timer here means it can no longer call finishProgress and mark CONNECT1 as
     * failed.
     */
    fun endProgress() {
        // 取消未完成的任务
        if (progressJob?.isActive == true) {
            progressJob?.cancel()
        }
        bleScanningProgress = 1f * 100
    }

    /**
     * 获取最小电池
     */
    var bleMinBattery by mutableStateOf(100)

    /**
     * While startConnectFlag is set, further calls do nothing until the flag is cleared.
     */
    override fun connectDevice(device: BleRssiDevice) {
        Log.d("TAG", "connectDevice: ${super.startConnectFlag}")
        if (!super.startConnectFlag) {
            super.startConnectFlag = true
            U8BleHelper.get().connectDevice(device, normalConnectListener)
        }
    }

    /**
     * Timeout, exception and cancel events are ignored. onReady publishes both online flags, and a
     * full disconnect opens the connect dialog.
     */
    private val normalConnectListener =
        object : DoubleBoxBleHelper.OnConnectStatusChangeListener {
            override fun onConnectTimeOut(device: BleRssiDevice?) {

            }

            override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            }

            override fun onConnectCancel(device: BleRssiDevice?) {
            }

            override fun onReady(device: BleRssiDevice) {
                updateDeviceReadyFlag(
                    DeviceReadyData(
                        device,
                        U8BleHelper.get().isFirstDeviceOnline,
                        U8BleHelper.get().isSecondDeviceOnline
                    )
                )
                Log.d(
                    "TAG",
                    "onReady: ${isFirsDeviceOnline()},${isSecondDeviceOnline()}"
                )
            }

            override fun onConnectionChanged(device: BleRssiDevice) {
                // All three states must agree, so a device that is still connecting does not open
                // the dialog.
                if (!device.isConnected && !device.isConnecting && device.isDisconnected) {
                    updateConnectDialogFlag(true)
                }
            }
        }


    /**
     * Does nothing if the chosen slot holds no device.
     */
    override fun disConnectDevice(isFirst: Boolean) {
        if (isFirst) {
            U8BleHelper.get().firstDevice?.let {
                U8BleHelper.get().disConnectDevice(it, normalConnectListener)
            }
        } else {
            U8BleHelper.get().secondDevice?.let {
                U8BleHelper.get().disConnectDevice(it, normalConnectListener)
            }
        }
    }

    override fun isFirsDeviceOnline(): Boolean {
        return U8BleHelper.get().isFirstDeviceOnline
    }

    override fun isSecondDeviceOnline(): Boolean {
        return U8BleHelper.get().isSecondDeviceOnline
    }

    /**
     * Order matters: scanning stops and the step returns to CONNECT1, then queued commands are
     * dropped before a resting command is queued. The device is disconnected only if it is
     * connected, and is then forgotten. The private channel fields keep their values.
     */
    override fun clearFirstDevice() {
        stopScan()
        u8ConnectStep = U8ConnectStep.CONNECT1
        U8BleHelper.get().clearCommandList()
        // Queued after the clear, so it is not dropped with the old commands.
        U8BleHelper.get().addFirstDeviceCommand(speedA = 128, speedB = 128, speedC = 128, speedD = 128)
        if (U8BleHelper.get().firstDevice != null) {       //已经有连接设备
            if (U8BleHelper.get().firstDevice!!.isConnected) {
                disConnectDevice(true)
            }
            U8BleHelper.get().firstDevice = null
        }
    }

    override fun clearSecondDevice() {
    }

    override fun readBattery() {

    }

    var firstDeviceOnline by mutableStateOf(false)

    /**
     * clearFirstDevice still uses the helper, so it must run before destroy.
     */
    override fun release() {
        super.release()
        SoundPlayerUtil.release()
        mediaUtil.releaseSound()
        clearFirstDevice()
        clearSecondDevice()
        U8BleHelper.get().destroy()
    }



    /**
     * Channel A is 64 while the button is held and 128 when it is released; deviceDown uses 191 in
     * place of 64.
     */
    fun deviceUp(isStart: Boolean) {
        // send car control instructions here
        if (isStart) {
            box1ARed = 64
        } else {
            box1ARed = 128
        }
        sendCommand()
    }

    fun deviceDown(isStart: Boolean) {
        if (isStart) {
            box1ARed = 191
        } else {
            box1ARed = 128
        }
        sendCommand()
    }


    /**
     * Here B and D move together to the same extreme, while moveForwardOrBack moves them in
     * opposite directions from 128. roundTurnRight uses 255.
     */
    fun roundTurnLeft(isStart: Boolean) {
        if (isStart) {
            box1BBlack = 0
            box1DYellow = 0
        } else {
            box1BBlack = 128
            box1DYellow = 128
        }
        sendCommand()
    }

    fun roundTurnRight(isStart: Boolean) {
        if (isStart) {
            box1BBlack = 255
            box1DYellow = 255
        } else {
            box1BBlack = 128
            box1DYellow = 128
        }

        sendCommand()
    }

    fun stopMove() {
        box1BBlack = 128
        box1DYellow = 128
        sendCommand()
    }


    /**
     * With speed 100, the offset is 127, so B becomes 255 and D becomes 1. With speed -50, the
     * offset is -63.5, so B is 64.5 truncated to 64 and D is 191.5 truncated to 191. Speeds from
     * -100 to 100 keep both values within 0..255.
     */
    fun moveForwardOrBack(speed: Int) {
        val offset = 127 * speed / 100.0f
        box1BBlack = (128 + offset).toInt()
        box1DYellow = (128 - offset).toInt()
        sendCommand()
    }

    /**
     * Only channel C changes. Center gives 128, Left 255 and Right 0.
     */
    fun updateTurn(turnType: U8RCControlTurnType) {
        box1CBlue = when (turnType) {
            U8RCControlTurnType.Center -> {
                128
            }

            U8RCControlTurnType.Left -> {
                255
            }

            U8RCControlTurnType.Right -> {
                0
            }
        }
        sendCommand()
    }

    /**
     * All four current values are sent each time, so a change on one channel re-sends the others
     * unchanged.
     */
    private fun sendCommand() {
        U8BleHelper.get().addFirstDeviceCommand(
            speedA = box1ARed,
            speedB = box1BBlack,
            speedC = box1CBlue,
            speedD = box1DYellow
        )
    }


    /**
     * Setting this listener replaces any listener already set on the shared callback.
     */
    init {
        mediaUtil.initPlayer()
        MyBleWrapperCallback.get().setListener(
            object : MyBleWrapperCallback.OnChangedListener {
                override fun onChanged(data: ByteArray, device: BleDevice?) {
                    // Only frames whose second byte equals 0x56 are parsed as battery reports;
                    // other frames are ignored.
                    if (data[1] == 0x56.toByte()) {
                        val deviceLow =
                            DeviceLow()
                        deviceLow.initData(data)
                        // The value only ever falls. Readings of 80 then 90 leave 80, starting
                        // from the initial 100.
                        bleMinBattery = Math.min(deviceLow.lowH!!, bleMinBattery)
                        Log.d(TAG, "onChanged: $bleMinBattery")
                    }
                }

                override fun onChanged(str: String) {

                }
            })
    }
}
