/*
 * Drives a Bluetooth LE device-picker screen. It checks or requests the Bluetooth permissions for
 * the running Android version, then scans. Advertisements are filtered by a name prefix chosen by
 * the stored mSuitType, and the matches are listed through mAdapter. A single MultiStateContainer
 * switches among five state pages (permission, list, searching, connected, nothing found) via
 * setViewVisibility. Control runs from init or a permission grant into searchDevice, then
 * BleHelper's scan, onLeScan and showDevice; tapping a row either adopts an already connected
 * device or asks BleHelper to connect, with outcomes arriving in connectStatusChange. mDevices is
 * shared with the adapter and is cleared on resume, on every new search and after a connect
 * exception.
 */
package com.ixtania.syrobot.ble.search

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.BleLog
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import com.miveria.base.util.PermissionsUtil
import com.miveria.base.util.Preference
import com.sysaro.multistateview.MultiStateContainer
import com.sysaro.multistateview.MultiStatePage
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.DeviceAdapter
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
import kotlin.concurrent.timer

/**
 * Reads an optional "index" int extra from its launching Intent in onResume to decide which
 * connection slot a chosen device is stored under.
 */
class BleDevListStateActivity : BaseActivity<ActivityBleDeviceStateBinding>() {

    /**
     * Holds the one-shot scan deadline created by startTimer; stopTimer cancels it before every
     * new search and on destroy.
     */
    var timer: Timer? = null
    private val mDevices = ArrayList<BleRssiDevice>()
    /**
     * Overwritten in onResume from the "index" extra and passed to BleHelper.setCurrentDevice when
     * a connected row is tapped.
     */
    private var deviceIndex: Int = 0//标定是第几路连接的蓝牙设备
    /**
     * Wraps the same mDevices instance, so any change to the list reaches the screen only after
     * notifyDataSetChanged.
     */
    private val mAdapter: DeviceAdapter by lazy { DeviceAdapter(mDevices) }
    /**
     * Selects the advertised-name filter, the write/read characteristic pair, whether connect
     * toasts appear (not for 4) and whether showDevice skips scan-record parsing (4 and 11);
     * onLeScan can rewrite it.
     */
    private var mSuitType by Preference.int("suitType")
    private lateinit var multiStateContainer: MultiStateContainer
    private val blePermissionState = BlePermissionState()
    private val deviceListState = DeviceListState()
    private val bleSearchState = BleSearchState()
    private val bleConnectedState = BleConnectedState()
    private val bleNullDeviceState = BleNullDeviceState()
    /**
     * Mirrors the permission flag of the last setViewVisibility call so the Bluetooth-on callback
     * does not leave the permission page while it is waiting for the user.
     */
    private var isPermissionShown = false

    /**
     * API 31 and above use the BLUETOOTH_SCAN/ADVERTISE/CONNECT runtime permissions instead of
     * BLUETOOTH plus location.
     */
    private fun isAndroid12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    companion object {
        private const val TAG = "BleDevListActivity"
    }

