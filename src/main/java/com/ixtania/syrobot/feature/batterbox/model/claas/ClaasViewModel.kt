/*
 * Turns UI input from joystick, slider and buttons into per-channel speed values and queues them
 * on the shared ClaasBleHelper singleton for two Bluetooth boxes. Each box's last four channel
 * speeds are cached in firstBoxSpeed and secondBoxSpeed, so a call that changes one channel
 * resends the full set for that box. The selected function mode and the rotation state are
 * published as LiveData for the screen to observe. The mode decides which channel
 * sendRightVsBleCommandFunction writes. Connection, scanning, battery reading and the device slots
 * are handed to the helper, with the right-side device held as its first device and the left-side
 * one as its second.
 */
package com.ixtania.syrobot.feature.batterbox.model.claas

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback

import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.feature.batterbox.data.BatteryBoxSpeed
import com.ixtania.syrobot.feature.batterbox.data.DeviceReadyData
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasFunctionAction
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasFunctionRes
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasFunctionSliderRes
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasFunctionStatus
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasMoveFB
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasMoveLR
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasRotateStatus
import com.ixtania.syrobot.feature.batterbox.data.claas.SpeedDirection
import com.ixtania.syrobot.feature.batterbox.model.base.BatteryBoxViewModel
import com.ixtania.syrobot.feature.batterbox.model.base.DoubleBoxBleHelper

class ClaasViewModel : BatteryBoxViewModel() {

    /**
     * Holds whatever resource object the screen last pushed. This class only stores and
     * republishes it. Setting value must happen on the main thread, as with any LiveData.
     */
    private val _ivClaasFunctionResLiveData = MutableLiveData<ClaasFunctionRes>()
    val ivClaasFunctionResLiveData: LiveData<ClaasFunctionRes>
        get() = _ivClaasFunctionResLiveData

    fun updateIvClaasFunctionResLiveData(claasFunctionRes: ClaasFunctionRes) {
        _ivClaasFunctionResLiveData.value = claasFunctionRes
    }

    private val _ivClaasFunctionSliderResLiveData = MutableLiveData<ClaasFunctionSliderRes>()
    val ivClaasFunctionSliderResLiveData: LiveData<ClaasFunctionSliderRes>
        get() = _ivClaasFunctionSliderResLiveData

    fun updateIvClaasFunctionSliderResLiveData(claasFunctionSliderRes: ClaasFunctionSliderRes) {
        _ivClaasFunctionSliderResLiveData.value = claasFunctionSliderRes
    }

    /**
     * Starts at NORMAL, so sendRightVsBleCommandFunction sends the neutral B/D speeds until a mode
     * is picked.
     */
    private val _claasFunctionStatusLiveData = MutableLiveData(ClaasFunctionStatus.NORMAL)
    val claasFunctionStatusLiveData: LiveData<ClaasFunctionStatus>
        get() = _claasFunctionStatusLiveData

