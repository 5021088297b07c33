/*
 * Drives a two-motor Bluetooth LE device from two speed sliders and a few toggle buttons. Slider
 * values are queued per side, and a background thread drains both queues every 300 ms into one
 * combined power command. Every outcome is published as one MainUiState value on a StateFlow, so
 * each emission replaces the previous one, and collectors may see only the last of back-to-back
 * values. A looping motor sound runs only while sound is on and a side is nonzero; a random robot
 * clip hands back to it when the clip finishes. release() ends the sender thread, which then
 * writes the initComABPowerModule command if the device is online.
 */
package com.ixtania.syrobot.feature.doublemotor.model

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState.DeviceStatus
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState.MotorSound
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState.ShowToast
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState.ToggleLight
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState.ToggleLock
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState.ToggleSound
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState.UpdateLeftSpeed
import com.ixtania.syrobot.feature.doublemotor.data.MainUiState.UpdateRightSpeed
import com.ixtania.syrobot.util.common.MediaUtil
import com.ixtania.syrobot.util.common.MediaUtil.OnSoundCompletionListener
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.ranges.random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DoubleMotorViewModel : ViewModel() {
    // UI 状态
    private val _uiState = MutableStateFlow<MainUiState>(DeviceStatus(false))
    val uiState: StateFlow<MainUiState> = _uiState

    /**
     * This flag flips only after the device confirms a write in toggleLight, so it tracks the
     * device rather than button presses.
     */
    private var isLightOff = true // the layout shows the light off
    private var isLocked = false   // 锁定
    private var isSoundOff = false // 静音

    /**
     * The sender thread reads this in its loop while release() sets it from the caller's thread.
     * Once it is true, the loop ends and nothing restarts it.
     */
    @Volatile
    private var isSpeedDisWrite = false

    /**
     * These hold the last accepted slider value per side. They serve as the fallback when only the
     * other side has queued a value, and they decide whether motor sound may play.
     */
    private var lastLeftSpeed = 0
    private var lastRightSpeed = 0

    /**
     * This keeps stopMotorSound from cutting off a robot clip that is still playing.
     */
    private var isRobotSoundPlaying by mutableStateOf(false)
    private var playMotorSound = false
    private var mediaUtil = MediaUtil()


    /**
     * Updates insert at index 0, so index 0 is always the newest value. The thread takes it and
     * clears the rest, so at most one value per side is sent per 300 ms tick.
     */
    private val listLeftCmd = ArrayList<Int>()
    private val listRightCmd = ArrayList<Int>()

    init {
        thread {
            while (!isSpeedDisWrite) {
                // Each queue is checked and drained under its own lock. One side may be empty, in
                // which case that side resends its last speed.
                if (synchronized(listLeftCmd) { listLeftCmd.size > 0 } ||
                    synchronized(listRightCmd) { listRightCmd.size > 0 }) {
                    var progressLeft = lastLeftSpeed
                    var progressRight = lastRightSpeed
                    synchronized(listLeftCmd) {
                        if (listLeftCmd.size > 0) {
                            progressLeft = listLeftCmd[0]
                            listLeftCmd.clear()
                        }
                    }
                    synchronized(listRightCmd) {
                        if (listRightCmd.size > 0) {
                            progressRight = listRightCmd[0]
                            listRightCmd.clear()
                        }
                    }
                    sendCommandAB(progressLeft, progressRight)
                }
                // This sleep sets the send rate. Values arriving within one tick collapse to the
                // newest, e.g. 10, 20 and 30 queued within 300 ms send only 30.
                Thread.sleep(300)
            }
            if (BleHelper.get().isCurrentDeviceOnline()) {
                BleHelper.get().write(CodeHelper.get().initComABPowerModule())
            } else {
                Log.w(TAG, "setEvent: device disconnect")
            }
        }
    }

    /**
     * The command is built from the current flag, and the flag flips only on success. A failed
     * write leaves both the flag and the UI unchanged.
     */
    fun toggleLight() {
        BleHelper.get().write(CodeHelper.get().setLightCommand(isLightOff),
            object : BleWriteCallback<BleRssiDevice>() {
                override fun onWriteSuccess(
                    bleDevice: BleRssiDevice?,
                    characteristic: BluetoothGattCharacteristic?
                ) {
                    isLightOff = !isLightOff
                    _uiState.value = ToggleLight(isLightOff)
                }

                override fun onWriteFailed(bleDevice: BleRssiDevice?, failedCode: Int) {
                    super.onWriteFailed(bleDevice, failedCode)
                }
            })
    }

    /**
     * The lock is purely local; it sends nothing to the device.
     */
    fun toggleLock() {
        isLocked = !isLocked
        _uiState.value = ToggleLock(isLocked)
    }

    fun initPlayer() {
        mediaUtil.initPlayer()
    }

    fun playRobotSound(context: Context) {
        // The inclusive range 0..4 matches the five entries of robotSoundList.
        val position = (0..4).random()
        isRobotSoundPlaying = true
        mediaUtil.playSound(
            context,
            robotSoundList[position],
            false,
            object : OnSoundCompletionListener {
                override fun onCompletion() {
                    isRobotSoundPlaying = false
                    playMotorSound(context)
                }
            })
    }

    fun playMotorSound(context: Context) {
        playMotorSound = true
        // The loop starts only if sound is on and nothing else is playing (so a robot clip is not
        // interrupted). At least one side must also be nonzero.
        if (!isSoundOff && !mediaUtil.isPlaying() && (lastLeftSpeed != 0 || lastRightSpeed != 0)) {
            if (!isSpeedDisWrite) {
                mediaUtil.playSound(context, "jv_run.mp3", true, null)
            }
        }
    }

    private fun stopMotorSound(force: Boolean) {
        playMotorSound = false
        // A forced stop ignores speed; a normal stop happens only with both sides at zero. Either
        // way, a running robot clip is left alone.
        if ((force || lastLeftSpeed == 0 && lastRightSpeed == 0) && !isRobotSoundPlaying) {
            mediaUtil.stopSound()
        }
    }

    fun release() {
        isSpeedDisWrite = true
        mediaUtil.releaseSound()
    }

    /**
     * Muting forces the loop to stop. Unmuting restarts it only if a side is moving.
     */
    fun toggleMotorSound(context: Context) {
        isSoundOff = !isSoundOff
        _uiState.value = ToggleSound(isSoundOff)
        if (isSoundOff) {
            stopMotorSound(true)
        } else if (lastLeftSpeed == 0 && lastRightSpeed == 0) {
            return
        } else {
            playMotorSound(context)
        }
    }

    fun updateDeviceStatus() {
        _uiState.value = (DeviceStatus(BleHelper.get().isCurrentDeviceOnline()))
        // This registers connectCallback, so later connection events reach the UI.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    fun updateLeftSpeed(progress: Float) {
        Log.d(TAG, "updateLeftSpeed: $progress")
        // This is a dead band of 2. With lastLeftSpeed 40, a progress of 41.5 is ignored and the
        // UI gets 40 back. A progress of 42.7 is truncated to 42, stored and queued.
        if (abs(progress - lastLeftSpeed) >= 2) {
            lastLeftSpeed = progress.toInt()
            synchronized(listLeftCmd) { listLeftCmd.add(0, lastLeftSpeed) }
        }
        // This is emitted even when the change is ignored, so the slider snaps back to the stored
        // value.
        _uiState.value = UpdateLeftSpeed(lastLeftSpeed)
    }

    fun updateRightSpeed(progress: Float) {
        Log.d(TAG, "updateRightSpeed: $progress")
        if (abs(progress - lastRightSpeed) >= 2) {
            lastRightSpeed = progress.toInt()
            synchronized(listRightCmd) { listRightCmd.add(0, lastRightSpeed) }
        }
        _uiState.value = UpdateRightSpeed(lastRightSpeed)
    }

    /**
     * When a slider is let go, that side drops to zero. Any pending values are discarded, so the
     * next tick sends the stop. If the side is already zero, the method returns before
     * stopMotorSound.
     */
    fun releaseSeekCommand(isLeft: Boolean) {
        Log.d(TAG, "releaseSeekCommand: ")
        if (isLeft) {
            if (lastLeftSpeed == 0) return
            lastLeftSpeed = 0
            synchronized(listLeftCmd) {
                listLeftCmd.clear()
                listLeftCmd.add(0, lastLeftSpeed)
            }
            _uiState.value = UpdateLeftSpeed(lastLeftSpeed)
        } else {
            if (lastRightSpeed == 0) return
            lastRightSpeed = 0
            synchronized(listRightCmd) {
                listRightCmd.clear()
                listRightCmd.add(0, lastRightSpeed)
            }
            _uiState.value = UpdateRightSpeed(lastRightSpeed)
        }
        // A non-forced stop, so the sound ends only once both sides are zero.
        stopMotorSound(false)
    }

    private fun sendCommandAB(progressA: Int, progressB: Int) {
        var progressA = progressA
        var progressB = progressB
        // At an electric reading of 2 or below, the requested values are dropped: a low-power
        // toast is shown and zero power is written to both sides.
        if (BleHelper.get().electric <= 2) {
            _uiState.value = ShowToast(R.string.jv_low_power_tip)
            BleHelper.get().write(CodeHelper.get().setABPowerModule(0f, 0f))
        } else {
            Log.d(
                TAG,
                "sendCommand: progressA:" + progressA / 100f + ",progressB:" + progressB / 100f
            )
            if (BleHelper.get().isCurrentDeviceOnline()) {
                // Nonzero values move 29 away from zero and are clamped to ±100, while 0 stays 0.
                // For example, 50 becomes 0.79, 80 becomes 109 and is clamped to 1.0, and -10
                // becomes -0.39.
                if (progressA > 0) {
                    progressA += 29
                    if (progressA > 100) {
                        progressA = 100
                    }
                } else if (progressA < 0) {
                    progressA -= 29
                    if (progressA < -100) {
                        progressA = -100
                    }
                }
                if (progressB > 0) {
                    progressB += 29
                    if (progressB > 100) {
                        progressB = 100
                    }
                } else if (progressB < 0) {
                    progressB -= 29
                    if (progressB < -100) {
                        progressB = -100
                    }
                }
                // MotorSound(true) is emitted on every online send, including sends where both
                // sides are zero.
                _uiState.value = MotorSound(true)
                BleHelper.get().write(
                    CodeHelper.get().setABPowerModule(
                        progressA / 100f, progressB / 100f
                    )
                )
            } else {
                Log.w(TAG, "setEvent: device disconnect")
            }
        }
    }

    private val connectCallback: BleHelper.OnConnectStatusChangeListener =
        object : BleHelper.OnConnectStatusChangeListener {
            override fun onConnectionChanged(bleDevice: BleRssiDevice) {
                Logger.e("onConnectionChanged: " + bleDevice.connectionState)
            }

            // DeviceStatus(false) and the toast are emitted back to back. updateDeviceStatus then
            // re-emits the real online state and re-registers this listener.
            override fun onConnectException(bleDevice: BleRssiDevice?, errorCode: Int) {
                _uiState.value = DeviceStatus(false)
                _uiState.value = ShowToast(R.string.cmos_connect_error)
                updateDeviceStatus()
            }

            override fun onConnectTimeOut(bleDevice: BleRssiDevice?) {
                Logger.e("onConnectTimeOut: " + bleDevice!!.bleAddress)
                _uiState.value = ShowToast(R.string.cmos_connect_timeout)
            }

            override fun onConnectCancel(bleDevice: BleRssiDevice?) {
                Logger.e("onConnectCancel: " + bleDevice!!.bleName)
            }

            override fun onReady(bleDevice: BleRssiDevice) {
                _uiState.value = ShowToast(R.string.blu_connect_succeed)
            }
        }

    companion object {
        private const val TAG = "DoubleMotorViewModel"
        /**
         * These are indexed by the random position chosen in playRobotSound.
         */
        private val robotSoundList = arrayOf(
            "robot_haqian.mp3",
            "robot_daxiao.mp3",
            "robot_jianxiao.mp3",
            "robot_dahulu.mp3",
            "robot_feiwen.mp3"
        )
    }
}
