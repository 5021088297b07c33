/*
 * Runs a Bluetooth LE device picker: it checks or requests the runtime Bluetooth permissions,
 * switches the adapter on, scans through the shared BleHelper and lists only devices whose names
 * carry one of two fixed prefixes. A MultiStateContainer swaps among five pages (permission,
 * searching, list, connected, nothing found), and every swap goes through setViewVisibility, which
 * also records whether the permission page is up. Tapping a listed device either adopts an
 * existing connection or starts a new one. Once connected, connectStatusChange enables
 * notifications and writes a probe byte, and notifyCallback checks the reply against the stored
 * suit type. On a mismatch it disconnects and searches again, while a timer restarted with every
 * search shows the empty page if nothing was found after a minute.
 */
package com.ixtania.syrobot.ble.search

import android.Manifest
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.BleLog
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.miveria.base.util.PermissionsUtil
import com.miveria.base.util.Preference
import com.sysaro.multistateview.MultiStateContainer
import com.sysaro.multistateview.MultiStatePage
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.DeviceAdapter
import com.ixtania.syrobot.ble.HexUtil
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.state.BleConnectedState
import com.ixtania.syrobot.ble.search.state.BleNullDeviceState
import com.ixtania.syrobot.ble.search.state.BlePermissionState
import com.ixtania.syrobot.ble.search.state.BleSearchState
import com.ixtania.syrobot.ble.search.state.DeviceListState
import com.ixtania.syrobot.databinding.ActivityBleDeviceStateBinding
import com.ixtania.syrobot.ext.addTo
import com.ixtania.syrobot.mvp.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import java.util.Timer
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.concurrent.timer

class Ble0xDevListStateActivity : BaseActivity<ActivityBleDeviceStateBinding>() {
    /**
     * Slot under which BleHelper stores the chosen device; onResume reloads it from the "index"
     * extra, and it stays 0 when that extra is absent.
     */
    private var deviceIndex: Int = 0
    private lateinit var multiStateContainer: MultiStateContainer
    /**
     * Replaced on every search; its task cancels it after the first run, so it fires once.
     */
    var timer: Timer? = null

    /**
     * Backing list shared with mAdapter and DeviceListState; each change here is followed by
     * notifyDataSetChanged.
     */
    private val mDevices = arrayListOf<BleRssiDevice>()
    private val mAdapter: DeviceAdapter by lazy { DeviceAdapter(mDevices) }
    /**
     * Read from the "suitType" preference; it picks the characteristic UUIDs in init, is handed to
     * two pages, and selects the reply check in notifyCallback.
     */
    private var mSuitType: Int by Preference.int("suitType")

    private val blePermissionState = BlePermissionState()
    private val deviceListState = DeviceListState()
    private val bleSearchState = BleSearchState()
    internal val bleConnectedState = BleConnectedState()
    private val bleNullDeviceState = BleNullDeviceState()
    /**
     * Mirrors the permission page, so an adapter-on event does not replace that page with the
     * search page.
     */
    private var isPermissionShown = false

    /**
     * API 31 and above uses the BLUETOOTH_SCAN/ADVERTISE/CONNECT permissions; older releases use
     * BLUETOOTH plus location.
     */
    private fun isAndroid12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    override fun getViewBinding(): ActivityBleDeviceStateBinding {
        return ActivityBleDeviceStateBinding.inflate(layoutInflater)
    }