    /**
     * Acts as a toggle. Choosing the mode that is already active returns to NORMAL, and choosing
     * another mode switches straight to it. For example, TOP_ACTIVE, then TOP_ACTIVE again, gives
     * NORMAL. A NORMAL argument changes nothing.
     */
    fun updateClaasFunctionStatusLiveData(claasFunctionStatus: ClaasFunctionStatus) {
        when (claasFunctionStatus) {
            ClaasFunctionStatus.NORMAL -> {}
            ClaasFunctionStatus.TOP_ACTIVE -> {
                if (_claasFunctionStatusLiveData.value == ClaasFunctionStatus.TOP_ACTIVE) {
                    _claasFunctionStatusLiveData.value = ClaasFunctionStatus.NORMAL
                } else {
                    _claasFunctionStatusLiveData.value = ClaasFunctionStatus.TOP_ACTIVE
                }
            }

            ClaasFunctionStatus.FRONT_ACTIVE -> {
                if (_claasFunctionStatusLiveData.value == ClaasFunctionStatus.FRONT_ACTIVE) {
                    _claasFunctionStatusLiveData.value = ClaasFunctionStatus.NORMAL
                } else {
                    _claasFunctionStatusLiveData.value = ClaasFunctionStatus.FRONT_ACTIVE
                }
            }

            ClaasFunctionStatus.CUBE_ACTIVE -> {
                if (_claasFunctionStatusLiveData.value == ClaasFunctionStatus.CUBE_ACTIVE) {
                    _claasFunctionStatusLiveData.value = ClaasFunctionStatus.NORMAL
                } else {
                    _claasFunctionStatusLiveData.value = ClaasFunctionStatus.CUBE_ACTIVE
                }
            }

            ClaasFunctionStatus.BACK_ACTIVE -> {
                if (_claasFunctionStatusLiveData.value == ClaasFunctionStatus.BACK_ACTIVE) {
                    _claasFunctionStatusLiveData.value = ClaasFunctionStatus.NORMAL
                } else {
                    _claasFunctionStatusLiveData.value = ClaasFunctionStatus.BACK_ACTIVE
                }
            }
        }
    }

    /**
     * Starts at STOP, matching the 128 that the STOP branch below writes to the second box's C
     * channel.
     */
    private val _claasRotateStatusLiveData = MutableLiveData(ClaasRotateStatus.STOP)
    val ivClaasRotateStatusLiveData: LiveData<ClaasRotateStatus>
        get() = _claasRotateStatusLiveData

    /**
     * A progress of 0.1 or more writes 0 to the second box's C channel and reports RIGHT. Anything
     * lower, including negatives, writes 128 and reports STOP. For example, 0.05 gives STOP and
     * 0.1 gives RIGHT.
     */
    fun updateClaasRotateStatusLiveData(progress: Float) {
        _claasRotateStatusLiveData.value = if (progress >= 0.1f) {
            sendSecondDeviceCommand(leftCSpeed = 0)
            ClaasRotateStatus.RIGHT
        } else {
            sendSecondDeviceCommand(leftCSpeed = 128)
            ClaasRotateStatus.STOP
        }
    }


    // Left speeds go to the second box, right speeds to the first box
    private fun updateLRSpeed(
        leftASpeed: Int? = null, leftBSpeed: Int? = null, leftCSpeed: Int? = null,
        leftDSpeed: Int? = null, rightASpeed: Int? = null, rightBSpeed: Int? = null,
        rightCSpeed: Int? = null, rightDSpeed: Int? = null,
    ) {
        sendSecondDeviceCommand(leftASpeed, leftBSpeed, leftCSpeed, leftDSpeed)
        sendFirstDeviceCommand(rightASpeed, rightBSpeed, rightCSpeed, rightDSpeed)
    }

    /**
     * Per-box caches of the last sent channel speeds. The send methods replace them through copy
     * and then queue every field, so channels not named in a call keep their earlier values.
     */
    private var firstBoxSpeed = BatteryBoxSpeed()
    private var secondBoxSpeed = BatteryBoxSpeed()

    /**
     * Each non-null argument overwrites one channel in the cache. A command with all four cached
     * speeds is then queued even if every argument is null. For example, leftBSpeed = 0 on a cache
     * of (128,128,128,128) queues (128,0,128,128).
     */
    private fun sendSecondDeviceCommand(
        leftASpeed: Int? = null, leftBSpeed: Int? = null, leftCSpeed: Int? = null,
        leftDSpeed: Int? = null,
    ) {
        if (leftASpeed != null) {
            secondBoxSpeed = secondBoxSpeed.copy(speedA = leftASpeed)
        }
        if (leftBSpeed != null) {
            secondBoxSpeed = secondBoxSpeed.copy(speedB = leftBSpeed)
        }
        if (leftCSpeed != null) {
            secondBoxSpeed = secondBoxSpeed.copy(speedC = leftCSpeed)
        }
        if (leftDSpeed != null) {
            secondBoxSpeed = secondBoxSpeed.copy(speedD = leftDSpeed)
        }
        ClaasBleHelper.get().addSecondDeviceCommand(
            secondBoxSpeed.speedA, secondBoxSpeed.speedB,
            secondBoxSpeed.speedC, secondBoxSpeed.speedD)
    }

