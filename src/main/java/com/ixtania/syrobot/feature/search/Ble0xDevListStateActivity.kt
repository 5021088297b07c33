/*
 * Lets the user find and connect to a suit over Bluetooth LE, showing one page at a time in a
 * multi-state container: the permission request, searching, the device list, the connected check,
 * or nothing found. At startup it checks the permissions for the Android version, enables the
 * adapter and calls searchDevice, which clears the list, restarts a one-minute timer and starts a
 * scan whose matches flow into showDevice. Tapping an entry connects through BleHelper with
 * connectStatusChange as the listener. When the connection is ready, onReady enables a
 * notification and writes a 0xF9 command. notifyCallback then checks the reply against the stored
 * suit type and either marks the check a success or disconnects and searches again. mDevices is
 * shared by the adapter, the scan callback and the timer thread.
 */
package com.ixtania.syrobot.feature.search

import android.Manifest
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.os.Build
import android.util.Log
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.BleLog
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.DeviceAdapter
import com.ixtania.syrobot.data.SUIT_TYPE_BLE01
import com.ixtania.syrobot.data.SUIT_TYPE_BLE02
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.databinding.ActivityBleDeviceStateBinding
import com.ixtania.syrobot.ext.addTo
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.ext.toHexByteArray
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.search.state.BleConnectedState
import com.ixtania.syrobot.feature.search.state.BleNullDeviceState
import com.ixtania.syrobot.feature.search.state.BlePermissionState
import com.ixtania.syrobot.feature.search.state.BleSearchState
import com.ixtania.syrobot.feature.search.state.DeviceListState
import com.ixtania.syrobot.util.common.PermissionsUtil
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.multistateview.MultiStateContainer
import com.ixtania.syrobot.widget.multistateview.MultiStatePage
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlin.concurrent.thread

class Ble0xDevListStateActivity : BaseActivity<ActivityBleDeviceStateBinding>() {

    companion object {
        private const val TAG = "BleDevListActivity"
    }

    /**
     * Lazy, so the adapter is built on first use in init, after mDevices below has been
     * initialised; both then share the same list instance, and every change to mDevices must be
     * followed by notifyDataSetChanged.
     */
    private val mAdapter: DeviceAdapter by lazy { DeviceAdapter(mDevices) }
    private val mDevices = ArrayList<BleRssiDevice>()

    /**
     * Slot passed to BleHelper.setCurrentDevice, taken from the "index" intent extra in onResume
     * and 0 when that extra is absent.
     */
    private var deviceIndex = 0

    /**
     * Read through the Preference.int delegate under the key "suitType"; it picks the read and
     * write characteristics in init and the expected reply in notifyCallback.
     */
    private var mSuitType: Int by Preference.int("suitType")

    /**
     * From API 31 (S) the code asks for the runtime permissions BLUETOOTH_SCAN,
     * BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT instead of location plus the legacy Bluetooth
     * permissions.
     */
    private val isAndroid12: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    private var blePermissionState = BlePermissionState()
    private var deviceListState = DeviceListState()
    private var bleSearchState = BleSearchState()
    private var bleConnectedState = BleConnectedState()
    private var bleNullDeviceState = BleNullDeviceState()

    private lateinit var multiStateContainer: MultiStateContainer

    override fun getViewBinding(): ActivityBleDeviceStateBinding =
        ActivityBleDeviceStateBinding.inflate(layoutInflater)

    override fun init() {

        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)

        binding.ivBack.onClick { finish() }
        multiStateContainer = MultiStatePage.bindMultiState(binding.viewContentContainer)

        // Allowing starts the runtime permission request, and refusing closes the screen, since
        // nothing here works without these permissions.
        blePermissionState.setClickListener(object :
            BlePermissionState.OnClick {
            override fun onAllow() {
                permissionRequest()
            }

            override fun onRefuse() {
                finish()
            }
        })

        bleSearchState.setClickListener(mSuitType, object :
            BleSearchState.OnClick {
            override fun onSearch() {
                searchDevice()
                setViewVisibility(false, false, true, false, false)
            }
        })

