/*
 * Wraps one shared Ble instance to scan for, connect to, read from, listen to and write to up to
 * three devices, with the one at currentIndex treated as the current device. write(data) only
 * queues: a background thread started in init sends the oldest queued command to the current
 * device every 40 ms, but only while that device is online. When connectDevice's internal
 * connectCallback reaches onReady, the device is stored in the current slot and, if enableNotify
 * is set, notifications and a read are registered. Incoming frames are parsed by their type byte
 * and handed to onReadListener. The OTA helpers target fixed service and characteristic UUIDs, and
 * destroy stops the sender loop and drops the singleton.
 */
package com.ixtania.syrobot.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log

import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback

import com.orhanobut.logger.Logger
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.DeviceCMOS
import com.ixtania.syrobot.bean.DeviceLow
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.ota.kude.FileInfo
import com.ixtania.syrobot.feature.ota.kude.OtaService
import com.ixtania.syrobot.feature.ota.kude.VersionInfo

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID

import kotlin.concurrent.thread

class BleHelper {
    companion object {
        private var instance: BleHelper? = null
            get() {
                // The getter builds a new helper whenever the field is null, so after destroy
                // clears it the next get() creates a fresh helper with its own sender thread.
                if (field == null) field = BleHelper()
                return field
            }
        /**
         * Synchronized so that concurrent get() callers go through the lazy getter one at a time
         * and see the same instance.
         */
        @Synchronized
        fun get(): BleHelper = instance!!
        const val TAG = "BleHelper"
    }

    var ble: Ble<BleRssiDevice>
    /**
     * Three device slots addressed by currentIndex; an index outside 0..2 makes setCurrentDevice
     * and currentDevice throw ArrayIndexOutOfBoundsException.
     */
    var bleRssiDevices: Array<BleRssiDevice?> = arrayOfNulls(3)
    var currentIndex = 0;
    /**
     * Overwritten with the device's otaVer each time connectCallback reports onReady.
     */
    var otaVer: String = "1.0"
    /**
     * Stays at 50 until a notify frame whose byte 1 is 0x56 arrives; after that it holds
     * DeviceLow.lowH.
     */
    var electric: Int = 50
    /**
     * Keyed by DeviceCMOS.post; connectDevice empties it, so entries only cover the current
     * connection.
     */
    var deviceCMOSMap: HashMap<Int, DeviceCMOS> = HashMap<Int, DeviceCMOS>()
    var onReadListener: OnReadListener? = null
    private var onConnectStatusChangeListener: OnConnectStatusChangeListener? = null
    /**
     * Once true, the sender loop exits after its current sleep; nothing here sets it back to
     * false.
     */
    var isDisWrite: Boolean = false
    var isDrawBot: Boolean = false
    var isLightHub: Boolean = false
    /**
     * A synchronized list uses itself as its lock, so the sender's synchronized(cmdList) block
     * makes its check, read and remove atomic with respect to add and clear.
     */
    var cmdList: MutableList<ByteArray> = Collections.synchronizedList(ArrayList<ByteArray>())
    /**
     * Set by the three-argument connectDevice and read later in onReady to decide whether to
     * register notify and read.
     */
    private var enableNotify: Boolean = true;

    init {
        ble = Ble.getInstance()
        setBleStatusCallback()
        // Send queued commands one by one while the current device is online
        thread {

            // The loop polls every 40 ms even while the queue is empty, so queued commands go out
            // at least 40 ms apart.
            while (!isDisWrite) {
                synchronized(cmdList) {
                // Commands stay queued while the device is offline and go out in FIFO order once
                // it is online; for example, queuing A then B sends A, then B about 40 ms later.
                if (cmdList.size > 0 && isCurrentDeviceOnline()) {
                    Log.d("devlog", "===send write===" + cmdList[0].toHexString())
                    // The head is removed whatever write returns, so each command is tried only
                    // once.
                    ble.write(currentDevice, cmdList[0], writeCallback)
                    cmdList.removeAt(0)
                }
                }
                Thread.sleep(40)
            }
        }
    }


    /**
     * Only the three-argument connectDevice uses this callback; the two-argument overload passes
     * the caller's callback instead.
     */
    private val connectCallback: BleConnectCallback<BleRssiDevice> =
        object : BleConnectCallback<BleRssiDevice>() {
            override fun onConnectionChanged(device: BleRssiDevice) {
                Logger.w("onConnectionChanged: " + device.getConnectionState())
                if (device.isConnected) {
                    Log.w(TAG, "onConnectionChanged: 已连接")
                } else if (device.isConnecting) {
                    Log.w(TAG, "onConnectionChanged: 连接中")
                } else if (device.isDisconnected) {
                    Log.w(TAG, "onConnectionChanged: 连接失败")
                }
                onConnectStatusChangeListener?.onConnectionChanged(device)
            }

