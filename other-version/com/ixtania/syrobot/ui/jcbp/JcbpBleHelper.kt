/*
 * Drives two Bluetooth LE devices, a bottom one and a top one, through one shared Ble instance.
 * Callers queue motor commands with the add methods, and a coroutine started when the helper is
 * built drains the two queues in turn. For each queue it sends only the entry at index 0 and
 * discards the rest. Every method that changes a queue takes commandLock, and so does the sender
 * around each send. Connection events and battery notifications reach callers through the two
 * listener fields, and get() shares one instance until destroy() clears it.
 */
package com.ixtania.syrobot.ui.jcbp

import android.bluetooth.BluetoothGattCharacteristic

import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback

import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.bean.DeviceLow

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class JcbpBleHelper {

    var ble: Ble<BleRssiDevice> = Ble.getInstance<BleRssiDevice>()
    var currentIndex: Int = 0
    private var bleBottomDevice: BleRssiDevice? = null
    private var bleTopDevice: BleRssiDevice? = null
    var onConnectStatusChangeListener: JcbpBleHelper.OnConnectStatusChangeListener?=null
    var onReadListener: JcbpBleHelper.OnReadListener?=null

    /**
     * The newest command sits at index 0. The sender writes only that entry and then clears the
     * list, so older entries are dropped rather than sent.
     */
    private var commandBottomList: ArrayList<JcbpCommand> = ArrayList()
    private var commandTopList: ArrayList<JcbpCommand> = ArrayList()

    /**
     * Setting this true ends the sender loop at its next check. The job is not restarted if the
     * flag is later set back to false.
     */
    var isDisWrite:Boolean = false
    /**
     * Set by destroy() so that later connection-change events are ignored.
     */
    private var isDestroy:Boolean = false
    private val commandLock = ReentrantLock()

    init {
        setBleStatusCallback()
    }

    // Sends the newest queued command to the bottom and top device in turn until writing is disabled
    private var job: Job = CoroutineScope(Dispatchers.IO).launch {
        val lock = commandLock
        while (!isDisWrite) {
            if (commandBottomList.size > 0) {
                lock.withLock {
                    // The size check above runs outside the lock, and the list is read again
                    // inside it. If write throws, clear() is skipped and the same command is tried
                    // on the next pass. A command for a disconnected device is cleared without
                    // being sent.
                    try {
                        if (commandBottomList[0].device.isConnected)
                            ble.write(commandBottomList[0].device, commandBottomList[0].command, writeCallback)
                        commandBottomList.clear()
                    } catch (e: Exception) {
                    }
                }
                delay(150)
            }
            // When both queues have commands, one pass waits about 150 + 50 + 150 ms. When both
            // are empty, it waits only this 50 ms before checking again.
            delay(50)
            if (commandTopList.size > 0) {
                lock.withLock {
                    try {
                        if (commandTopList[0].device.isConnected)
                            ble.write(commandTopList[0].device, commandTopList[0].command, writeCallback)
                        commandTopList.clear()
                    } catch (e: Exception) {
                    }
                }
                delay(150)
            }
        }
    }


    private val connectCallback = object : BleConnectCallback<BleRssiDevice>() {
        override fun onConnectionChanged(device: BleRssiDevice) {
            if (isDestroy)
                return
            if (device.isConnected()) {
            } else if (device.isConnecting) {
            } else if (device.isDisconnected) {
            }
            if (onConnectStatusChangeListener != null)
                onConnectStatusChangeListener!!.onConnectionChanged(device)
        }

        // Clears only the bottom queue. Without a listener, it also stops scanning and drops every
        // connection.
        override fun onConnectFailed(device: BleRssiDevice, errorCode: Int) {
            super.onConnectFailed(device, errorCode)
            commandLock.withLock { commandBottomList.clear() }
            if (onConnectStatusChangeListener != null) {
                if (onConnectStatusChangeListener != null)
                    onConnectStatusChangeListener!!.onConnectException(device, errorCode)
            } else {
                ble.stopScan()
                ble.disconnectAll()
            }
        }

        override fun onConnectCancel(device: BleRssiDevice) {
            super.onConnectCancel(device)
            if (onConnectStatusChangeListener != null)
                onConnectStatusChangeListener!!.onConnectCancel(device)
        }

        // Forwards readiness to the shared listener after calling the no-argument
        // setReadCallback().
        override fun onReady(device: BleRssiDevice) {
            super.onReady(device)
            setReadCallback()
            if (onConnectStatusChangeListener != null)
                onConnectStatusChangeListener!!.onReady(device)
        }
    }

    private val writeCallback = object : BleWriteCallback<BleRssiDevice>() {
        override fun onWriteSuccess(device: BleRssiDevice, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value
        }

        override fun onWriteFailed(device: BleRssiDevice, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
        }
    }

    /**
     * Only packets whose second byte is 0x56 are parsed. DeviceLow reads the payload, and its lowH
     * is passed to onBattery with isBottom true.
     */
    private val bottomDeviceNotifyCallback = object : BleNotifyCallback<BleRssiDevice>() {
        override fun onChanged(device: BleRssiDevice, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value
            if (value[1].toInt() == 0x56) {
                val low = DeviceLow()
                low.initData(value)
                if (onReadListener != null)
                    onReadListener!!.onBattery(true, low.lowH!!)
            }
        }
    }


    /**
     * Works like the bottom callback but reports with isBottom false.
     */
    private val topDeviceNotifyCallback = object : BleNotifyCallback<BleRssiDevice>() {
        override fun onChanged(device: BleRssiDevice, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value
            if (value[1].toInt() == 0x56) {
                val low = DeviceLow()
                low.initData(value)
                if (onReadListener != null)
                    onReadListener!!.onBattery(false, low.lowH!!)
            }
        }
    }

    /**
     * Assigning a non-null device enables notifications on it with the bottom callback. Assigning
     * null only clears the field.
     */
    var bottomDevice: BleRssiDevice?
        get() = bleBottomDevice
        set(device) {
            bleBottomDevice = device
            if (bleBottomDevice != null)
                ble.enableNotify(device, true, bottomDeviceNotifyCallback)
        }

    /**
     * Returns false when no device is set or it is not connected. addBottomCommand then drops its
     * input without queuing anything.
     */
    fun isBottomDeviceConnected(): Boolean {
        if (bleBottomDevice != null && bleBottomDevice!!.isConnected)
            return true
        return false
    }

    var topDevice: BleRssiDevice?
        get() = bleTopDevice
        set(device) {
            bleTopDevice = device
            if (bleTopDevice != null)
                ble.enableNotify(bleTopDevice, true, topDeviceNotifyCallback)
        }
    fun isTopDeviceConnected(): Boolean {
        if (bleTopDevice != null && bleTopDevice!!.isConnected)
            return true
        return false
    }

    fun setonReadListener(onReadListener: JcbpBleHelper.OnReadListener?) {
        this.onReadListener = onReadListener
    }

    /**
     * Does nothing while a scan is already running. Otherwise it scans with a period of 9500.
     */
    fun startScan(callback: BleScanCallback<BleRssiDevice>) {
        if (!ble.isScanning)
            ble.startScan(callback, 9500)
    }


    fun stopScan() {
        if (ble.isScanning)
            ble.stopScan()
    }

    /**
     * The helper holds one listener for all devices. Connecting either device replaces it, so the
     * last caller receives events from both.
     */
    fun connectDevice(device: BleRssiDevice, callback: JcbpBleHelper.OnConnectStatusChangeListener) {
        onConnectStatusChangeListener = callback
        ble.connect(device, connectCallback)
    }

    fun disConnectDevice(device: BleRssiDevice, callback: JcbpBleHelper.OnConnectStatusChangeListener) {
        onConnectStatusChangeListener = callback
        ble.disconnect(device, connectCallback)
    }

    fun setBleStatusCallback() {
    }

    fun setBleStatusCallback(callback: BleStatusCallback) {
        ble.setBleStatusCallback(callback)
    }

    fun setReadCallback() {
    }

    fun setReadCallback(device: BleRssiDevice, callback: BleReadCallback<BleRssiDevice>) {
        ble.read(device, callback)
    }


    fun setNoCallBack(device: BleRssiDevice, callback: BleNotifyCallback<BleRssiDevice>) {
        ble.enableNotify(device, true, callback)
    }

    /**
     * Appends to the end of the bottom queue. Because the sender writes index 0, an appended
     * command is sent only if the queue was empty.
     */
    fun write(command: JcbpCommand) {
        commandLock.withLock { commandBottomList.add(command) }
    }

    /**
     * isDestroy mutes connection events, and cancelling the job plus setting isDisWrite stop the
     * sender. Clearing instance makes the next get() build a fresh helper.
     */
    fun destroy() {
        isDestroy = true
        ble.disconnectAll()
        bleBottomDevice = null
        bleTopDevice = null
        job.cancel()
        isDisWrite = true
        instance = null
    }

    /**
     * Requires bottomDevice to be set, because the !! throws on null. The command goes to the
     * front, so the sender writes it next.
     */
    fun addBottomEle() {
        commandLock.withLock { commandBottomList.add(0, JcbpCommand(bleBottomDevice!!, CodeHelper.get().ele)) }
    }
    // Percent values in -1..1 map to 0..255, with 128 meaning stop
    fun addBottomCommand(release: Boolean = false,aPercent: Float,bPercent: Float) {
        if (isBottomDeviceConnected()) {
            commandLock.withLock {
            if (release)
                commandBottomList.clear()
            // Worked values: 0.5 gives (63.5).toInt() + 128 = 191, and -0.5 gives -63 + 128 = 65,
            // since toInt truncates toward zero. 0 gives 128, and anything at or beyond ±1 clamps
            // to 255 or 0.
            var angle1 = if (aPercent >= 1) 255 else if (aPercent <= -1) 0 else (aPercent * 127).toInt() + 128
            var len1 = if (bPercent >= 1) 255 else if (bPercent <= -1) 0 else (bPercent * 127).toInt() + 128
            // The second and fourth channels are fixed at 128.
            commandBottomList.add(0, JcbpCommand(bleBottomDevice!!, CodeHelper.get().setAllPowerModule(angle1, 128, len1,128)))
            }
        }
    }
    /**
     * Maps four percents the same way as addBottomCommand and queues them at the front of the top
     * queue. With release true, pending top commands are discarded first.
     */
    fun addTopCommand(release: Boolean = false,aPercent: Float,bPercent: Float,cPercent:Float,dPercent:Float) {
        if (isTopDeviceConnected()) {
            commandLock.withLock {
            if (release)
                commandTopList.clear()
            var a = if (aPercent >= 1) 255 else if (aPercent <= -1) 0 else (aPercent * 127).toInt() + 128
            var b = if (bPercent >= 1) 255 else if (bPercent <= -1) 0 else (bPercent * 127).toInt() + 128
            var c = if (cPercent >= 1) 255 else if (cPercent <= -1) 0 else (cPercent * 127).toInt() + 128
            var d = if (dPercent >= 1) 255 else if (dPercent <= -1) 0 else (dPercent * 127).toInt() + 128
            commandTopList.add(0, JcbpCommand(bleTopDevice!!, CodeHelper.get().setAllPowerModule(a, b, c,d)))
            // When all four channels are 128, the queue is reduced to this single stop command, so
            // no earlier movement can be sent after it.
            if (a == 128 && b == 128 && c == 128 && d == 128) {
                commandTopList.clear()
                commandTopList.add(JcbpCommand(bleTopDevice!!, CodeHelper.get().setAllPowerModule(a, b, c,d)))
            }
            }
        }


    }

    /**
     * Replaces both queues with a stop command for each device that is set. Connection is not
     * checked here; the sender checks it before writing.
     */
    fun addStopCommand() {
        commandLock.withLock {
        commandBottomList.clear()
        commandTopList.clear()
        if (bleBottomDevice != null)
            commandBottomList.add(0,JcbpCommand(bleBottomDevice!!,CodeHelper.get().setAllPowerModule(128,128,128,128)))
        if (bleTopDevice != null)
            commandTopList.add(0,JcbpCommand(bleTopDevice!!,CodeHelper.get().setAllPowerModule(128,128,128,128)))
        }
    }

    /**
     * A single implementation receives events for both devices, and the device argument tells them
     * apart.
     */
    interface OnConnectStatusChangeListener {
        fun onConnectionChanged(device: BleRssiDevice)
        fun onConnectException(device:BleRssiDevice,errorCode:Int)
        fun onConnectTimeOut(device:BleRssiDevice)
        fun onConnectCancel(device:BleRssiDevice)
        fun onReady(device: BleRssiDevice)
    }


    /**
     * isBottom tells which notify callback produced the value.
     */
    interface OnReadListener {
        fun onBattery(isBottom: Boolean, batteryPercent: Int)
    }


    companion object {
        const val TAG = "JcbpBleHelper"
        private var  instance: JcbpBleHelper?=null
        private fun getInstance(): JcbpBleHelper? {
            if (instance == null) {
                instance = JcbpBleHelper()
            }
            return instance!!
        }

        @Synchronized
        fun get(): JcbpBleHelper {
            return getInstance()!!
        }
    }

}