    /**
     * Merges the same way as sendSecondDeviceCommand, but hands the whole BatteryBoxSpeed object
     * to the helper instead of four separate ints.
     */
    private fun sendFirstDeviceCommand(
        rightASpeed: Int? = null, rightBSpeed: Int? = null, rightCSpeed: Int? = null,
        rightDSpeed: Int? = null,
    ) {
        if (rightASpeed != null) {
            firstBoxSpeed = firstBoxSpeed.copy(speedA = rightASpeed)
        }
        if (rightBSpeed != null) {
            firstBoxSpeed = firstBoxSpeed.copy(speedB = rightBSpeed)
        }
        if (rightCSpeed != null) {
            firstBoxSpeed = firstBoxSpeed.copy(speedC = rightCSpeed)
        }
        if (rightDSpeed != null) {
            firstBoxSpeed = firstBoxSpeed.copy(speedD = rightDSpeed)
        }
        ClaasBleHelper.get().addFirstDeviceCommand(firstBoxSpeed)
    }


    /**
     * Maps a drive direction to the first box's A channel: FORWARD 0, BACK 255, STOP 128. FORWARD
     * writes 0 right away, so the comparison below then matches and no second command is queued.
     */
    private fun sendBleCommandFB(moveFB: ClaasMoveFB) {
        val speed = when (moveFB) {
            ClaasMoveFB.FORWARD -> {
                sendFirstDeviceCommand(rightASpeed = 0)
                0
            }
            ClaasMoveFB.BACK -> 255
            ClaasMoveFB.STOP -> 128
        }
        // Skips queuing when the A channel already holds the target speed. Repeated identical
        // events, such as STOP after STOP, add nothing to the queue.
        if (firstBoxSpeed.speedA != speed) {
            sendFirstDeviceCommand(rightASpeed = speed)
        }
    }

    /**
     * Only the sign of percent matters. Negative picks LEFT, positive picks RIGHT, and exactly 0
     * picks STOP. For example, -0.01 steers LEFT.
     */
    fun sendBleCommandLR(percent: Float) {
        if (percent < 0) {
            sendBleCommandLR(ClaasMoveLR.LEFT, percent)
        } else if (percent > 0) {
            sendBleCommandLR(ClaasMoveLR.RIGHT, percent)
        } else {
            sendBleCommandLR(ClaasMoveLR.STOP, percent)
        }
    }

    /**
     * Writes the first box's C channel: STOP 128, LEFT 255, RIGHT 0. Every call queues a command,
     * because there is no change check as in sendBleCommandFB.
     */
    private fun sendBleCommandLR(moveLR: ClaasMoveLR, percent: Float) {
        val speedVal = when (moveLR) {
            ClaasMoveLR.STOP -> 128
            ClaasMoveLR.LEFT -> 255
            ClaasMoveLR.RIGHT -> 0
        }
        sendFirstDeviceCommand(rightCSpeed = speedVal)
    }

    /**
     * The last slider action. sendRightVsBleCommandFunction reads it to choose the speed for the
     * active mode's channel.
     */
    private var classFunctionAction = ClaasFunctionAction.STOP
    /**
     * Updates only while a mode is active. In NORMAL the previous action is kept. Values of 0.6 or
     * more give BOTTOM, -0.6 or less give TOP, and values in between give STOP. For example, 0.7
     * gives BOTTOM and -0.3 gives STOP.
     */
    fun updateClassFunctionAction(percent: Float) {
        if (_claasFunctionStatusLiveData.value != ClaasFunctionStatus.NORMAL) {
            classFunctionAction = if (percent >= 0.6f) {
                ClaasFunctionAction.BOTTOM
            } else if (percent <= -0.6f) {
                ClaasFunctionAction.TOP
            } else {
                ClaasFunctionAction.STOP
            }
        }
    }