        // Refresh empties the list before searchDevice so the user sees it start again from
        // nothing, and a successful connection needs no action from this page.
        deviceListState.init(mAdapter, mDevices).setClickListener(object :
            DeviceListState.OnFunctionCallback {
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

        // The draw bot uses fff1 for writing and fff2 for reading, and every other suit type swaps
        // the two; this must be set before any connection is made.
        if (SUIT_TYPE_DRAW_BOT == mSuitType) {
            Ble.options()
                .setUuidWriteCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
                .setUuidReadCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))
        } else {
            Ble.options()
                .setUuidWriteCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))
                .setUuidReadCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
        }

        // Registered before any scan so that turning Bluetooth on later restarts the search.
        initBleStatus()

        // Both branches do the same thing once the permission set for their API level is held:
        // enable the adapter, show the searching page and scan. Without the permissions they show
        // the permission page and wait for onAllow.
        if (isAndroid12) {
            if (PermissionsUtil.hasPermission(
                    this,
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                )
            ) {
                val mBluetoothManager =
                    getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = mBluetoothManager.adapter
                bluetoothAdapter.enable()
                setViewVisibility(false, false, true, false, false)
                searchDevice()
            } else {
                setViewVisibility(false, true, false, false, false)
            }
        } else {
            if (PermissionsUtil.hasPermission(
                    this, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    )
                )
            ) {

                val mBluetoothManager =
                    getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = mBluetoothManager.adapter
                bluetoothAdapter.enable()
                setViewVisibility(false, false, true, false, false)
                searchDevice()
            } else {
                setViewVisibility(false, true, false, false, false)
            }
        }

        mAdapter.setOnItemClickListener { _, _, i ->
            if (i >= mDevices.size) return@setOnItemClickListener
            val device = mDevices[i]
            // An entry that is already connected is not connected again. It is registered as the
            // current device at deviceIndex, its otaVer is copied, and the notify callback is set
            // up again.
            if (device.isConnected) {
                toast(getString(R.string.blu_connect_succeed))
                setViewVisibility(false, false, false, true, false)
                BleHelper.get().setCurrentDevice(deviceIndex, device)
                BleHelper.get().otaVer = device.otaVer
                BleHelper.get().setNotifyCallBack()
            } else {
                // While the loading indicator runs, a connection attempt is still pending, so
                // further taps are ignored until a connectStatusChange callback hides it.
                if (rotateLoading.isStart) {
                    Log.d(TAG, " ble connecting loading")
                    return@setOnItemClickListener
                }
                mDevices[i].let { BleHelper.get().connectDevice(it, connectStatusChange) }
                showLoading()
                toast(getString(R.string.blu_connect_start))
            }
        }
    }

    /**
     * Timer that ends a search; searchDevice replaces it each time.
     */
    var timer: Timer? = null

    private fun startTimer() {
        // Fires after 1 * 60 * 1000 = 60000 ms. The 10 s period never applies, because run cancels
        // the timer on its first pass, so each search gets a single check one minute after it
        // starts.
        val newTimer = Timer("", false)
        newTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Log.d(TAG, "扫描结束。。。")
                // Runs on the timer thread. The page switches to the nothing-found page only when
                // no device was added during that minute, and only on the UI thread.
                if (mDevices.size <= 0) {
                    runOnUiThread {
                        setViewVisibility(false, false, false, false, true)
                    }
                }
                stopTimer()
            }
        }, 1 * 60 * 1000L, 1000 * 10L)
        timer = newTimer
    }

    private fun stopTimer() {
        // Exceptions from cancel are swallowed, so stopTimer can be called when no timer exists or
        // when it is already cancelled.
        try {
            timer?.cancel()
        } catch (e: Exception) {
        }
        Log.d(TAG, "stopTimer")
    }

    private fun toast(text: String) {
        runOnUiThread {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps the previous deviceIndex when the extra is missing.
        intent.extras?.getInt("index")?.let {
            deviceIndex = it
        }
        // The list is emptied on every resume, and the connect listener is registered again in
        // case another screen replaced it in BleHelper.
        mDevices.clear()
        mAdapter.notifyDataSetChanged()
        BleHelper.get().setConnectStatusChangeLis(connectStatusChange)
    }

    override fun setEvent() {
        super.setEvent()
    }

    private fun searchDevice() {
        // Posted to the UI thread because callers include permission subscriptions, Bluetooth
        // status changes and GATT callbacks. The order matters: clear, put the current device
        // first, reset the timer, then scan.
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

    /**
     * Only called right after mDevices was cleared, so the duplicate loop finds nothing. A
     * non-null current device always goes to index 0 and switches to the list page, even before
     * the scan reports anything.
     */
    private fun initDevice() {
        val device: BleRssiDevice? = BleHelper.get().currentDevice
        device?.let {
            for (bleDevice in mDevices) {
                if (bleDevice.bleAddress == it.bleAddress)
                    return
            }
            setViewVisibility(true, false, false, false, false)
            mDevices.add(0, it)
            mAdapter.notifyDataSetChanged()
        }
    }

    private val mSearchResponse = object : BleScanCallback<BleRssiDevice>() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Only the registration failure error disables the adapter. Every other error code is
            // handled by the superclass alone.
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                val mBluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                mBluetoothManager.adapter.disable()
            }
        }

        override fun onLeScan(device: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
            // Devices with a null name, or a name without one of the two accepted prefixes, are
            // silently dropped.
            device?.let {
                if (it.bleName != null && (it.bleName.startsWith("CaDA-") || it.bleName.startsWith(
                        "CADA-"
                    ))
                ) {
                    showDevice(it, scanRecord)
                }
            }
        }

    }

    private fun initBleStatus() {
        BleHelper.get().setBleStatusCallback { statusOn ->
            BleLog.i(TAG, "onBluetoothStatusOn: 蓝牙是否打开>>>>:$statusOn")
            // Turning Bluetooth on restarts the search, which fails while the adapter is off,
            // unless the permission page still waits for the user; turning it off changes nothing
            // here.
            if (statusOn && !isDestroyed && multiStateContainer.state !== blePermissionState) {
                searchDevice()
                setViewVisibility(false, false, true, false, false)
            }
        }

    }

    private fun showDevice(device: BleRssiDevice, scanRecord: ByteArray) {
        // Addresses are the key. A repeat sighting adds nothing; it sets the adapter's seachMac to
        // that address and redraws.
        for (bleDevice in mDevices) {
            if (bleDevice.bleAddress == device.bleAddress) {
                mAdapter.seachMac = device.bleAddress
                mAdapter.notifyDataSetChanged()
                return
            }
        }

        // Any new match switches to the list page, even if the entry is then skipped below.
        setViewVisibility(true, false, false, false, false)

        var isInclude = false
        // A device that BleHelper already holds as connected under the same address is not added;
        // a held entry that is not connected does not block it.
        BleHelper.get().bleRssiDevices.forEach {
            if (it != null && it.bleAddress.equals(device.bleAddress) && it.isConnected) {
                Log.d(TAG, "maskDevice != null && maskDevice.bleAddress.equals(it.bleAddress) && maskDevice.isConnected")
                isInclude = true
            }
        }

        if (isInclude) {
            Log.d(TAG, "showDevice: 已连接设备中包含此设备：${device.bleAddress}")
        } else {
            mDevices.add(device)
            mAdapter.notifyDataSetChanged()
        }
    }

    private val connectStatusChange = object : BleHelper.OnConnectStatusChangeListener {
        // Only logged; the pages change in the other callbacks.
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        // A failed connection clears the list and restarts the whole search, whereas a timeout or
        // a cancel only stops the loading indicator.
        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
            mDevices.clear()
            mAdapter.notifyDataSetChanged()
            searchDevice()
            hideLoading()
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            toast(getString(R.string.cmos_connect_timeout))
            hideLoading()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
            hideLoading()
        }

        // The connected page is shown at once, but the check is still pending. The worker thread
        // enables notification on ffe0/ffe4 before writing F9 to ffe5/ffe9, so that the reply
        // reaches notifyCallback, and the two steps are spaced 200 ms apart.
        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
            setViewVisibility(false, false, false, true, false)
            hideLoading()

            bleConnectedState.updateChecking()
            // 0xF9
            thread {
                // 延时200ms,
                Thread.sleep(200L)
                BleHelper.get().enableNotifyByUuid(
                    UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"),
                    notifyCallback
                )

                // 延时200ms,

                Thread.sleep(200L)
                BleHelper.get().writeByUUID(
                    UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"),
                    "F9".toHexByteArray(),
                    writeCallback
                )
            }
        }
    }

    /**
     * Called when the reply names the wrong suit. It disconnects every device and, after 200 ms,
     * goes back to the list page on the UI thread and starts a new scan.
     */
    private fun reSearch() {
        toast("设备不匹配")
        bleConnectedState.updateCheckError()

        BleHelper.get().ble.disconnectAll()

        thread {
            // 延时200ms,
            Thread.sleep(200L)
            runOnUiThread {
                setViewVisibility(true, false, false, false, false)
                searchDevice()
            }
        }
    }

    /**
     * Any notification stops the loading indicator, and only replies whose first byte matches are
     * checked.
     */
    private val notifyCallback = object : BleNotifyCallback<BleRssiDevice>() {
        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            runOnUiThread { hideLoading() }
            characteristic!!.value!!.let {
                Logger.d("===BleReadCallback===${it.toHexString()},${mSuitType}")
                // The reply to 0xF9 identifies the suit model in its third byte
                when (mSuitType) {
                    // Example: for BLE01 the reply F9 xx 0A marks success, while F9 xx 0B triggers
                    // reSearch. For BLE02 the first byte may be F9 or F0 and the third byte must
                    // be 0B. Other suit types leave the check pending.
                    SUIT_TYPE_BLE01 -> {
                        if (it[0] == 0xF9.toByte()) {
                            if (it[2] == 0x0A.toByte()) {
                                bleConnectedState.updateCheckSuccess()
                            } else {
                                reSearch()
                            }
                        }
                    }
                    SUIT_TYPE_BLE02 -> {
                        if (it[0] == 0xF9.toByte() || it[0] == 0xF0.toByte()) {
                            if (it[2] == 0x0B.toByte()) {
                                bleConnectedState.updateCheckSuccess()
                            } else {
                                reSearch()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only logs the result; the outcome of the F9 write is judged from the notification reply, not
     * here.
     */
    private var writeCallback = object : BleWriteCallback<BleRssiDevice>() {
        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            val hexString = characteristic?.value?.toHexString()
            Logger.d("onWriteSuccess=>$hexString")
        }

        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
            Logger.d("onWriteFailed=>$failedCode")
        }
    }

    /**
     * The flags are checked in a fixed order: permission, list, search, connected, nothing found.
     * Each call in this class sets exactly one of them.
     */
    fun setViewVisibility(
        isListShow: Boolean,
        isPermissionShow: Boolean,
        isSearchShow: Boolean,
        isConnectSucceed: Boolean,
        isNullShow: Boolean
    ) {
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

    override fun onDestroy() {
        super.onDestroy()
        // Ends pending permission subscriptions, the search timer and any running scan, so that no
        // callback from them switches pages after the screen is gone.
        compositeDisposable.dispose()
        stopTimer()
        BleHelper.get().ble.stopScan()
        hideLoading()
    }

    /**
     * Collects the permission request subscriptions so that onDestroy can dispose of them.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * RxPermissions request emits one boolean, true only when every listed permission is granted.
     * On a denial the permission page stays up with a hint, so the user can try again.
     */
    private fun permissionRequest() {
        if (isAndroid12) {
            RxPermissions(this).request(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
            )
                .subscribe { result ->
                    if (result) {
                        val mBluetoothManager =
                            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                        val bluetoothAdapter = mBluetoothManager.adapter
                        bluetoothAdapter.enable()
                        searchDevice()
                        setViewVisibility(false, false, true, false, false)
                    } else {
                        toast(getString(R.string.blu_permission_hint))
                    }
                }.addTo(compositeDisposable)
        } else {
            RxPermissions(this).request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
                .subscribe { result ->
                    if (result) {
                        val mBluetoothManager =
                            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                        val bluetoothAdapter = mBluetoothManager.adapter
                        bluetoothAdapter.enable()
                        searchDevice()
                        setViewVisibility(false, false, true, false, false)
                    } else {
                        toast(getString(R.string.blu_permission_hint))
                    }
                }.addTo(compositeDisposable)
        }
    }


}
