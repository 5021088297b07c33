/*
 * Connects the battery-box screen to the shared JcbpBleHelper instance. It forwards scan, connect,
 * disconnect and release calls, and publishes a lock flag, battery-low flags and readiness.
 * Connections use normalConnectListener: on a full disconnect it raises the connect dialog flag,
 * and on ready it reports both devices' online states together. The send methods turn control
 * percentages in the range -1 to 1 into speed bytes before queuing them.
 */
package com.ixtania.syrobot.feature.batterbox.model.jcb

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback

import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.feature.batterbox.data.DeviceReadyData
import com.ixtania.syrobot.feature.batterbox.model.base.BatteryBoxViewModel
import com.ixtania.syrobot.feature.batterbox.model.base.DoubleBoxBleHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JcbpViewModel : BatteryBoxViewModel() {
    /**
     * 解锁状态
     */
    val lockFlagLiveData: LiveData<Boolean> get() = _lockFlagLiveData
    /**
     * Backing field kept private so that only updateLockFlag can change the exposed value.
     */
    private val _lockFlagLiveData = MutableLiveData<Boolean>()

    fun updateLockFlag(locked: Boolean) {
        // Posting on the Main dispatcher lets any thread call this, since LiveData.value may only
        // be set on the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            _lockFlagLiveData.value = locked
        }
    }

    private val normalConnectListener = object : DoubleBoxBleHelper.OnConnectStatusChangeListener{
        override fun onConnectionChanged(device: BleRssiDevice) {
            // The dialog is raised only for a settled disconnect, not while a connection attempt
            // is still running.
            if (!device.isConnected && !device.isConnecting && device.isDisconnected) {
                updateConnectDialogFlag(true)
            }
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
        }

        override fun onReady(device: BleRssiDevice) {
            // Both online flags are read fresh from the helper, so the observer gets the combined
            // state rather than only the device that became ready.
            updateDeviceReadyFlag(
                DeviceReadyData(
                    device,
                    JcbpBleHelper.get().isFirstDeviceOnline,
                    JcbpBleHelper.get().isSecondDeviceOnline
                )
            )
        }

    }
    override fun initFunction() {
        super.initFunction()
        // Registers the battery listener once base initialization has finished.
        readBattery()
    }

    override fun startScan(searchResponse: BleScanCallback<BleRssiDevice>) {
        super.startScan(searchResponse)
        JcbpBleHelper.get().startScan(searchResponse)
    }

    override fun stopScan() {
        JcbpBleHelper.get().stopScan()
        super.stopScan()
    }

    override fun readBattery() {
        JcbpBleHelper.get().setReadListener(object : DoubleBoxBleHelper.OnReadListener {
            override fun onBattery(isFirstDevice: Boolean, batteryPercent: Int) {
                if (isFirstDevice) {
                    // Battery is reported low below 40 percent, so 39 gives true and 40 gives
                    // false. The slot for the other device is passed as null.
                    updateDeviceBatteryLowFlag(batteryPercent < 40, null)
                } else {
                    updateDeviceBatteryLowFlag(null, batteryPercent < 40)
                }
            }

        })
    }

    override fun isFirsDeviceOnline(): Boolean {
        return JcbpBleHelper.get().isFirstDeviceOnline
    }

    override fun isSecondDeviceOnline(): Boolean {
        return JcbpBleHelper.get().isSecondDeviceOnline
    }

    /**
     * 清除第一个设备
     */
    override fun clearFirstDevice() {
        // A disconnect is sent only while the device is connected, but the stored reference is
        // cleared in either case.
        if (JcbpBleHelper.get().firstDevice != null) {
            if (JcbpBleHelper.get().firstDevice!!.isConnected) {
                disConnectDevice(true)
            }
            JcbpBleHelper.get().firstDevice = null
        }
    }

    /**
     * 清除第二个设备
     */
    override fun clearSecondDevice() {
        if (JcbpBleHelper.get().secondDevice != null) {
            if (JcbpBleHelper.get().secondDevice!!.isConnected) {
                disConnectDevice(false)
            }
            JcbpBleHelper.get().secondDevice = null
        }
    }

    /**
     * 真正去连接设备
     */
    override fun connectDevice(device: BleRssiDevice) {
        Log.d("TAG", "connectDevice: $startConnectFlag")
        // The flag is set before connecting, so any further call is ignored while it stays true.
        // Nothing in this class sets it back to false.
        if (!startConnectFlag) {
            startConnectFlag = true
            JcbpBleHelper.get().connectDevice(device, normalConnectListener)
        }
    }

    /**
     * 断开设备的连接
     * @param isFirst 是否是第一个设备
     */
    override fun disConnectDevice(isFirst: Boolean) {
        if (isFirst) {
            // The !! throws when no device is stored on that side, which is why the clear methods
            // check for null before calling this.
            JcbpBleHelper.get().disConnectDevice(JcbpBleHelper.get().firstDevice!!, normalConnectListener)
        } else {
            JcbpBleHelper.get().disConnectDevice(JcbpBleHelper.get().secondDevice!!, normalConnectListener)
        }
    }

    /**
     * 释放：发送停止指令并停止扫描
     */
    override fun release() {
        super.release()
        // The stop command is queued before scanning stops.
        JcbpBleHelper.get().addStopCommand()
        stopScan()
    }

    /**
     * 发送第一个设备信息
     */
    fun sendFirstDeviceCommand(release: Boolean = false, aPercent: Float, bPercent: Float) {
        // Values at or above 1 give 255, and values at or below -1 give 0. Anything else gives 128
        // plus the truncated value of percent times 127. For example, 0.5 gives 128 + 63 = 191,
        // -0.5 gives 128 - 63 = 65, and 0 gives 128.
        val speedA = when {
            aPercent >= 1 -> 0xff
            aPercent <= -1 -> 0x00
            else -> 128 + (aPercent * 127).toInt()
        }
        val speedC = when {
            bPercent >= 1 -> 0xff
            bPercent <= -1 -> 0x00
            else -> 128 + (bPercent * 127).toInt()
        }
        // When release is true, the helper clears this device's pending commands before adding the
        // new one.
        JcbpBleHelper.get().addFirstDeviceCommand(release, speedA, speedC)
    }

    /**
     * 发送第二个设备信息
     */
    fun sendSecondDeviceCommand(release: Boolean = false, aPercent: Float, bPercent: Float, cPercent: Float, dPercent: Float) {
        // Uses the same mapping as the first device for each of the four channels. Passing 0 for
        // all four gives 128 on every channel, which makes the helper replace the whole queue with
        // this one command.
        val speedA = when {
            aPercent >= 1 -> 0xff
            aPercent <= -1 -> 0x00
            else -> 128 + (aPercent * 127).toInt()
        }
        val speedB = when {
            bPercent >= 1 -> 0xff
            bPercent <= -1 -> 0x00
            else -> 128 + (bPercent * 127).toInt()
        }
        val speedC = when {
            cPercent >= 1 -> 0xff
            cPercent <= -1 -> 0x00
            else -> 128 + (cPercent * 127).toInt()
        }
        val speedD = when {
            dPercent >= 1 -> 0xff
            dPercent <= -1 -> 0x00
            else -> 128 + (dPercent * 127).toInt()
        }
        JcbpBleHelper.get().addSecondDeviceCommand(release, speedA, speedB, speedC, speedD)
    }

}