    fun sendRightVsBleCommandFunctionStop() {
        // Clearing the queue first drops any pending function commands, so the neutral speeds
        // below are the next ones sent.
        ClaasBleHelper.get().clearCommandList()
        // Puts 128 on the B and D channels of both boxes. The cached A and C speeds are resent
        // unchanged.
        updateLRSpeed(
            leftBSpeed = 128, leftDSpeed = 128, rightBSpeed = 128, rightDSpeed = 128)
    }

    /**
     * Each active mode owns one channel. TOP uses second-box B, FRONT first-box D, CUBE first-box
     * B, and BACK second-box D. The action maps to STOP 128, TOP 255 and BOTTOM 0. A null status
     * falls to the empty else branch and sends nothing.
     */
    fun sendRightVsBleCommandFunction() {
        when (_claasFunctionStatusLiveData.value) {
            // NORMAL resets all four function channels to 128, in the same way as
            // sendRightVsBleCommandFunctionStop but without clearing the queue.
            ClaasFunctionStatus.NORMAL -> {
                updateLRSpeed(
                    leftBSpeed = 128, leftDSpeed = 128, rightBSpeed = 128, rightDSpeed = 128)
            }

            ClaasFunctionStatus.TOP_ACTIVE -> {
                val speed = when (classFunctionAction) {
                    ClaasFunctionAction.STOP -> 128
                    ClaasFunctionAction.TOP -> 255
                    ClaasFunctionAction.BOTTOM -> 0
                }
                sendSecondDeviceCommand(leftBSpeed = speed)
            }

            ClaasFunctionStatus.FRONT_ACTIVE -> {
                val speed = when (classFunctionAction) {
                    ClaasFunctionAction.STOP -> 128
                    ClaasFunctionAction.TOP -> 255
                    ClaasFunctionAction.BOTTOM -> 0
                }
                sendFirstDeviceCommand(rightDSpeed = speed)
            }

            ClaasFunctionStatus.CUBE_ACTIVE -> {
                val speed = when (classFunctionAction) {
                    ClaasFunctionAction.STOP -> 128
                    ClaasFunctionAction.TOP -> 255
                    ClaasFunctionAction.BOTTOM -> 0
                }
                sendFirstDeviceCommand(rightBSpeed = speed)
            }

            ClaasFunctionStatus.BACK_ACTIVE -> {
                val speed = when (classFunctionAction) {
                    ClaasFunctionAction.STOP -> 128
                    ClaasFunctionAction.TOP -> 255
                    ClaasFunctionAction.BOTTOM -> 0
                }
                sendSecondDeviceCommand(leftDSpeed = speed)
            }

            else -> {}
        }
    }

    /**
     * Public entry for drive input. It converts the UI direction to ClaasMoveFB and uses the
     * private overload with its change check.
     */
    fun sendBleCommandFB(speedDirection: SpeedDirection) {
        when (speedDirection) {
            SpeedDirection.UP -> {
                sendBleCommandFB(ClaasMoveFB.FORWARD)
            }

            SpeedDirection.DOWN -> {
                sendBleCommandFB(ClaasMoveFB.BACK)
            }

            SpeedDirection.STOP -> {
                sendBleCommandFB(ClaasMoveFB.STOP)
            }
        }
    }


    /**
     * Registers the battery listener once the base initialisation has run.
     */
    override fun initFunction() {
        super.initFunction()
        readBattery()
    }

    /**
     * After the base release, queues the helper's stop command and then stops scanning through the
     * override below.
     */
    override fun release() {
        super.release()
        ClaasBleHelper.get().addStopCommand()
        stopScan()
    }

