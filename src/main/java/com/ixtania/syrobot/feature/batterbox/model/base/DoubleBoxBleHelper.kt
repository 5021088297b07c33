/*
 * Manages the Bluetooth LE link to two battery boxes through the shared library instance:
 * scanning, connecting, notifications, queued command writes and OTA transfers. Assigning
 * firstDevice or secondDevice turns on notifications, and each battery packet is reported to
 * OnReadListener with a flag for which box sent it. Commands go into two lists guarded by lock,
 * and a background IO coroutine started at construction drains them in turn. OTA calls act on the
 * current device, which is the box assigned last or one set directly, and they do nothing while
 * that device is not connected. destroy stops the writer loop, silences connection callbacks and
 * disconnects everything.
 */
package com.ixtania.syrobot.feature.batterbox.model.base

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile.STATE_CONNECTED
import android.util.Log

import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback

import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.DeviceLow
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.batterbox.data.BatteryBoxCommand
import com.ixtania.syrobot.feature.ota.kude.FileInfo
import com.ixtania.syrobot.feature.ota.kude.OtaService
import com.ixtania.syrobot.feature.ota.kude.VersionInfo

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class DoubleBoxBleHelper {
    var ble: Ble<BleRssiDevice> = Ble.getInstance()
    var bleFirstDevice: BleRssiDevice? = null
    var bleSecondDevice: BleRssiDevice? = null
    /**
     * Target of the OTA and MTU calls; it is replaced by each assignment to firstDevice or
     * secondDevice, including an assignment of null.
     */
    private var bleCurrentDevice : BleRssiDevice? = null
    var onConnectStatusChangeListener: OnConnectStatusChangeListener? = null
    var onReadListener: OnReadListener? = null
    var isDestroy: Boolean = false
    /**
     * Each list holds at most one pending command in practice, because the writer sends index 0
     * and then clears the whole list; anything queued behind it is dropped.
     */
    var commandFirstList: ArrayList<BatteryBoxCommand> = ArrayList()
    var commandSecondList: ArrayList<BatteryBoxCommand> = ArrayList()

    private var job: Job? = null //充电指令刷新
    /**
     * Guards both command lists against the writer coroutine, addStopCommand, clearCommandList and
     * the connect-failure handler.
     */
    protected val lock = ReentrantLock()
    /**
     * Set only by destroy; the writer loop checks it at the start of each pass.
     */
    private var isDisWrite: Boolean = false

    fun startScan(callback: BleScanCallback<BleRssiDevice>) {
        if (!ble.isScanning) {
            // The second argument limits the scan to 9500 ms; the check keeps a scan already
            // running from being restarted.
            ble.startScan(callback, 9500)
        }
    }


    fun stopScan() {
        if (ble.isScanning) {
            ble.stopScan()
        }
    }

    fun connectDevice(device: BleRssiDevice, callback: OnConnectStatusChangeListener) {
        // The listener is replaced on every connect or disconnect, and connectCallback is shared
        // by all devices, so events for both boxes go to whichever listener was set last.
        onConnectStatusChangeListener = callback
        ble.connect(device, connectCallback)
    }

    fun disConnectDevice(device: BleRssiDevice, callback: OnConnectStatusChangeListener) {
        onConnectStatusChangeListener = callback
        ble.disconnect(device, connectCallback)
    }

    fun setReadListener(onReadListener: OnReadListener?){
        this.onReadListener = onReadListener
    }

    private val firstDeviceNotifyCallback: BleNotifyCallback<BleRssiDevice> = object : BleNotifyCallback<BleRssiDevice>() {
        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic) {
            val data = characteristic.value
            // Only packets whose second byte equals 0x56 are parsed; every other notification from
            // this box is ignored.
            if(data[1] == 0x56.toByte()){
                val low = DeviceLow()
                low.initData(data)
                // true marks a reading from the first box; the second callback below passes false.
                onReadListener?.onBattery(true, low.lowH!!)
            }
        }
    }
    private val secondDeviceNotifyCallback: BleNotifyCallback<BleRssiDevice> = object : BleNotifyCallback<BleRssiDevice>() {
        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic) {
            val data = characteristic.value
            if(data[1] == 0x56.toByte()){
                val low = DeviceLow()
                low.initData(data)
                onReadListener?.onBattery(false, low.lowH!!)
            }
        }
    }
    val writeCallback: BleWriteCallback<BleRssiDevice> = object : BleWriteCallback<BleRssiDevice>() {
        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
        }

        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
        }
    }
    val connectCallback: BleConnectCallback<BleRssiDevice> = object : BleConnectCallback<BleRssiDevice>() {
        override fun onConnectionChanged(device: BleRssiDevice) {
            if(!isDestroy) {//退出不回调
                onConnectStatusChangeListener?.onConnectionChanged(device)
            }
        }

        override fun onConnectFailed(device: BleRssiDevice, errorCode: Int) {
            super.onConnectFailed(device, errorCode)
            // Only the first box's queue is emptied here; the second list keeps any pending
            // command.
            lock.withLock { commandFirstList.clear() }

            //如果有回调，就不断开连接了
            if(onConnectStatusChangeListener != null) {
                onConnectStatusChangeListener?.onConnectException(device, errorCode)
                return
            }
            // Without a listener the helper stops scanning and drops every connection itself.
            ble.stopScan()
            ble.disconnectAll()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            super.onConnectCancel(device)
            onConnectStatusChangeListener?.onConnectCancel(device!!)
        }

        override fun onReady(device: BleRssiDevice) {
            super.onReady(device)
            onConnectStatusChangeListener?.onReady(device)
        }
    }

    init {
        // Writer loop: under the lock it writes the head of the first list if that device is
        // connected and clears the list, waits 50 ms if it wrote, waits 20 ms, then does the same
        // for the second list. With both lists empty, a pass costs only the 20 ms delay. The loop
        // ends when isDisWrite is set or the job is cancelled at a delay.
        job = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                if (isDisWrite) {
                    break
                }

                if (commandFirstList.size > 0) {
                    lock.withLock {
                        try {
                            if (commandFirstList[0].device.isConnected) {
                                ble.write(
                                    commandFirstList[0].device,
                                    commandFirstList[0].command,
                                    writeCallback
                                )
                            }
                            // The list is cleared even when the device is offline, so a command
                            // for a disconnected box is discarded instead of retried.
                            commandFirstList.clear()
                        } catch (e: Exception) {
                            Log.e(TAG, "ble write first exception$e")
                        }
                    }
                    delay(50)
                }
                delay(20)

                if (commandSecondList.size > 0) {
                    lock.withLock {
                        try {
                            if (commandSecondList[0].device.isConnected) {
                                ble.write(
                                    commandSecondList[0].device,
                                    commandSecondList[0].command,
                                    writeCallback
                                )
                            }
                            commandSecondList.clear()
                        } catch (e: Exception) {
                            Log.e(TAG, "ble write second exception$e")
                        }
                    }
                    delay(50)
                }
            }
        }
    }

    var firstDevice: BleRssiDevice?
        get() = bleFirstDevice
        set(device) {
        bleFirstDevice = device
        // The order matters: the field is set first so that setCurrentDevice picks up the new
        // value, making this box the OTA target.
        setCurrentDevice(true)
        bleFirstDevice?.let {
            // Notifications are enabled only for a non-null device; assigning null just clears the
            // field and the current device.
            ble.enableNotify(bleFirstDevice, true, firstDeviceNotifyCallback)
        }
    }

    val isFirstDeviceOnline: Boolean
        get() {
        bleFirstDevice?.let {
            // Uses isConnected, while isCurrentDeviceOnline compares connectionState with
            // STATE_CONNECTED.
            if (bleFirstDevice!!.isConnected) {
                return true
            }
        }
        return false
    }

    var secondDevice: BleRssiDevice?
        get() = bleSecondDevice
        set(device) {
        bleSecondDevice = device
        setCurrentDevice(false)
        bleSecondDevice?.let {
            ble.enableNotify(bleSecondDevice, true, secondDeviceNotifyCallback)
        }
    }

    val isSecondDeviceOnline: Boolean
        get() {
        bleSecondDevice?.let {
            if (bleSecondDevice!!.isConnected) {
                return true
            }
        }
        return false
    }

    private fun setCurrentDevice(isFirstDevice: Boolean){
        bleCurrentDevice = if(isFirstDevice) bleFirstDevice else bleSecondDevice
    }

    var currentDevice: BleRssiDevice?
        get() = bleCurrentDevice
        set(bleRssiDevice) {
        bleCurrentDevice = bleRssiDevice
    }

    fun isCurrentDeviceOnline(): Boolean {
        // Every OTA entry point checks this first, so they all do nothing while no current device
        // is connected.
        return currentDevice != null && currentDevice!!.connectionState == STATE_CONNECTED
    }

    fun addStopCommand() {
        // Clearing before adding means the stop command replaces any pending command, and it goes
        // only to boxes that are assigned. Each box gets setAllPowerModule with four arguments of
        // 128.
        lock.withLock {
            commandFirstList.clear()
            commandSecondList.clear()
            if(bleFirstDevice != null){
                commandFirstList.add(0,BatteryBoxCommand(bleFirstDevice!!, CodeHelper.get().setAllPowerModule(128,128,128,128)))
            }
            if(bleSecondDevice != null) {
                commandSecondList.add(0,BatteryBoxCommand(bleSecondDevice!!, CodeHelper.get().setAllPowerModule(128,128,128,128)))
            }
        }
    }

    open fun destroy(){
        job?.cancel()
        // After this flag is set, onConnectionChanged events from the disconnect below are no
        // longer forwarded.
        isDestroy = true
        ble.disconnectAll()
        // currentDevice keeps its reference; only the first and second box fields are cleared
        // here.
        bleFirstDevice = null
        bleSecondDevice = null
        isDisWrite = true
    }

    fun clearCommandList(){
        // Taking the same lock as the writer means a write already in progress finishes before the
        // lists are emptied.
        lock.withLock {
            commandSecondList.clear()
            commandFirstList.clear()
        }
    }


    fun startOta(data: ByteArray, callback: BleWriteCallback<BleRssiDevice>): Boolean{
        if(!isCurrentDeviceOnline()){
            Log.w(TAG, "startOta: no device online")
            return false
        }
        if (isCurrentDeviceOnline()) {
            // Writes to the OTA control characteristic and returns the library's result, so false
            // means either no online device or a refused write.
            return ble.writeByUuid(
                currentDevice,
                data,
                OtaService.uuid_service,
                OtaService.uuid_characteristic_ctrl,
                callback)
        }
        return false
    }

    fun enableNotifyByUuid(otaNotifyCallback: BleNotifyCallback<BleRssiDevice>) {
        Log.d(TAG, "enableNotifyByUuid: $otaNotifyCallback")
        if (isCurrentDeviceOnline()) {
            // The given callback receives notifications from the OTA control characteristic of the
            // current device.
            ble.enableNotifyByUuid(currentDevice,
                true,
                OtaService.uuid_service,
                OtaService.uuid_characteristic_ctrl,
                otaNotifyCallback)
        }else{
            Log.d(TAG, "enableNotifyByUuid: not online")
        }

    }

    fun writeChar(isData: Boolean, data: ByteArray) {
        if(!isCurrentDeviceOnline()){
            Log.w(TAG, "writeChar: no device online")
            return
        }
        if (isCurrentDeviceOnline()) {
            // isData selects the OTA data characteristic; otherwise the control characteristic is
            // used. The result goes to the shared writeCallback, which ignores it.
            ble.writeByUuid(
                currentDevice,
                data,
                OtaService.uuid_service,
                if(isData) OtaService.uuid_characteristic_data else OtaService.uuid_characteristic_ctrl,
                writeCallback)
        }
    }

    fun setOtaMtu(packetSize: Int, callback: BleMtuCallback<BleRssiDevice>){
        if(isCurrentDeviceOnline()){
            // The 3 added bytes cover the ATT header, so each write can carry packetSize payload
            // bytes. For example, packetSize 244 requests an MTU of 247.
            ble.setMTU(currentDevice!!.bleAddress, packetSize + 3, callback)
        }
    }


    /**
     * Returns true when the file has a non-zero app version, whether it is higher or lower than
     * the device's, and only then looks at dev. For example, a file with app 5 on a device with
     * app 7 logs a downgrade and still returns true. A file with app 0 and dev 0 returns false.
     */
    fun checkOta(fileInfo: FileInfo?, deviceVersionInfo: VersionInfo?): Boolean{
        if(null == deviceVersionInfo){
            Log.w(TAG, "checkOta: null == deviceVersionInfo")
            return false
        }
        if(null == fileInfo) {
            Log.w(TAG, "checkOta: null == fileInfo")
            return false
        }
        if(fileInfo.app != 0){
            if(fileInfo.app > deviceVersionInfo.app){
                Log.d(TAG, "checkOta:app can ota up")
            }else{
                Log.d(TAG, "checkOta:app can ota down")
            }
            return true
        }
        if(fileInfo.dev != 0){
            if(fileInfo.dev > deviceVersionInfo.dev){
                Log.d(TAG, "checkOta:dev can ota up")
            }else{
                Log.d(TAG, "checkOta:dev can ota down")
            }
            return true
        }
        Log.d(TAG, "checkOta: not need ota")
        return false
    }

    /**
     * Receives connection events from connectCallback; onConnectException is called in place of
     * the helper's own disconnect whenever a listener is set.
     */
    interface OnConnectStatusChangeListener {
        fun onConnectionChanged(device: BleRssiDevice)
        fun onConnectCancel(device: BleRssiDevice?)
        fun onReady(device: BleRssiDevice)
        fun onConnectTimeOut(device: BleRssiDevice?)
        fun onConnectException(device: BleRssiDevice?, errorCode: Int) //连接失败回调
    }

    interface OnReadListener {
        /**
         * Called from the notification callbacks with true for the first box, false for the
         * second, and the value parsed by DeviceLow.
         */
        fun onBattery(isFirstDevice: Boolean, batteryPercent: Int)
    }

    companion object{
        private const val TAG = "DoubleBoxBleHelper"
    }
}