            // Clears the pending command queue. With a status listener it reports the error and,
            // once the device is disconnected, frees its slot. Without one it stops scanning and
            // disconnects everything.
            override fun onConnectFailed(device: BleRssiDevice, errorCode: Int) {
                super.onConnectFailed(device, errorCode)
                cmdList.clear()
                if (onConnectStatusChangeListener != null) {
                    onConnectStatusChangeListener?.onConnectException(device, errorCode)
                    // Returns early while the device is not yet disconnected, so its slot keeps
                    // the reference.
                    if (device == null || device.isDisconnected == false)
                        return;
                    var index = -1;
                    // Matches the slot by bleAddress; if two slots held the same address, only the
                    // last match would be cleared.
                    bleRssiDevices.forEachIndexed { i, it ->
                        if (device.bleAddress == it?.bleAddress) index = i
                    }
                    if (index > -1) bleRssiDevices[index] = null;

                } else {
                    ble.stopScan()
                    ble.disconnectAll()
                }
            }

            override fun onConnectCancel(device: BleRssiDevice) {
                super.onConnectCancel(device)
                Logger.e("onConnectCancel: " + device!!.bleName)
                onConnectStatusChangeListener?.onConnectCancel(device)
            }

            // The device is stored in whatever slot currentIndex points to, so call
            // switchCurrentDevice before connecting to choose the slot. Notify is registered
            // before the read.
            override fun onReady(device: BleRssiDevice) {
                super.onReady(device)
                Logger.d("onReady,current device " + device.bleName + ",version:" + device.otaVer)
                setCurrentDevice(currentIndex, device);
                otaVer = device.otaVer
                if (enableNotify) {
                    setNotifyCallBack()
                    setReadCallback()
                }
                onConnectStatusChangeListener?.onReady(device)
            }

        }
    private val readCallback: BleReadCallback<BleRssiDevice> =
        object : BleReadCallback<BleRssiDevice>() {
            // Dispatches on byte 1. For 0x12 the frame becomes a cached DeviceCMOS; for 0xA0 to
            // 0xA2 only byte 2 is passed on. Other values are ignored. Type codes are
            // sign-extended, so 0x12 arrives as 18 and 0xA1 as -95.
            override fun onReadSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic) {

                val data = characteristic.value!!
                Logger.d("===BleReadCallback===" + data.toHexString())
                var postion = 1;
                // A frame shorter than two bytes, or shorter than three for the 0xA0 to 0xA2
                // cases, throws ArrayIndexOutOfBoundsException here or on the next access.
                when (data[postion]) {
                    0x12.toByte() -> {
                        val deviceCMOS = DeviceCMOS()
                        deviceCMOS.initData(data)
                        deviceCMOS.post?.let { deviceCMOSMap.put(it, deviceCMOS) }
                        onReadListener?.readData(data[postion].toInt(), deviceCMOS)
                    }
                    0xA0.toByte(), 0xA1.toByte(), 0xA2.toByte() -> {
                        onReadListener?.readData(data[postion].toInt(), data[postion + 1])
                    }
                }
            }

