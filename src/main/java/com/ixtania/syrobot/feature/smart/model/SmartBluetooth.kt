/*
 * Runs a phone-side Bluetooth LE link in which the phone advertises a nine-byte payload, wrapped
 * by SmartUtils.getRfPayload, as manufacturer data, and listens for replies that echo its phone
 * ID. A caller checks permissions, calls initBle and initParam, then initAdvertise, which starts
 * threads running BluetoothAdvertiseThread and BlueScanThread and advertises a pairing frame. The
 * scan callback binds the first matching reply as the paired device and copies that device's three
 * bytes into the payload. A later pairing-footer reply switches advertising to command frames. The
 * payload is written by coroutines, the scan callback and updateDeviceId, all under
 * synchronized(payload).
 */
package com.ixtania.syrobot.feature.smart.model

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import cn.com.heaton.blelibrary.ble.utils.ByteUtils

import com.ixtania.syrobot.ext.addTo
import com.ixtania.syrobot.feature.smart.java.BlueScanThread
import com.ixtania.syrobot.feature.smart.java.BluetoothAdvertiseThread
import com.ixtania.syrobot.feature.smart.util.SmartUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object SmartBluetooth {

    private const val TAG = "SmartBluetooth"
    /**
     * Pairing frames carry A5 at payload[0] and 5C at payload[8], and command frames carry 7D and
     * 72; the scan callback compares byte 0 of each reply against the two footers.
     */
    private const val HEADER_PAIR: Byte = 0xA5.toByte()
    private const val FOOTER_PAIR: Byte = 0x5C.toByte()
    private const val HEADER_COMMAND: Byte = 0x7D.toByte()
    private const val FOOTER_COMMAND: Byte = 0x72.toByte()

    /**
     * Outgoing data is keyed by MANUFACTURER_ID, while incoming scan records are read under the
     * separate key MANUFACTURER_DATA_ID.
     */
    private const val MANUFACTURER_ID = 0xC200
    private const val MANUFACTURER_DATA_ID = 0xFFF0


    internal var mAdapter: BluetoothAdapter? = null
    internal var mAdvertiseData: AdvertiseData? = null

    var builder = AdvertiseData.Builder()

    /**
     * Both flags are reset to false just before their thread is created and set to true in
     * releaseAdvertise, alongside the interrupt.
     */
    var scanExit = false
    var advertiseExit = false
    private var deviceAliveFlagCallback: ((Int) -> Unit)? = null

    /**
     * These three bytes go into payload[1..3], and isValidDevice compares them with bytes 1..3 of
     * every reply.
     */
    private var phoneIdHex: ByteArray = byteArrayOf(0x01, 0x02, 0x03)
    /**
     * A five-byte prefix passed to getRfPayload; pairing resets its first three bytes to C2 C3 C4.
     */
    private val address = byteArrayOf(0xC2.toByte(), 0xC3.toByte(), 0xC4.toByte(), 0xC5.toByte(), 0xC6.toByte())
    /**
     * Layout: 0 header, 1..3 phone ID, 4..6 device bytes learned from replies (zeroed while
     * pairing), 7 control byte, 8 footer. Bytes 1..3 hold 01 02 03 until updateDeviceId runs.
     */
    internal val payload = byteArrayOf(
        HEADER_PAIR,  // Header
        phoneIdHex[0], phoneIdHex[1], phoneIdHex[2],  // Phone ID
        0x00, 0x00, 0x00, 0x00,  // Reserved Bytes
        FOOTER_PAIR,      // Footer
    )
    var smartAdvertiseData: SmartAdvertiseData? = null
    private var smartBleStatusCallback: ((SmartDeviceStatus) -> Unit)? = null
    private var blePermissionFlagCallback: ((Boolean) -> Unit)? = null
    private var scanThreadRestartFlagCallback: (() -> Unit)? = null
    private var systemBleError: (() -> Unit)? = null
    private var blePermissionLocationFlagCallback: (() -> Unit)? = null
    /**
     * Every assignment fires scanThreadRestartFlagCallback, even when the value is unchanged.
     */
    var scanNoResultTooLong: Boolean = false
        set(value) {
            field = value
            scanThreadRestartFlagCallback?.invoke()
        }
    var scanning = false
    var pause = false
    private var pairedDevice: String? = null
    private var advertiseJob: Job? = null
    private var reAdvertiseJob: Job? = null

    private var advertiseThread: Thread? = null
    private var scanThread: Thread? = null
    private var mManager: BluetoothManager? = null
    private var mAdvertiseSettings: AdvertiseSettings? = null
    /**
     * BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT are runtime permissions from API
     * 31 (S) onward, so the permission set depends on this check.
     */
    private fun isAndroid12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    private fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }

    /**
     * Below Android 12 the grant is reported only when GPS or network location is on; otherwise
     * only the location callback fires and the permission callback is not called. Adding the
     * subscription to compositeDisposable lets the caller end it by disposing.
     */
    fun checkPermission(activity: AppCompatActivity, compositeDisposable: CompositeDisposable) {
        if (isAndroid12()) {
            //check android 12
            RxPermissions(activity)
                .request(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                ).subscribe { granted ->
                    updateBlePermission(granted)
                }.addTo(compositeDisposable)
        } else {
            //check android 11 and below
            RxPermissions(activity)
                .request(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                ).subscribe { granted ->
                    if (isLocationEnabled(activity)) {
                        updateBlePermission(granted)
                    } else {
                        blePermissionLocationFlagCallback?.invoke()
                    }
                }.addTo(compositeDisposable)
        }
    }

    fun updateDeviceId(deviceId: String) {
        pause = false
        // Parses hex pairs, so "0A1B2C" becomes 0x0A, 0x1B, 0x2C. Fewer than six hex characters
        // makes the copy below throw, and non-hex text throws NumberFormatException.
        phoneIdHex = deviceId.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        synchronized(payload) { System.arraycopy(phoneIdHex, 0, payload, 1, 3) }
    }

    fun initParam() {
        // 获取广播开始的设置信息，如功率和时限
        mAdvertiseSettings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)//广播模式（低延时）
            .setConnectable(true)
            .setTimeout(0)//广播时长。0为不限制
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)//广播发射功率级别（高）
            .build()
    }

    /**
     * When no adapter exists, mAdapter keeps its earlier value and the permission callback
     * receives false.
     */
    fun initBle(context: Context) {
        mManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        val adapter = mManager?.adapter
        if (adapter != null) {
            mAdapter = adapter
        } else {
            Log.e(TAG, "Bluetooth not supported")
            updateBlePermission(false)
        }
    }

    fun initAdvertise(context: Context) {
        Log.d(TAG, "initAdvertise," + advertiseThread + "," + scanThread)
        // Shares the class lock with releaseAdvertise; a thread is recreated only when missing or
        // dead, so repeated calls never run two copies.
        synchronized(SmartBluetooth::class.java) {
            if (advertiseThread == null || !advertiseThread!!.isAlive) {
                advertiseExit = false
                advertiseThread = Thread(BluetoothAdvertiseThread(context))
                advertiseThread!!.start()
            }
            if (scanThread == null || !scanThread!!.isAlive) {
                scanExit = false
                scanThread = Thread(BlueScanThread(context))
                scanThread!!.start()
            }

        }
        // Always restarts pairing, which clears pairedDevice.
        advertiseCommand(true)
        Log.d(TAG, "initAdvertise," + advertiseThread + "," + scanThread)
    }

    fun releaseAdvertise() {
        Log.d(TAG, "releaseAdvertise," + advertiseThread + "," + scanThread)
        // Dropping the references makes the next initAdvertise build fresh threads.
        synchronized(SmartBluetooth::class.java) {
            scanExit = true
            scanThread?.interrupt()
            scanThread = null
            advertiseExit = true
            advertiseThread?.interrupt()
            advertiseThread = null

        }
    }

    fun rePair() {
        // Clears the binding and the address prefix, then advertises a pairing frame.
        advertiseCommand(true)
    }

    /**
     * Only the status, permission and alive callbacks are cleared here.
     */
    fun release() {
        releaseAdvertise()
        reAdvertiseJob?.cancel()
        reAdvertiseJob = null

        smartBleStatusCallback = null
        blePermissionFlagCallback = null
        deviceAliveFlagCallback = null
    }

    fun pause() {
        // updateDeviceId sets this back to false.
        synchronized(this) { pause = true }
    }

    fun onSystemError() {
        systemBleError?.invoke()
    }

    /**
     * Blocks the caller for up to 10 polls of 500 ms each for off and again for on, about 10 s in
     * total. The toggle is skipped when the adapter is already disabled. Threads stopped here stay
     * stopped until initAdvertise runs again.
     */
    fun completeReset(context: Context) {
        releaseAdvertise()
        try {
            mAdapter?.let { adapter ->
                if (adapter.isEnabled) { //重启需要注意状态
                    adapter.disable()
                    var times = 0
                    while (mAdapter?.state != BluetoothAdapter.STATE_OFF && times < 10) {
                        Thread.sleep(500)
                        times++
                    }
                    adapter.enable()
                    times = 0
                    while (mAdapter?.state != BluetoothAdapter.STATE_ON && times < 10) {
                        Thread.sleep(500)
                        times++
                    }
                }
            }
            initBle(context)
            initParam()
            updateBleStatus(SmartDeviceStatus.Init)
        } catch (e: Exception) {
            Log.e(TAG, "重置蓝牙失败: ${e.message}")
            initBle(context)
            initParam()
            updateBleStatus(SmartDeviceStatus.Init)
        }
    }

    private fun isValidDevice(data: ByteArray): Boolean {
        // Seven bytes are needed because the scan callback reads indices 4..6 after this check.
        if (data.size < 7) return false
        return data[1] == phoneIdHex[0]
                && data[2] == phoneIdHex[1]
                && data[3] == phoneIdHex[2]
    }

    /**
     * Maps a scan error code to text, logs it and reports Init status.
     */
    private fun handleScanError(errorCode: Int) {
        val msg = when (errorCode) {
            ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "Scan already started"

            ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "Registration failed"

            ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "Feature unsupported"

            else -> "Unknown error ($errorCode)"
        }
        Log.e(TAG, "Scan failed: $msg")
        updateBleStatus(SmartDeviceStatus.Init)
    }

    /**
     * When speed is 0, forward is forced true, so (speed 0, forward false) still encodes forward.
     * Pairing zeroes payload[4..6]; commanding writes only payload[7] and keeps the learned device
     * bytes.
     */
    fun advertiseCommand(
        isPairing: Boolean,
        turnStart: Boolean = false,
        turnDirection: Boolean = false,
        speed: Int = 0,
        forward: Boolean = true,
    ) {
        val mForward = if (speed == 0) true else forward
        if (isPairing) {
            pairedDevice = null
            address[0] = 0xC2.toByte()
            address[1] = 0xC3.toByte()
            address[2] = 0xC4.toByte()
        }
        // Each call makes a new scope. Cancelling the previous job stops it if it has not yet
        // passed the isActive check inside the lock, so the latest call's data wins.
        advertiseJob?.cancel()
        advertiseJob = CoroutineScope(SupervisorJob() + Dispatchers.Default).launch(
            Dispatchers.Default
        ) {
            synchronized(payload) {
            if (!isActive) return@launch
            // 更新广播数据
            payload[0] = if (isPairing) HEADER_PAIR else HEADER_COMMAND
            payload[8] = if (isPairing) FOOTER_PAIR else FOOTER_COMMAND

            if (isPairing) {
                payload[4] = 0x00
                payload[5] = 0x00
                payload[6] = 0x00
            } else {
                payload[7] = SmartUtils.createControlByte(turnStart, turnDirection, speed, mForward)
            }

            // createBlePayload locks payload again; this is allowed because Java monitors are
            // reentrant on the same thread.
            mAdvertiseData = builder.addManufacturerData(MANUFACTURER_ID, createBlePayload()).build()

            // When the adapter is missing or disabled, smartAdvertiseData keeps its previous
            // value.
            if (mAdapter?.let { it.isEnabled && (mAdvertiseData != null) } == true) {
                smartAdvertiseData = SmartAdvertiseData(
                    mAdvertiseData ?: return@launch,
                    true,
                    isPairing,
                    turnStart,
                    turnDirection,
                    speed,
                    mForward
                )
            }
            }
        }
    }

    internal fun createBlePayload(): ByteArray {
        // Sized as 5 address bytes + 3 + 9 payload bytes + 2 = 19 bytes, which getRfPayload fills.
        val rfPayload = ByteArray(address.size + 3 + payload.size + 2)
        synchronized(payload) { SmartUtils.getRfPayload(address, address.size, payload, payload.size, rfPayload) }
        return rfPayload
    }

    private fun updateBleStatus(newStatus: SmartDeviceStatus) {
        smartBleStatusCallback?.invoke(newStatus)
    }

    private fun updateBlePermission(show: Boolean) {
        blePermissionFlagCallback?.invoke(show)
    }

    /**
     * Replaces all six callbacks at once; release later nulls only three of them.
     */
    fun registerCallback(
        smartBleStatusCallback: (SmartDeviceStatus) -> Unit,
        blePermissionFlagCallback: (Boolean) -> Unit,
        deviceAliveFlagCallback: (Int) -> Unit,
        scanThreadRestartFlagCallback: () -> Unit,
        systemBleError: () -> Unit,
        blePermissionLocationFlagCallback: () -> Unit
    ) {
        SmartBluetooth.smartBleStatusCallback = smartBleStatusCallback
        SmartBluetooth.blePermissionFlagCallback = blePermissionFlagCallback
        SmartBluetooth.deviceAliveFlagCallback = deviceAliveFlagCallback
        SmartBluetooth.scanThreadRestartFlagCallback = scanThreadRestartFlagCallback
        SmartBluetooth.systemBleError = systemBleError
        SmartBluetooth.blePermissionLocationFlagCallback = blePermissionLocationFlagCallback
    }

    var scanStartCallback: ScanCallback = object : ScanCallback() {
        // The first valid reply after a pairing reset only records bytes 4..6 as hex and returns.
        // Later replies act only if their bytes match that record.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            //Make sure scanRecord is not null
            val scanRecord = result.scanRecord ?: return

            // Get manufacturer specific data
            val manufacturerData = scanRecord.getManufacturerSpecificData(MANUFACTURER_DATA_ID)
            if ((manufacturerData == null) || !isValidDevice(manufacturerData)) return

            if (pairedDevice == null) {
                pairedDevice = ByteUtils.toHexString(manufacturerData.copyOfRange(4, 7))
                return
            }
            if (pairedDevice == ByteUtils.toHexString(manufacturerData.copyOfRange(4, 7))) {
                synchronized(payload) {
                    // Masking with 0xFF and converting back to a byte leaves the value unchanged,
                    // so this is a plain copy.
                    payload[4] = (manufacturerData[4].toInt() and 0xFF).toByte()
                    payload[5] = (manufacturerData[5].toInt() and 0xFF).toByte()
                    payload[6] = (manufacturerData[6].toInt() and 0xFF).toByte()
                }
                when (manufacturerData[0].toInt() and 0xFF) {
                    // A reply ending its pairing cycle (byte 0 = 5C) triggers command advertising
                    // with default arguments: no turn, speed 0, forward.
                    FOOTER_PAIR.toInt() and 0xFF -> advertiseCommand(false)
                    FOOTER_COMMAND.toInt() and 0xFF -> updateBleStatus(SmartDeviceStatus.Commanding)
                }

                // Any reply from the paired device, whatever its byte 0, signals a restart and
                // reports alive with 0.
                scanThreadRestartFlagCallback?.invoke()
                // Update device alive status
                deviceAliveFlagCallback?.invoke(0)
            } else {
                Log.d(
                    TAG,
                    "onScanResult: 该设备不是配对设备：pairedDevice:" + pairedDevice + "," + ByteUtils.toHexString(manufacturerData.copyOfRange(4, 7))
                )
            }
        }

        // Only logs the failure; status is not changed here.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Log.e(
                TAG,
                "蓝牙扫描失败" + getErrorDesc(errorCode)
            )
        }

        private fun getErrorDesc(errorCode: Int): String {
            return when (errorCode) {
                SCAN_FAILED_ALREADY_STARTED -> "扫描已经启动"

                SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED"

                SCAN_FAILED_INTERNAL_ERROR -> "SCAN_FAILED_INTERNAL_ERROR"

                SCAN_FAILED_FEATURE_UNSUPPORTED -> "SCAN_FAILED_FEATURE_UNSUPPORTED"

                SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES -> "SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES"

                SCAN_FAILED_SCANNING_TOO_FREQUENTLY -> "SCAN_FAILED_SCANNING_TOO_FREQUENTLY"
                else -> "未知错误"
            }
        }
    }
}