    /**
     * Wires the page callbacks first, then sets the characteristic UUIDs on the library options
     * before the first scan below can start.
     */
    override fun init() {
        multiStateContainer = MultiStatePage.bindMultiState(binding.viewContentContainer)
        blePermissionState.setClickListener(object : BlePermissionState.OnClick {
            override fun onAllow() {
                permissionRequest()
            }

            override fun onRefuse() {
                finish()
            }
        })
        bleSearchState.setClickListener(mSuitType, object : BleSearchState.OnClick {
            override fun onSearch() {
                searchDevice()
                setViewVisibility(false, false, true, false, false)
            }

        })
        deviceListState.init(mAdapter, mDevices).setClickListener(object : DeviceListState.OnFunctionCallback {
            override fun onRefreshClick() {
                mDevices.clear()
                mAdapter.notifyDataSetChanged()
                searchDevice()
            }

            override fun showConnectSuccess() {
            }
        })
        bleConnectedState.setClickListener(object : BleConnectedState.OnClick {
            override fun onSearch() {
                finish()
            }
        })
        bleNullDeviceState.setClickListener(mSuitType, object : BleNullDeviceState.OnClick {
            override fun onSearch() {
                searchDevice()
                setViewVisibility(false, false, true, false, false)
            }
        })
        // Suit type 4 writes to fff1 and reads fff2; every other type swaps the two.
        if (mSuitType == 4) {
            Ble.options().setUuidWriteCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")).setUuidReadCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))
        } else {
            Ble.options().setUuidWriteCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")).setUuidReadCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
        }
        // The status listener is registered before the adapter is enabled below.
        initBleStatus()
        // With permissions already granted, the adapter is switched on and the search starts;
        // otherwise the permission page waits for onAllow.
        if (isAndroid12()) {
            if (PermissionsUtil.hasPermission(this, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)) {
                val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                bluetoothManager.adapter.enable()
                setViewVisibility(false, false, true, false, false)
                searchDevice()
            } else {
                setViewVisibility(false, true, false, false, false)
            }
        } else {
            if (PermissionsUtil.hasPermission(this, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                bluetoothManager.adapter.enable()
                setViewVisibility(false, false, true, false, false)
                searchDevice()
            } else {
                setViewVisibility(false, true, false, false, false)
            }
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (position >= mDevices.size) {
                return@setOnItemClickListener
            }
            val selectDevice = mDevices[position]
            // An already connected device is adopted without a new connection: it becomes the
            // current device at deviceIndex and its otaVer is copied.
            if (selectDevice.isConnected) {
                toast(getString(R.string.blu_connect_succeed))
                setViewVisibility(false, false, false, true, false)
                BleHelper.get().setCurrentDevice(deviceIndex, mDevices[position])
                BleHelper.get().otaVer = selectDevice.otaVer
                // 下次读写重新设置回调
                BleHelper.get().setNotifyCallBack()

            } else {
                // The spinning loader doubles as a busy flag, so taps are ignored until a connect
                // callback calls hideLoading.
                if (rotateLoading.isStart) {
                    Log.d(TAG, " ble connecting loading")
                } else {
                    BleHelper.get().connectDevice(mDevices[position], connectStatusChange)
                    showLoading()
                    toast(getString(R.string.blu_connect_start))
                }
            }
        }
    }

    private fun startTimer() {
        // Fires once after 60000 ms; the task then calls stopTimer, so the 10000 ms period never
        // repeats. The task runs on the timer thread, so the page change is posted to the UI
        // thread.
        timer = timer(name = "", daemon = false, initialDelay = 60000, period = 10000) {
            Log.d(TAG, "扫描结束。。。")
            if (mDevices.size <= 0) {
                runOnUiThread {
                    setViewVisibility(false, false, false, false, true)
                }
            }
            stopTimer()
        }
    }

    /**
     * Called before each startTimer, so only the newest search keeps a pending timeout.
     */
    private fun stopTimer() {
        try {
            timer?.cancel()
        } catch (e: Exception) {

        }
        Log.d(TAG, "stopTimer")
    }

    /**
     * Posts to the UI thread because scan, connect and timer callbacks call it from other threads.
     */
    private fun toast(text: String) {
        runOnUiThread { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads the index, clears the list and registers connectStatusChange again.
        intent.extras?.getInt("index")?.let { deviceIndex = it } // 设备序号，用于后续连接时使用
        mDevices.clear()
        mAdapter.notifyDataSetChanged()
        BleHelper.get().setConnectStatusChangeLis(connectStatusChange)
    }

    override fun setEvent() {
        super.setEvent()
    }

    private fun searchDevice() {
        // Order per search: clear the list, re-register the status listener, put the current
        // device back on top, restart the 60 s timeout, then scan. Everything runs on the UI
        // thread because callers include BLE and worker-thread callbacks.
        runOnUiThread {
            mDevices.clear()
            initBleStatus()
            toast(getString(R.string.blu_search_start))
            initDevice()
            stopTimer()
            startTimer()
            BleHelper.get().startScan(mSearchResponse)
        }
    }

    // 蓝牙搜索回调
    private val mSearchResponse = object : BleScanCallback<BleRssiDevice>() {

        override fun onLeScan(device: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
            // 不是我们的蓝牙，直接过滤
            device?.bleName?.let {
                // Devices without a name are dropped as well, since the let block only runs for a
                // non-null name.
                if (!it.startsWith("CaDA-") && !it.startsWith("CADA-")) {
                    return
                }
                showDevice(device, scanRecord)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Error code 2 switches the adapter off; other codes get only the library's default
            // handling.
            if (errorCode == 2) {
                val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                bluetoothManager.adapter.disable()
            }
        }
    }

    // 初始化已连接设备，显示在界面上
    private fun initDevice() {
        // Puts the current device at position 0 if it is not already listed, e.g. list [A, B] with
        // current C becomes [C, A, B]; searchDevice clears the list first, so normally it becomes
        // [C].
        val maskDevice = BleHelper.get().currentDevice
        if (maskDevice != null) {
            mDevices.any { it.bleAddress == maskDevice.bleAddress }.let { contained ->
                if (!contained) {
                    setViewVisibility(true, false, false, false, false)
                    mDevices.add(0, maskDevice)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    // 监听蓝牙开关状态
    private fun initBleStatus() {
        // The callback receives true when the adapter turns on and false when it turns off.
        BleHelper.get().setBleStatusCallback {
            BleLog.i(TAG, "onBluetoothStatusOn: 蓝牙是否打开>>>>:$it")
            // Only the "on" event restarts the search, which fails while the adapter is off, unless
            // the permission page still waits for the user; an "off" event changes nothing here.
            if (it && !isDestroyed && !isPermissionShown) {
                searchDevice()
                setViewVisibility(false, false, true, false, false)
            }
        }
    }

    // 连接状态回调
    private val connectStatusChange = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: " + device.connectionState)
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            // A failed connection clears the list and restarts the search from scratch.
            toast(getString(R.string.cmos_connect_error))
            mDevices.clear()
            mAdapter.notifyDataSetChanged()
            searchDevice()
            hideLoading()
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: " + device!!.bleAddress)
            toast(getString(R.string.cmos_connect_timeout))
            hideLoading()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: " + device!!.bleName)
            hideLoading()
        }

        // Shows the connected page in its checking state before the probe runs; the check result
        // arrives later in notifyCallback.
        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
            setViewVisibility(false, false, false, true, false)
            hideLoading()
            bleConnectedState.updateChecking()
            // A worker thread with 200 ms pauses enables notifications on ffe0/ffe4, then writes
            // the single byte parsed from "F9" to ffe5/ffe9. Any reply lands in notifyCallback.
            thread {
                Thread.sleep(200)
                BleHelper.get().enableNotifyByUuid(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"), notifyCallback)
                Thread.sleep(200)
                BleHelper.get().writeByUUID(UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"), HexUtil.stringToByteArray("F9"), writeCallback)
            }
        }

    }

    // 设备连接后监听数据的返回
    private val notifyCallback = object : BleNotifyCallback<BleRssiDevice>() {

        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            runOnUiThread {
                hideLoading()
            }
            val bytes = characteristic!!.value
            Logger.d("===BleReadCallback===" + HexUtil.bytesToHexString(bytes) + "," + mSuitType)
            // Type 6 accepts a reply whose first byte is 0xF9 or 0xF0 and whose third byte is
            // 0x0B; type 5 needs first byte 0xF9 and third byte 10. For example, F9 00 0B passes
            // for type 6, and F9 00 0A passes for type 5 but triggers reSearch for type 6. Replies
            // with other first bytes, and every other suit type, change nothing.
            when (mSuitType) {
                6 -> {
                    if (bytes[0] == 0xF9.toByte() || bytes[0] == 0xF0.toByte()) {
                        if (bytes[2].toInt() == 0xb) {
                            bleConnectedState.updateCheckSuccess()
                        } else {
                            reSearch()
                        }
                    }

                }

                5 -> {
                    if (bytes[0] == 0xf9.toByte()) {
                        if (bytes[2].toInt() == 10) {
                            bleConnectedState.updateCheckSuccess()
                        } else {
                            reSearch()
                        }
                    }
                }
            }

        }
    }

    /**
     * Marks the check as failed and drops every connection, then waits 200 ms off the UI thread
     * before showing the list page and searching again.
     */
    internal fun reSearch() {
        toast("设备不匹配")
        bleConnectedState.updateCheckError()
        BleHelper.get().ble.disconnectAll()
        thread(start = true) {
            Thread.sleep(200)
            runOnUiThread {
                setViewVisibility(true, false, false, false, false)
                searchDevice()
            }

        }
    }

    private val writeCallback = object : BleWriteCallback<BleRssiDevice>() {

        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            // Only logs; the check result comes from the notification, not from the write.
            Logger.d("onWriteSuccess=>" + (characteristic?.value?.let { HexUtil.bytesToHexString(it) }))
        }

        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
            Logger.d("onWriteFailed=>$failedCode")
        }
    }

    /**
     * Every call in this class sets exactly one flag to true; isPermissionShown is overwritten on
     * each call.
     */
    fun setViewVisibility(isListShow: Boolean, isPermissionShow: Boolean, isSearchShow: Boolean, isConnectSucceed: Boolean, isNullShow: Boolean) {
        isPermissionShown = isPermissionShow
        if (isPermissionShow) {
            multiStateContainer.show(blePermissionState)
        }
        if (isListShow) {
            multiStateContainer.show(deviceListState)
        }
        if (isSearchShow) {
            multiStateContainer.show(bleSearchState)
        }
        if (isConnectSucceed) {
            multiStateContainer.show(bleConnectedState)
        }
        if (isNullShow) {
            multiStateContainer.show(bleNullDeviceState)
        }
    }


    //显示已发现设备
    private fun showDevice(device: BleRssiDevice, scanRecord: ByteArray) {
        // 判断设备是否已经添加
        mDevices.find { it.bleAddress == device.bleAddress }?.let {
            mAdapter.setSeachMac(device.bleAddress)
            mAdapter.notifyDataSetChanged()
            return
        }
        // The first accepted result switches the page from searching to the list.
        setViewVisibility(true, false, false, false, false)


        var maskDevice: BleRssiDevice? = null
        val bleDevices = BleHelper.get().bleRssiDevices
        // Looks for the same address among BleHelper's devices that are connected; if several
        // match, the last one wins.
        for (device1 in bleDevices) {
            if (device1 != null && device1.bleAddress == device.bleAddress && device1.isConnected) {
                Log.d(TAG, "maskDevice != null && maskDevice.bleAddress.equals(it.bleAddress) && maskDevice.isConnected")
                maskDevice = device1
            }
        }
        // A device BleHelper already holds as connected is not added here, since initDevice
        // already shows the current device at the top.
        if (maskDevice != null) {
            Log.d(TAG, "showDevice: 已连接设备中包含此设备：" + device.bleAddress)
        } else {
            mDevices.add(device)
            mAdapter.notifyDataSetChanged()
        }

    }


    private val compositeDisposable = CompositeDisposable()

    /**
     * Disposes the pending permission subscriptions, cancels the timeout and stops any running
     * scan.
     */
    override fun onDestroy() {
        super.onDestroy()
        //动态权限
        compositeDisposable.dispose()
        stopTimer()
        BleHelper.get().ble.stopScan()
        hideLoading()
    }

    /**
     * The request emits true only if every listed permission is granted; in that case the adapter
     * is switched on and the search starts. On denial a toast appears and the permission page
     * stays, so the user can tap allow again.
     */
    private fun permissionRequest() {
        if (isAndroid12()) {
            RxPermissions(this)
                    .request(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
                    .subscribe { granted ->
                        if (granted) {
                            val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                            bluetoothManager.adapter.enable()
                            searchDevice()
                            setViewVisibility(false, false, true, false, false)
                        } else {
                            // 用户拒绝这些权限
                            toast(getString(R.string.blu_permission_hint))
                        }
                    }.addTo(compositeDisposable)
        } else {
            RxPermissions(this)
                    .request(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { granted ->
                        if (granted) {
                            val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                            bluetoothManager.adapter.enable()
                            searchDevice()
                            setViewVisibility(false, false, true, false, false)
                        } else {
                            // 用户拒绝这些权限
                            toast(getString(R.string.blu_permission_hint))
                        }
                    }.addTo(compositeDisposable)
        }
    }

    companion object {
        private const val TAG = "BleDevListActivity"
    }

}