            override fun onReadFailed(device: BleRssiDevice?, failedCode: Int) {
            }

        }

    private val writeCallback: BleWriteCallback<BleRssiDevice> =
        object : BleWriteCallback<BleRssiDevice>() {
            override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
                Log.d(TAG, "===onWriteSuccess=== ")
                val data: ByteArray? = characteristic!!.getValue()
                if (data == null) {
                    Log.e(TAG, "onCharacteristicWrite get null")
                } else
                    Log.d(TAG, "onCharacteristicWrite: " + data.toHexString())
            }

            override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
                super.onWriteFailed(device, failedCode)
                Log.w(TAG, "===onWriteFailed=== ")
            }

        }

    private val notifyCallback: BleNotifyCallback<BleRssiDevice> =
        object : BleNotifyCallback<BleRssiDevice>() {
            // Runs for each notification from the current device's notify characteristic once
            // setNotifyCallBack has registered it.
            override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic) {

                val data: ByteArray = characteristic.getValue()!!
                Log.d(TAG, "onChanged: " + data.toHexString() + "," + isDrawBot + "," + isLightHub + "," + onReadListener)
                // isLightHub is checked before isDrawBot. A light hub gets type 0 and the raw
                // frame, a draw bot gets byte 2 as the type, and everything else is dispatched on
                // byte 1. setLightHubReadListener sets isLightHub; the other listener setters clear it.
                if (isLightHub) {
                    onReadListener?.readData(0, data);
                    return;
                } else if (isDrawBot) {
                    // Needs at least three bytes; the whole frame is passed with byte 2 as the
                    // type.
                    onReadListener?.readData(data[2].toInt(), data);
                    return;
                }

                // Byte.toInt sign-extends, so listeners receive -95 rather than 161 for 0xA1,
                // while 0x56 arrives as 86.
                when (data[1]) {
                    0x12.toByte(), 0x23.toByte() -> {
                        //拍照
                        val deviceCMOS = DeviceCMOS()
                        deviceCMOS.initData(data)
                        // Only 0x12 and 0x23 frames are cached in deviceCMOSMap; the 0x78 and
                        // fallback branches parse the frame without storing it.
                        deviceCMOS.post?.let { deviceCMOSMap.put(it, deviceCMOS) }
                        onReadListener?.readData(data[1].toInt(), deviceCMOS);
                    }
                    0x56.toByte() -> {
                        //电量
                        val low = DeviceLow();
                        low.initData(data);
                        onReadListener?.readData(data[1].toInt(), low)
                        // electric is updated after the listener runs, so a listener reading
                        // BleHelper.electric still sees the previous value; a null lowH throws
                        // here.
                        electric = low.lowH!!;
                    }
                    0x78.toByte() -> {
                        val deviceCMOS = DeviceCMOS()
                        deviceCMOS.initData(data)
                        onReadListener?.readData(data[1].toInt(), deviceCMOS);
                    }
                    0xA1.toByte(),
                    0xA2.toByte(),
                    0xA3.toByte(),
                    0xA5.toByte() -> {
                        // These types get the raw byte array instead of a parsed object.
                        onReadListener?.readData(data[1].toInt(), data);

                    }
                    else -> {
                        // Unlisted types are still parsed as DeviceCMOS, so a listener must tell
                        // them apart by the type argument.
                        val deviceCMOS = DeviceCMOS()
                        deviceCMOS.initData(data)
                        onReadListener?.readData(data[1].toInt(), deviceCMOS);
                    }
                }
            }
        }

    fun setConnectStatusChangeLis(onConnectStatusChangeListener: OnConnectStatusChangeListener?) {
        Log.d(TAG, "setConnectStatusChangeLis: ")
        this.onConnectStatusChangeListener = onConnectStatusChangeListener
    }

    fun setBleStatusCallback() {
    }

    fun setonReadListener(onReadListener: OnReadListener?) {
        // This overload also turns off draw-bot and light-hub routing.
        isDrawBot = false
        isLightHub = false
        this.onReadListener = onReadListener
    }

    /**
     * isDrawBot only affects routing while isLightHub is false, which this setter ensures.
     */
    fun setonReadListener(isDrawBot: Boolean = false, onReadListener: OnReadListener?) {
        this.isDrawBot = isDrawBot
        isLightHub = false
        this.onReadListener = onReadListener
    }

    /**
     * isDrawBot is left as it was, but light-hub routing is checked first in onChanged and so
     * takes precedence.
     */
    fun setLightHubReadListener(onReadListener: OnReadListener?) {
        isLightHub = true;
        this.onReadListener = onReadListener;

        Log.d(TAG, "setLightHubReadListener: " + onReadListener + "，" + onReadListener);
    }
    /**
     * Replaces the slot without disconnecting the device that was in it.
     */
    fun setCurrentDevice(index: Int, device: BleRssiDevice?) {
        currentIndex = index
        bleRssiDevices[index] = device
    }
    val currentDevice: BleRssiDevice?
        get() {

        return bleRssiDevices[currentIndex]
    }

    fun isCurrentDeviceOnline(): Boolean {
        // Online means there is a current device and its connection state equals 2; every write,
        // read and notify helper here is gated on this check.
        return currentDevice != null  && currentDevice!!.getConnectionState() == 2
    }


    /**
     * Changes which slot every later read, write and queued command targets; no connection is
     * opened or closed.
     */
    fun switchCurrentDevice(index: Int) {
        currentIndex = index
    }

    fun startScan(callback: BleScanCallback<BleRssiDevice>) {
        // While a scan is already running the call is ignored, so the new callback is never
        // registered. Scans last 60000 ms.
        if (!ble.isScanning()) {
            Log.d(TAG, "startScan: 开始扫描")
            ble.startScan(callback, 60000)
        } else
            Log.d(TAG, "startScan: isScanning")
    }

    /**
     * Because the caller's callback replaces connectCallback, onReady here does not set the
     * current device or register notify and read.
     */
    fun connectDevice(device: BleRssiDevice, callback: BleConnectCallback<BleRssiDevice>) {
        deviceCMOSMap.clear();
        if (device.isDisconnected) {
            ble.disconnectAll();
        }
        ble.connect(device, callback)
    }

    fun connectDevice(device: BleRssiDevice, callback: OnConnectStatusChangeListener, enableNotify: Boolean = true) {
        this.enableNotify = enableNotify
        deviceCMOSMap.clear();
        onConnectStatusChangeListener = callback
        // The current device is dropped only when the target is disconnected and the current one
        // is connected; its slot is then emptied before connecting.
        if (device.isDisconnected == true) {
            if (currentDevice != null && currentDevice!!.isConnected == true) {
                ble.disconnect(currentDevice);
                setCurrentDevice(currentIndex, null)
            }
        }
        ble.connect(device, connectCallback)
    }

    fun setBleStatusCallback(callback: BleStatusCallback) {
        ble.setBleStatusCallback(callback)
    }

    fun setReadCallback() {
        if (isCurrentDeviceOnline()) {
            // A one-off read whose result is routed through readCallback's byte-1 dispatch.
            ble.read(currentDevice, readCallback)
        }
    }

    fun setReadCallback(device: BleRssiDevice, callback: BleReadCallback<BleRssiDevice>) {
        ble.read(device, callback)
    }

    fun setNoCallBack(device: BleRssiDevice, callback: BleNotifyCallback<BleRssiDevice>) {
        // Enables notify on a given device with the caller's callback, bypassing notifyCallback's
        // routing.
        ble.enableNotify(device, true, callback)
    }

    fun setNotifyCallBack() {
        Log.d(TAG, "setNotifyCallBack")
        if (isCurrentDeviceOnline()) {
            ble.enableNotify(currentDevice, true, notifyCallback)
        }
    }


    fun write(data: ByteArray) {
        // Only queues the data; the sender thread in init delivers it later. Nothing is returned,
        // and the data waits in the queue while the device is offline.
        Logger.d("===write===" + data.toHexString())
        cmdList.add(data)
    }

    fun write(data: ByteArray, callback: BleWriteCallback<BleRssiDevice>?): Boolean {
        Logger.d("===write===" + data.toHexString())
        // Writes immediately and bypasses the queue, returning false when offline; a null callback
        // falls back to the shared writeCallback.
        if (isCurrentDeviceOnline()) {
            return if (callback == null) {
                ble.write(currentDevice, data, writeCallback)
            } else {
                ble.write(currentDevice, data, callback)
            }
        }
        return false;
    }

    fun writeByUUID(service: UUID, characteristic: UUID, data: ByteArray, callback: BleWriteCallback<BleRssiDevice>?): Boolean {
        Logger.d("===write===" + data.toHexString())
        // Same fallback as write, but to an explicit service and characteristic.
        if (isCurrentDeviceOnline()) {
            return if (callback == null) {
                ble.writeByUuid(currentDevice, data, service, characteristic, writeCallback)
            } else {
                ble.writeByUuid(currentDevice, data, service, characteristic, callback)
            }
        }
        return false
    }

    /**
     * ota
     */

    fun writeOta(data: ByteArray, callback: BleWriteCallback<BleRssiDevice>): Boolean {
        // Writes straight to the fixed fff0 service and fff3 characteristic. Returns false when
        // offline, otherwise whatever writeByUuid returns.
        Logger.d("===write ota===" + data.toHexString())

        if (!isCurrentDeviceOnline()) {
            Log.w(TAG, "writeOta: no device online")
            return false;
        }
        if (isCurrentDeviceOnline()) {
            return ble.writeByUuid(
                currentDevice,
                data,
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"),
                callback
            )
        }
        return false
    }

    fun checkOta(fileInfo: FileInfo?, deviceVersionInfo: VersionInfo?): Boolean {
        if (null == deviceVersionInfo) {
            Log.w(TAG, "checkOta: null == deviceVersionInfo")
            return false
        }
        if (null == fileInfo) {
            Log.w(TAG, "checkOta: null == fileInfo")
            return false
        }
        // Any nonzero fileInfo.app returns true whether the file is newer or older; for example,
        // file app 3 against device app 5 logs "down" and still returns true. dev is compared only
        // when app is 0, and both being 0 returns false.
        if (0 != fileInfo.app) {
            if (fileInfo.app > deviceVersionInfo.app) {
                Log.d(TAG, "checkOta:app can ota up")
            } else {
                Log.d(TAG, "checkOta:app can ota down")
            }
            return true;
        } else if (0 != fileInfo.dev) {
            if (fileInfo.dev > deviceVersionInfo.dev) {
                Log.d(TAG, "checkOta:dev can ota up")
            } else {
                Log.d(TAG, "checkOta:dev can ota down")
            }

            return true;
        }
        Log.d(TAG, "checkOta: not need ota")

        return false;
    }

    fun startOta(data: ByteArray, callback: BleWriteCallback<BleRssiDevice>): Boolean {
        if (!isCurrentDeviceOnline()) {
            Log.w(TAG, "startOta: no device online")
            return false;
        }
        // Writes to OtaService's control characteristic with the caller's callback.
        if (isCurrentDeviceOnline()) {
            return ble.writeByUuid(
                currentDevice,
                data,
                OtaService.uuid_service,
                OtaService.uuid_characteristic_ctrl,
                callback
            )
        }
        return false;
    }

    fun writeChar(isData: Boolean, data: ByteArray) {
        if (!isCurrentDeviceOnline()) {
            Log.w(TAG, "writeChar: no device online")
            return
        }
        if (isCurrentDeviceOnline()) {
            // isData picks the data or control characteristic. writeByUuid's result is discarded
            // and the shared writeCallback only logs.
            ble.writeByUuid(
                currentDevice,
                data,
                OtaService.uuid_service,
                if (isData) OtaService.uuid_characteristic_data else OtaService.uuid_characteristic_ctrl,
                writeCallback
            )
        }
    }

    fun enableNotifyByUuid(otaNotifyCallback: BleNotifyCallback<BleRssiDevice>) {
        Log.d(TAG, "enableNotifyByUuid: " + otaNotifyCallback)
        if (isCurrentDeviceOnline()) {
            // Enables notify on OtaService's control characteristic so OTA replies go to the given
            // callback instead of notifyCallback.
            ble.enableNotifyByUuid(
                currentDevice,
                true,
                OtaService.uuid_service,
                OtaService.uuid_characteristic_ctrl,
                otaNotifyCallback
            )
        } else
            Log.d(TAG, "enableNotifyByUuid: not online")
    }

    fun enableNotifyByUuid(service: UUID, characteristic: UUID, otaNotifyCallback: BleNotifyCallback<BleRssiDevice>) {
        Log.d(TAG, "enableNotifyByUuid: " + otaNotifyCallback)
        // Unlike the overload above, this one does nothing and logs nothing when offline.
        if (isCurrentDeviceOnline()) {
            ble.enableNotifyByUuid(currentDevice, true, service, characteristic, otaNotifyCallback)
        }
    }

    fun setOtaMtu(packetSize: Int, callback: BleMtuCallback<BleRssiDevice>) {
        if (isCurrentDeviceOnline()) {
            // Requests packetSize plus the 3-byte ATT write header, so a packetSize of 20 asks for
            // an MTU of 23.
            ble.setMTU(currentDevice!!.getBleAddress(), packetSize + 3, callback)
        }
    }

    interface OnReadListener {
        /**
         * data depends on the route: DeviceCMOS, DeviceLow, a single Byte or the raw ByteArray, as
         * chosen in readCallback and notifyCallback.
         */
        abstract fun readData(type: Int, data: Any)
    }

    interface OnConnectStatusChangeListener {
        abstract fun onConnectionChanged(device: BleRssiDevice)

        /**
         * 蓝牙连接失败
         *
         * @param device
         * @param errorCode
         */
        abstract fun onConnectException(device: BleRssiDevice?, errorCode: Int)

        /**
         * 连接超时,就是在设置的时间内未连接上
         */
        abstract fun onConnectTimeOut(device: BleRssiDevice?)

        /**
         * 连接取消
         *
         * @param device
         */
        abstract fun onConnectCancel(device: BleRssiDevice?)

        /**
         * 初始化完成
         *
         * @param device
         */
        abstract fun onReady(device: BleRssiDevice)
    }

    fun destroy() {
        // Disconnects everything first, then clears the singleton so the next get() builds a new
        // helper, and finally stops this helper's sender loop.
        ble.disconnectAll()

        instance = null
        isDisWrite = true;

    }


}