    private val mSearchResponse = object : BleScanCallback<BleRssiDevice>() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Only error code 2 gets extra handling, which switches the adapter off; every other
            // code gets nothing beyond the superclass call.
            when (errorCode) {
                2 -> {
                    val bluetoothManager =
                        getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                    bluetoothManager.adapter.disable()
                }
            }
        }

        override fun onLeScan(device: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
            // Advertisements without a name are dropped, which also makes the later bleName calls
            // non-null.
            if (device?.bleName == null) return
            // Suit types not listed here match nothing, so no device is ever shown for them.
            when (mSuitType) {
                0 -> {
                    if (device.bleName.startsWith("CaDA Hub")) {
                        showDevice(device, scanRecord)
                    }
                }
                // Either pairing prefix is accepted, and the match rewrites mSuitType, e.g. 1
                // becomes 11 for the second prefix, so showDevice then takes the no-parse path for
                // that device.
                1, 11 -> {
                    if (device.bleName.startsWith("CaDA PAIR")) {
                        mSuitType = 1
                        showDevice(device, scanRecord)
                    }
                    if (device.bleName.startsWith("Hi-CaDA_PAIR")) {
                        mSuitType = 11
                        showDevice(device, scanRecord)
                    }
                }
                2, 3 -> {
                    if (device.bleName.startsWith("CaDA BLE")) {
                        showDevice(device, scanRecord)
                    }
                }
                4 -> {
                    if (device.bleName.startsWith("CaDA Draw") ||
                        device.bleName.startsWith("CaDA Kid")
                    ) {
                        showDevice(device, scanRecord)
                    }
                }
            }
        }

    }

    /**
     * Registered with BleHelper in onResume and again per connectDevice call; all UI updates in it
     * go through toast (UI thread) or setViewVisibility.
     */
    private val connectStatusChange = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: " + device.connectionState)
        }

        // A failed connection empties the list and restarts a quiet search, which also restarts
        // the 60-second deadline.
        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            if (mSuitType != 4) {
                toast(getString(R.string.cmos_connect_error))
            }
            mDevices.clear()
            mAdapter.notifyDataSetChanged()
            searchDevice(false)
            hideLoading()
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: " + device!!.bleAddress)
            if (mSuitType != 4) {
                toast(getString(R.string.cmos_connect_timeout))
            }
            hideLoading()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: " + device!!.bleName)
            hideLoading()
        }

        // Switches to the connected page once BleHelper reports the device ready, ending the
        // loading spinner.
        override fun onReady(device: BleRssiDevice) {
            if (mSuitType != 4) {
                toast(getString(R.string.blu_connect_succeed))
            }
            setViewVisibility(false, false, false, true, false)
            hideLoading()
        }
    }

    override fun getViewBinding() = ActivityBleDeviceStateBinding.inflate(layoutInflater)

    /**
     * Wires each state page's buttons, picks characteristic UUIDs, registers the Bluetooth-status
     * callback and then chooses the first page by permission state; the order matters because
     * searchDevice relies on the callback and UUIDs being set.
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
        // Both the search page and the empty-result page restart a search with a toast and return
        // to the searching page.
        bleSearchState.setClickListener(mSuitType, object : BleSearchState.OnClick {
            override fun onSearch() {
                searchDevice(true)
                setViewVisibility(false, false, true, false, false)
            }
        })
        // Refresh clears and rescans but leaves the current page unchanged; the already connected
        // device is re-added at the top by initDevice.
        deviceListState.init(mAdapter, mDevices).setClickListener(object : DeviceListState.OnFunctionCallback {
            override fun onRefreshClick() {
                mDevices.clear()
                mAdapter.notifyDataSetChanged()
                searchDevice(true)
            }
            override fun showConnectSuccess() {

            }

        })
        // The connected page's button leaves the screen rather than searching again.
        bleConnectedState.setClickListener(object : BleConnectedState.OnClick {
            override fun onSearch() {
                finish()
            }

        })

        bleNullDeviceState.setClickListener(mSuitType, object : BleNullDeviceState.OnClick {
            override fun onSearch() {
                searchDevice(true)
                setViewVisibility(false, false, true, false, false)
            }
        })
        // Suit type 4 uses the two characteristics in the opposite write/read roles from every
        // other type.
        if (mSuitType == 4) {
            Ble.options().setUuidWriteCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
                .setUuidReadCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))
        } else {
            Ble.options().setUuidWriteCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))
                .setUuidReadCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
        }
        initBleStatus()

        // With permissions already granted, the adapter is switched on and a quiet search starts;
        // otherwise only the permission page is shown and scanning waits for onAllow.
        if (isAndroid12()) {
            if (PermissionsUtil.hasPermission(
                    this,
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                )
            ) {
                val bluetoothManager =
                    getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                bluetoothManager.adapter.enable()
                setViewVisibility(false, false, true, false, false)
                searchDevice(false)
            } else {
                setViewVisibility(false, true, false, false, false)
            }
        } else {
            if (PermissionsUtil.hasPermission(
                    this,
                    arrayOf(
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            ) {
                Log.d(TAG, "init: android 12 以下，有权限")
                val bluetoothManager =
                    getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                bluetoothManager.adapter.enable()
                setViewVisibility(false, false, true, false, false)
                searchDevice(false)
            } else {
                Log.d(TAG, "init: android 12 以下，无权限")
                setViewVisibility(false, true, false, false, false)
            }
        }

        // A tap on an already connected row reuses it for this slot without reconnecting; an
        // unconnected row starts a connection whose result comes back through connectStatusChange.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            //防止数组越界
            if (position >= mDevices.size) return@setOnItemClickListener
            val item = mDevices.get(position)
            if (item.isConnected) {
                toast(getString(R.string.blu_connect_succeed))
                setViewVisibility(false, false, false, true, false)
                BleHelper.get().setCurrentDevice(deviceIndex, item)
                BleHelper.get().otaVer = item.otaVer
                BleHelper.get().setNotifyCallBack()
            } else {//未连接
                // While the loading spinner reports started, further taps are only logged, so one
                // connection attempt runs at a time.
                if (!rotateLoading.isStart) {
                    BleHelper.get().connectDevice(mDevices.get(position), connectStatusChange)
                    showLoading()
                    toast(getString(R.string.blu_connect_start))
                } else {
                    Log.d(TAG, " ble connecting loading")
                }
            }

        }

        BleHelper.get().setonReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
                // Only type 86 refreshes the list, on the UI thread because the listener can be
                // called from elsewhere.
                if (type == 86) {
                    runOnUiThread { mAdapter.notifyDataSetChanged() }
                }
            }

        })
    }

    private fun startTimer() {
        // Fires once, 60 s after the search starts (the action cancels the timer before the 10 s
        // period repeats) and shows the empty page only if nothing was found.
        timer = timer("", false, 60000, 10000) {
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
     * Cancel errors are swallowed so that stopping an already finished timer never breaks a new
     * search or onDestroy.
     */
    private fun stopTimer() {
        try {
            timer?.cancel()
        } catch (e: Exception) {
        }
        Log.d(TAG, "stopTimer")
    }

    /**
     * Marshals to the UI thread because BLE callbacks and the timer call this from other threads.
     */
    private fun toast(text: String) {
        runOnUiThread {
            Toast.makeText(
                this@BleDevListStateActivity,
                text,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.d("jojo," + intent.extras?.getInt("index"))
        // Bundle.getInt gives 0 when extras exist but lack "index"; with no extras at all,
        // deviceIndex keeps its previous value.
        var index = intent.extras?.getInt("index")
        index?.let { idx ->
            deviceIndex = idx
        }
        mDevices.clear()
        mAdapter.notifyDataSetChanged()
        // Re-registers the shared listener each time the screen returns, since another screen may
        // have replaced it in BleHelper.
        BleHelper.get().setConnectStatusChangeLis(connectStatusChange)
    }

    override fun setEvent() {
        super.setEvent()
    }

    /**
     * isSearch only controls the start toast; every call clears the list, re-adds the connected
     * device, restarts the 60 s deadline and starts a new scan.
     */
    private fun searchDevice(isSearch: Boolean) {
        runOnUiThread {
            mDevices.clear()
            initBleStatus()
            if (isSearch) toast(getString(R.string.blu_search_start))
            initDevice()
            stopTimer()
            startTimer()
            BleHelper.get().startScan(mSearchResponse)
        }
    }

    /**
     * Called right after searchDevice clears mDevices, so the current device is inserted at
     * position 0 and the list page shown whenever BleHelper has one.
     */
    private fun initDevice() {
        val currentDevice = BleHelper.get().currentDevice
        //设备列表显示已连接好的设备
        currentDevice?.let {
            var isExtent = false
            mDevices.forEach {
                if (it.bleAddress == currentDevice.bleAddress) {
                    isExtent = true
                }
            }
            if (!isExtent) {
                setViewVisibility(true, false, false, false, false)
                mDevices.add(0, it)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each call re-registers the callback, so the latest registration decides what happens when
     * Bluetooth turns on.
     */
    private fun initBleStatus() {
        BleHelper.get().setBleStatusCallback { isOn ->
            BleLog.i(TAG, "onBluetoothStatusOn: 蓝牙是否打开>>>>:" + isOn)
            // Bluetooth coming on restarts the search, which fails while the adapter is off,
            // unless the permission page still waits for the user.
            if (isOn && !isDestroyed && !isPermissionShown) {
                searchDevice(false)
                setViewVisibility(false, false, true, false, false)
            }
        }

    }

    /**
     * The return statements inside forEach exit showDevice itself, so a device already listed is
     * never added a second time.
     */
    private fun showDevice(device: BleRssiDevice, standardIndex: ByteArray) {
        mDevices.forEach { mDevice ->
            if (mDevice.bleAddress == device.bleAddress) {
                // For suit types 4 and 11, seeing a listed device again just marks it as seachMac,
                // with no scan-record check.
                val mask = (mSuitType == 4 || mSuitType == 11)
                if (mask) {
                    mAdapter.seachMac = device.bleAddress
                    mAdapter.notifyDataSetChanged()
                    return
                }
                // copyOfRange takes from the 0x33 marker up to but not including the end marker; a
                // missing marker gives index -1 and throws, which the catch only logs.
                try {
                    //取0x33 ~ 0xCC 之间的数据
                    val setArray =
                        standardIndex.copyOfRange(standardIndex.indexOf(0x33), standardIndex.indexOf(-0x34))
                    // A 1 at offset 2 of the extracted block marks the device, but only if no
                    // seachMac is set yet, so the first such device wins.
                    if (setArray[2] == 1.toByte()) {
                        if (mAdapter.seachMac.isNullOrEmpty()) {
                            mAdapter.seachMac = device.bleAddress
                            //通知适配器刷新
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "解析出错：$e")
                }
                return
            }
        }

        // Any new matching device switches to the list page, even if it is then skipped as already
        // connected.
        setViewVisibility(true, false, false, false, false)
        val mask = (mSuitType == 4 || mSuitType == 11)
        if (mask) {
            // Devices that BleHelper already holds as connected are not listed again; the list
            // shows them through initDevice instead.
            val bleRssiDevices = BleHelper.get().bleRssiDevices
            var isExt = false
            bleRssiDevices.forEach { maskDevice ->
                if (maskDevice != null && maskDevice.bleAddress.equals(device.bleAddress)
                    && maskDevice.isConnected
                ) {
                    Log.d(
                        TAG,
                        "maskDevice != null && maskDevice.bleAddress.equals(it.bleAddress) && maskDevice.isConnected"
                    )
                    isExt = true
                }
            }
            if (isExt) {
                Log.d(TAG, "showDevice: 已连接设备中包含此设备：" + device.bleAddress)
            } else {
                mDevices.add(device)
                //通知适配器刷新
                mAdapter.notifyDataSetChanged()
            }
        } else
            try {
                //取0x33 ~ 0xCC 之间的数据
                val setArray =
                    standardIndex.copyOfRange(standardIndex.indexOf(0x33), standardIndex.indexOf(-0x34))
                // Same marking rule as for a listed device; a parse failure here skips adding the
                // device entirely.
                if (setArray[2] == 1.toByte()) {
                    if (mAdapter.seachMac.isNullOrEmpty())
                        mAdapter.seachMac = device.bleAddress
                }

                if (mAdapter.seachMac.isNullOrEmpty()) {
                    // Builds the version from offsets 4 and 5 with the minor part zero-padded
                    // below 10, e.g. 1 and 5 give "1.05", 1 and 12 give "1.12"; it is only set
                    // while no seachMac exists.
                    device.otaVer = "${setArray[4]}.${if (setArray[5] > 9) setArray[5] else "0${setArray[5]}"}"
                }
                val bleRssiDevices = BleHelper.get().bleRssiDevices
                var isExt = false
                bleRssiDevices.forEach { maskDevice ->
                    if (maskDevice != null && maskDevice.bleAddress.equals(device.bleAddress)
                        && maskDevice.isConnected
                    ) {
                        Log.d(
                            TAG,
                            "maskDevice != null && maskDevice.bleAddress.equals(it.bleAddress) && maskDevice.isConnected"
                        )
                        isExt = true
                    }
                }
                if (isExt) {
                    Log.d(TAG, "showDevice: 已连接设备中包含此设备：" + device.bleAddress)
                } else {
                    mDevices.add(device)
                    //通知适配器刷新
                    mAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                Log.w(TAG, "添加设备时解析出错：$e")
            }
    }


    /**
     * Every call in this class passes exactly one true flag; the permission flag is always
     * recorded, even when false.
     */
    fun setViewVisibility(
        isListShow: Boolean,
        isPermissionShow: Boolean,
        isSearchShow: Boolean,
        isConnectSucceed: Boolean,
        isNullShow: Boolean
    ) {
        isPermissionShown = isPermissionShow
        if (isPermissionShow) multiStateContainer.show(blePermissionState)
        if (isListShow) multiStateContainer.show(deviceListState)
        if (isSearchShow) multiStateContainer.show(bleSearchState)
        if (isConnectSucceed) multiStateContainer.show(bleConnectedState)
        if (isNullShow) multiStateContainer.show(bleNullDeviceState)
    }

    /**
     * Collects the permission-request subscriptions so that onDestroy can dispose of them.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Stops the timer and the scan so neither calls back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        stopTimer()
        BleHelper.get().ble.stopScan()
        hideLoading()
    }

    /**
     * RxPermissions emits true only when every requested permission is granted; a grant enables
     * Bluetooth and starts a quiet search, while a refusal only shows a hint and keeps the
     * permission page.
     */
    private fun permissionRequest() {
        if (isAndroid12()) {
            RxPermissions(this).request(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
            )
                .subscribe { agree: Boolean ->
                    if (agree) {
                        val bluetoothManager =
                            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                        bluetoothManager.adapter.enable()
                        searchDevice(false)
                        setViewVisibility(false, false, true, false, false)
                    } else {
                        toast(getString(R.string.blu_permission_hint))
                    }
                }.addTo(compositeDisposable)
        } else {
            // Below API 31 the request covers BLUETOOTH and fine location only.
            RxPermissions(this).request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
                .subscribe { agree: Boolean ->
                    if (agree) {
                        val bluetoothManager =
                            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                        bluetoothManager.adapter.enable()
                        searchDevice(false)
                        setViewVisibility(false, false, true, false, false)
                    } else {
                        toast(getString(R.string.blu_permission_hint))
                    }
                }.addTo(compositeDisposable)
        }
    }


}