    /**
     * A reading below 40 percent sets that box's low flag. The other box's argument is passed as
     * null. For example, 39 on the first box calls updateDeviceBatteryLowFlag(true, null).
     */
    override fun readBattery() {
        ClaasBleHelper.get().setReadListener(object : DoubleBoxBleHelper.OnReadListener {
            override fun onBattery(isFirstDevice: Boolean, batteryPercent: Int) {
                if (isFirstDevice) {
                    updateDeviceBatteryLowFlag(batteryPercent < 40, null)
                } else {
                    updateDeviceBatteryLowFlag(null, batteryPercent < 40)
                }
            }
        })
    }

    override fun isFirsDeviceOnline(): Boolean {
        return ClaasBleHelper.get().isFirstDeviceOnline
    }

    override fun isSecondDeviceOnline(): Boolean {
        return ClaasBleHelper.get().isSecondDeviceOnline
    }

    /**
     * One listener is shared by connect and disconnect calls. Only the change and ready callbacks
     * act, and the cancel, timeout and exception callbacks do nothing.
     */
    private val normalConnectListener = object : DoubleBoxBleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            // The dialog flag is raised only when the device is neither connected nor connecting
            // and reports itself disconnected.
            if (!device.isConnected && !device.isConnecting) {
                if (device.isDisconnected) {
                    updateConnectDialogFlag(true)
                }
            }
        }

        override fun onConnectCancel(device: BleRssiDevice?) {

        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {

        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {

        }

        // Reports which device became ready, together with the current online state of both slots
        // read from the helper.
        override fun onReady(device: BleRssiDevice) {
            updateDeviceReadyFlag(DeviceReadyData(device,
                ClaasBleHelper.get().isFirstDeviceOnline, ClaasBleHelper.get().isSecondDeviceOnline
            ))
        }
    }

    override fun connectDevice(device: BleRssiDevice) {
        ClaasBleHelper.get().connectDevice(device, normalConnectListener)
    }

    /**
     * Uses !! on the helper's device slot, so calling this while that slot is null throws.
     * clearFirstDevice and clearSecondDevice check for null before calling it.
     */
    override fun disConnectDevice(isFirst: Boolean) {
        if (isFirst) {
            ClaasBleHelper.get().disConnectDevice(ClaasBleHelper.get().firstDevice!!, normalConnectListener)
        } else {
            ClaasBleHelper.get().disConnectDevice(ClaasBleHelper.get().secondDevice!!, normalConnectListener)
        }
    }

    /**
     * Stops the helper's scan before the base class's own scan handling.
     */
    override fun stopScan() {
        ClaasBleHelper.get().stopScan()
        super.stopScan()
    }

    /**
     * The right-side device goes into the helper's first slot, and setLeftDevice fills the second
     * slot. This matches the right-to-first, left-to-second channel routing used by the send
     * methods.
     */
    fun setRightDevice(readyDevice: BleRssiDevice) {
        ClaasBleHelper.get().firstDevice = readyDevice
    }

    fun setLeftDevice(readyDevice: BleRssiDevice) {
        ClaasBleHelper.get().secondDevice = readyDevice
    }


    /**
     * Disconnects only a connected device, then empties the slot either way. A null slot is left
     * untouched.
     */
    override fun clearFirstDevice() {
        if (ClaasBleHelper.get().firstDevice != null) {
            if (ClaasBleHelper.get().firstDevice!!.isConnected) {
                disConnectDevice(true)
            }
            ClaasBleHelper.get().firstDevice = null
        }
    }

    override fun clearSecondDevice() {
        if (ClaasBleHelper.get().secondDevice != null) {
            if (ClaasBleHelper.get().secondDevice!!.isConnected) {
                disConnectDevice(false)
            }
            ClaasBleHelper.get().secondDevice = null
        }
    }

    /**
     * Starts the base scan first and then the helper's scan with the same callback, the reverse of
     * the order used in stopScan.
     */
    override fun startScan(searchResponse: BleScanCallback<BleRssiDevice>) {
        super.startScan(searchResponse)
        ClaasBleHelper.get().startScan(searchResponse)
    }
}
